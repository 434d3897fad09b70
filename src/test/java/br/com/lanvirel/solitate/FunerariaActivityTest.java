/*
 * Robolectric tests of the funeral home screens against the server started by Ambiente.
 * EmpresasActivity must list the homes of the chosen city and open FunerariaActivity with the id
 * of the row clicked. FunerariaActivity, reached from the logo in an obituary row of MainActivity,
 * must show the home's data, load its page in a WebView and build dial and map intents from its
 * menu.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanvirel.solitate.threads.Threadgetpessoa;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class FunerariaActivityTest extends Ambiente {

	@Test
	public void listaAsFunerariasDaCidade() throws Exception {
		escolherCidade("1", "Belo Horizonte/MG");
		// Threadgetpessoa runs to completion on the test thread before the screen is built.
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 0, 1, false).run();
		EmpresasActivity tela = Robolectric.buildActivity(EmpresasActivity.class).setup().get();

		assertEquals("Empresas", tela.getActionBar().getTitle());
		// The subtitle is the nomecidade config set just above.
		assertEquals("Belo Horizonte/MG", tela.getActionBar().getSubtitle());
		ListView lista = (ListView) tela.findViewById(R.id.fmEmpresas_ListView1);
		// The city has two homes; position 1 is the second of them.
		assertEquals(2, lista.getAdapter().getCount());
		View linha = lista.getAdapter().getView(1, null, lista);
		assertEquals("Funerária São José", texto(linha, R.id.gridfuneraria_lbnome));
		assertEquals("(31) 3444-2000", texto(linha, R.id.gridfuneraria_lbtelefone));
		assertEquals("Av. Amazonas, 2500", texto(linha, R.id.gridfuneraria_lbendereco));
		final ImageView logo = (ImageView) linha.findViewById(R.id.gridfuneraria_imagem);
		// The logo loads asynchronously, so the test waits for it.
		esperar(() -> logo.getDrawable() != null);

		// Clicking position 1 must pass the home's id as the string "2" in IDFUNERARIA.
		lista.performItemClick(linha, 1, 1);
		Intent aberta = shadowOf(tela).getNextStartedActivity();
		assertEquals(FunerariaActivity.class.getName(), aberta.getComponent().getClassName());
		assertEquals("2", aberta.getStringExtra("IDFUNERARIA"));
	}

	@Test
	public void mostraUmaFuneraria() throws Exception {
		escolherCidade("1", "Belo Horizonte/MG");
		MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lista = MainActivityTest.listaCheia(principal, 3);
		// The logo in the third obituary row opens the page of the home in charge of that
		// obituary.
		lista.getAdapter().getView(2, null, lista).findViewById(R.id.gridfalecido_imagemlogo).performClick();
		FunerariaActivity tela = Robolectric.buildActivity(FunerariaActivity.class, shadowOf(principal).getNextStartedActivity()).setup().get();

		assertEquals("Funerária Paz Eterna", tela.getActionBar().getTitle());
		assertEquals("Funerária Paz Eterna", texto(tela.getWindow().getDecorView(), R.id.fmFuneraria_lbnome));
		assertEquals("(31) 3222-1000", texto(tela.getWindow().getDecorView(), R.id.fmFuneraria_lbtelefone));
		assertEquals("Rua da Bahia, 100", texto(tela.getWindow().getDecorView(), R.id.fmFuneraria_lbendereco));
		assertEquals("Belo Horizonte/MG", texto(tela.getWindow().getDecorView(), R.id.fmFuneraria_lbcidade));
		// The WebView's address is the configured base URL followed by getfuneraria.php?id= and
		// the home's id.
		assertEquals(URL + "getfuneraria.php?id=1", shadowOf((WebView) tela.findViewById(R.id.fmFuneraria_wv)).getLastLoadedUrl());
		final ImageView logo = (ImageView) tela.findViewById(R.id.fmFuneraria_imagem);
		esperar(() -> logo.getDrawable() != null);

		ShadowActivity sombra = shadowOf(tela);
		sombra.clickMenuItem(R.id.it_menufuneraria_ligar);
		Intent discar = sombra.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, discar.getAction());
		// The tel: URI keeps the number exactly as stored, with parentheses, space and hyphen.
		assertEquals("tel:(31) 3222-1000", discar.getDataString());
		sombra.clickMenuItem(R.id.it_menufuneraria_comochegar);
		Intent mapa = sombra.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		// The map query joins the address and the city with " - " after a 0,0 origin, and the
		// package restricts the intent to Google Maps.
		assertEquals("geo:0,0?q=Rua da Bahia, 100 - Belo Horizonte/MG", mapa.getDataString());
		assertEquals("com.google.android.apps.maps", mapa.getPackage());
	}

	/**
	 * Reads a TextView's text from any root view, so both list rows and decor views can be
	 * searched.
	 */
	private static String texto(View tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}
}
