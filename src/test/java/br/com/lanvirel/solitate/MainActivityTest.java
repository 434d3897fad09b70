/*
 * Robolectric tests of MainActivity against the data that the inherited Ambiente setup serves and
 * stores. They cover choosing a state and city on first run, listing and searching that city's
 * death notices, keeping the local rows when the server at URL_FORA can't be reached, and opening
 * the other screens from the menu. Network work in the screen runs off the main thread, so each
 * check that depends on it polls with esperar instead of asserting at once. Threadgetpessoa is
 * instead called with run() to fill the tables on the test thread. State between steps lives in
 * the database reached through db: the idcidade and nomecidade settings, and the last fetched id
 * per city in tbcidadefalecido.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.lanvirel.solitate.classes.Falecido;
import br.com.lanvirel.solitate.threads.Threadgetpessoa;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Ambiente supplies the db, esperar, escolherCidade, contar, URL and URL_FORA used below.
 */
public class MainActivityTest extends Ambiente {

	@Test
	public void primeiraVezAbreEscolhaDaCidade() throws Exception {
		// No city has been stored here, unlike the tests that call escolherCidade first, so the
		// screen shows the chooser and keeps the city-dependent menu items hidden.
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Solitate", tela.getActionBar().getTitle());
		assertNotNull((Spinner) tela.findViewById(R.id.fmSelecionaCidade_cbEstado));
		assertNotNull((Spinner) tela.findViewById(R.id.fmSelecionaCidade_cbCidade));
		assertEquals("Confirmar", ((Button) tela.findViewById(R.id.fmSelecionaCidade_btConfirmar)).getText().toString());
		Menu menu = menu(tela);
		assertFalse(menu.findItem(R.id.action_empresas).isVisible());
		assertFalse(menu.findItem(R.id.action_escolhercidade).isVisible());
	}

	@Test
	public void escolheCidade() throws Exception {
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Spinner uf = (Spinner) tela.findViewById(R.id.fmSelecionaCidade_cbEstado);
		final Spinner cidade = (Spinner) tela.findViewById(R.id.fmSelecionaCidade_cbCidade);
		// Only the city spinner is awaited; the assertion on the state spinner right after relies
		// on it being filled first.
		esperar(() -> itens(cidade).size() > 0);
		assertEquals(Arrays.asList("Minas Gerais", "São Paulo"), itens(uf));
		assertEquals(Arrays.asList("Belo Horizonte", "Juiz de Fora"), itens(cidade));

		// Selecting position 1 (São Paulo) reloads the cities for that state, and the wait ends
		// only once the list is exactly Campinas.
		uf.setSelection(1);
		esperar(() -> itens(cidade).equals(Arrays.asList("Campinas")));
		tela.findViewById(R.id.fmSelecionaCidade_btConfirmar).performClick();

		// Confirming stores the city id and a name/UF label in the config table, shows the label
		// as the subtitle, and loads the single notice of city 3.
		assertEquals("3", db.getConfig("idcidade"));
		assertEquals("Campinas/SP", db.getConfig("nomecidade"));
		assertEquals("Campinas/SP", tela.getActionBar().getSubtitle());
		final ListView lista = (ListView) tela.findViewById(R.id.fmMain_ListView1);
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
		Menu menu = menu(tela);
		assertTrue(menu.findItem(R.id.action_empresas).isVisible());
		assertTrue(menu.findItem(R.id.action_escolhercidade).isVisible());
	}

	@Test
	public void escolhaDaCidadeComServidorForaAvisa() throws Exception {
		// With the config url at URL_FORA the lookups fail on a background thread, so the alert is
		// awaited rather than asserted at once.
		db.setConfig("url", URL_FORA);
		Robolectric.buildActivity(MainActivity.class).setup();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Não foi possível consultar. Verifique sua conexão com a internet ou tente mais tarde.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void listaAsNotasDaCidade() throws Exception {
		// escolherCidade stores a chosen city before the screen starts, so setup() goes straight
		// to the notice list of city 1.
		escolherCidade("1", "Belo Horizonte/MG");
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView lista = listaCheia(tela, 3);

		assertEquals("Belo Horizonte/MG", tela.getActionBar().getSubtitle());
		assertEquals("Pedro d'Ávila Santos", ((Falecido) lista.getAdapter().getItem(0)).getNome());
		assertEquals("José da Silva", ((Falecido) lista.getAdapter().getItem(2)).getNome());
		// After the load, tbcidadefalecido keeps the highest id fetched for the city, 103 here;
		// the import test below shows a later fetch from that id adds nothing.
		assertEquals("103", ultimoId("1"));
		View linha = lista.getAdapter().getView(0, null, lista);
		final ImageView foto = (ImageView) linha.findViewById(R.id.gridfalecido_imagem);
		final ImageView logo = (ImageView) linha.findViewById(R.id.gridfalecido_imagemlogo);
		// Photo and funeral-home logo arrive asynchronously, so only their eventual presence is
		// checked.
		esperar(() -> foto.getDrawable() != null && logo.getDrawable() != null);
	}

	@Test
	public void semServidorMostraAsNotasLocaisEAvisa() throws Exception {
		escolherCidade("1", "Belo Horizonte/MG");
		// The fetch for city 1 runs on this thread before the url is changed, so the local tables
		// already hold its three records.
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 0, 1, false).run();
		// Once the url points at URL_FORA, the screen must still list the stored rows and then
		// warn about the connection.
		db.setConfig("url", URL_FORA);
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView lista = (ListView) tela.findViewById(R.id.fmMain_ListView1);
		assertEquals(View.VISIBLE, lista.getVisibility());
		assertEquals(3, lista.getAdapter().getCount());
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Favor verificar sua conexão com a internet.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void importaFunerariasENotasELembraOMaiorId() throws Exception {
		// Last id 0 and city 2 import every city 2 record and its funeral homes; the remembered id
		// becomes the highest one, 202.
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 0, 2, false).run();

		assertEquals("202", ultimoId("2"));
		// Ordered by idfalecido, so the first row is the lowest id of city 2.
		Cursor c = db.abreSQL("tbfalecido", new String[]{"nome", "apelido"}, "idcidade = ?", new String[]{"2"}, null, null, "idfalecido");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Francisca Lima", c.getString(0));
		assertEquals("Dona Chica", c.getString(1));
		c = db.abreSQL("tbfuneraria", new String[]{"nomefuneraria", "telefone", "endereco", "cidade", "urlfoto"}, "idfuneraria = ?",
				new String[]{"3"}, null, null, null);
		c.moveToFirst();
		assertEquals(Arrays.asList("Funerária Santa Rita", "(32) 3215-3000", "Rua Halfeld, 50", "Juiz de Fora/MG", "santarita.png"),
				Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));

		// Nothing above the last id: no record and the remembered id stay as they are.
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 202, 2, false).run();
		assertEquals(2, contar("tbfalecido", "idcidade", "2"));
		assertEquals("202", ultimoId("2"));
	}

	@Test
	public void pesquisaPorNomeOuApelido() throws Exception {
		escolherCidade("1", "Belo Horizonte/MG");
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lista = listaCheia(tela, 3);

		// Tapping the search bar shows the text field; Enter on that field then filters the loaded
		// list.
		tela.findViewById(R.id.fmMain_llPesquisa).performClick();
		EditText pesquisa = (EditText) tela.findViewById(R.id.fmMain_edPesquisa);
		assertEquals(View.VISIBLE, pesquisa.getVisibility());
		// Robolectric keeps the focused view apart: the field that the user types in.
		shadowOf(tela).setCurrentFocus(pesquisa);
		// A term holding an apostrophe and an accented letter must still match exactly one name.
		pesquisa.setText("d'Ávila");
		pesquisa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("Pedro d'Ávila Santos", ((Falecido) lista.getAdapter().getItem(0)).getNome());

		// "Zé da" is not part of the name José da Silva, yet that record is the first result, so
		// matching is not on the name alone.
		pesquisa.setText("Zé da");
		pesquisa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("José da Silva", ((Falecido) lista.getAdapter().getItem(0)).getNome());

		// A term that matches nothing gives this toast.
		pesquisa.setText("Ninguém");
		pesquisa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Nenhum resultado encontrado!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuAbreAsTelas() throws Exception {
		escolherCidade("1", "Belo Horizonte/MG");
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		listaCheia(tela, 3);
		ShadowActivity sombra = shadowOf(tela);

		// Each menu click must start the matching screen; getNextStartedActivity returns and
		// removes them one at a time, in order.
		sombra.clickMenuItem(R.id.action_empresas);
		assertEquals(EmpresasActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
		sombra.clickMenuItem(R.id.action_config);
		assertEquals(ConfiguracoesActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
		sombra.clickMenuItem(R.id.action_sobre);
		assertEquals(Sobre.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
		// Choosing another city starts no new screen: the chooser comes back inside this one, and
		// its city spinner fills again.
		sombra.clickMenuItem(R.id.action_escolhercidade);
		final Spinner cidade = (Spinner) tela.findViewById(R.id.fmSelecionaCidade_cbCidade);
		esperar(() -> itens(cidade).size() > 0);
	}

	/**
	 * Shared with SampleWorkerTest: waits until the main list has an adapter with exactly quantos
	 * rows, then returns the list.
	 */
	static ListView listaCheia(MainActivity tela, final int quantos) throws Exception {
		final ListView lista = (ListView) tela.findViewById(R.id.fmMain_ListView1);
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == quantos);
		return lista;
	}

	/** The menu that the framework handed to onCreateOptionsMenu. */
	private static Menu menu(MainActivity tela) throws Exception {
		// Reflection on the private menuhandler field; renaming that field makes getDeclaredField
		// throw NoSuchFieldException.
		Field campo = MainActivity.class.getDeclaredField("menuhandler");
		campo.setAccessible(true);
		return (Menu) campo.get(tela);
	}

	/**
	 * Returns, as text, the id kept for the city in tbcidadefalecido, reading the first row only.
	 */
	private String ultimoId(String idcidade) {
		Cursor c = db.abreSQL("tbcidadefalecido", new String[]{"idfalecido"}, "idcidade = ?", new String[]{idcidade}, null, null, null);
		c.moveToFirst();
		return c.getString(0);
	}

	private static List<String> itens(Spinner spinner) {
		List<String> itens = new ArrayList<String>();
		// A spinner with no adapter yet gives an empty list, so esperar can poll before the data
		// arrives.
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			itens.add(spinner.getAdapter().getItem(i).toString());
		}
		return itens;
	}
}
