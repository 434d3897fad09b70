/*
 * Robolectric tests of Listagenerica, the picker screen started with a TIPOLISTA type and a DADOS
 * string of registro tags. They check that the type picks the action bar title and that one row is
 * built per record. They also check that tapping a row finishes the screen with RESULT_OK,
 * returning the row's name as the NOME extra and its id as the VALOR extra.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanvirel.solitate.lista.Listagenerica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListagenericaTest {

	@Test
	public void devolveOItemEscolhido() {
		// Two records give an adapter of 2 rows; position 1 is the second record, São Paulo with
		// id SP.
		Listagenerica tela = abrir("UF", "<registro><id>MG</id><nome>Minas Gerais</nome></registro><registro><id>SP</id><nome>São Paulo</nome></registro>");
		assertEquals("Selecione o estado", tela.getActionBar().getTitle());
		ListView lista = (ListView) tela.findViewById(R.id.fmListaGenerica_ListView1);
		assertEquals(2, lista.getAdapter().getCount());
		View linha = lista.getAdapter().getView(1, null, lista);
		assertEquals("São Paulo", ((TextView) linha.findViewById(R.id.gridSimples_lbtitulo)).getText().toString());

		// Clicking position 1 must hand back that row's id and name and close the screen, which
		// the shadow reports through its result code, result intent and isFinishing.
		lista.performItemClick(linha, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		assertEquals("São Paulo", shadowOf(tela).getResultIntent().getStringExtra("NOME"));
		assertEquals("SP", shadowOf(tela).getResultIntent().getStringExtra("VALOR"));
		assertTrue(tela.isFinishing());
	}

	@Test
	public void listaDeCidades() {
		Listagenerica tela = abrir("CIDADE", "<registro><id>3</id><nome>Campinas</nome></registro>");
		assertEquals("Selecione a cidade", tela.getActionBar().getTitle());
		assertEquals(1, ((ListView) tela.findViewById(R.id.fmListaGenerica_ListView1)).getAdapter().getCount());
	}

	/**
	 * Builds the intent the screen reads, where TIPOLISTA chooses the title and DADOS holds the
	 * records. setup() then drives the screen through create, start and resume, so the list is
	 * already filled when a test looks at it.
	 */
	private static Listagenerica abrir(String tipo, String dados) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Listagenerica.class);
		intent.putExtra("TIPOLISTA", tipo);
		intent.putExtra("DADOS", dados);
		return Robolectric.buildActivity(Listagenerica.class, intent).setup().get();
	}
}
