package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends Ambiente {

	@Test
	public void primeiraVezAbreEscolhaDaCidade() throws Exception {
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Solitate", tela.getActionBar().getTitle());
		assertNotNull((Spinner) tela.findViewById(R.id.fmSelecionaCidade_cbEstado));
		assertNotNull((Spinner) tela.findViewById(R.id.fmSelecionaCidade_cbCidade));
		assertEquals("Confirmar", ((Button) tela.findViewById(R.id.fmSelecionaCidade_btConfirmar)).getText().toString());
	}
}
