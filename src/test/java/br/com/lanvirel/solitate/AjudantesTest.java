/*
 * Robolectric tests of helpers that need no server: a notification posted through
 * NotificationHelper, tag parsing, padding, number, date and e-mail rules of Funcoes, HashAnd's
 * hash and Base64, state names in Cidades, and the aspect-ratio sizing of ResizeableImageView.
 * Each test calls a helper directly and compares its result with a fixed value.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import br.com.lanvirel.solitate.classes.Cidades;
import br.com.lanvirel.solitate.classes.ResizeableImageView;
import br.com.lanvirel.solitate.util.Funcoes;
import br.com.lanvirel.solitate.util.HashAnd;
import br.com.lanvirel.solitate.util.NotificationHelper;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AjudantesTest {

	@Test
	public void notificacaoSimplesEMostrada() {
		Intent abrir = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		NotificationHelper.createSimpleNotification(RuntimeEnvironment.getApplication(), "Solitate", "aviso",
				"Nova nota de falecimento", R.drawable.luto_branco, 7, abrir);

		NotificationManager gerenciador = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The notification is found under the id 7 passed above, so that argument is the key it is
		// posted with.
		Notification aviso = shadowOf(gerenciador).getNotification(7);
		assertEquals("Solitate", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Nova nota de falecimento", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.luto_branco, aviso.getSmallIcon().getResId());
		// The content intent must wrap the Intent that was passed in, which opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void leERemoveTags() {
		String dados = "<retorno>100</retorno><registro><id>1</id></registro><registro><id>2</id></registro>";
		assertEquals("100", Funcoes.obtemdados("retorno", dados));
		// obtemdados returns the inner text of the first element with that tag only, so the second
		// registro is never reached.
		assertEquals("<id>1</id>", Funcoes.obtemdados("registro", dados));
		// removedados drops the first element of that tag, content included, and keeps the rest:
		// once retorno and one registro are gone, only the second registro is left.
		assertEquals("<registro><id>2</id></registro>", Funcoes.removedados("registro", Funcoes.removedados("retorno", dados)));
		// Removing the only element leaves empty text.
		assertEquals("", Funcoes.removedados("registro", "<registro><id>2</id></registro>"));
		// A missing tag yields empty text from both methods, not null and not the whole input.
		assertEquals("", Funcoes.obtemdados("nome", dados));
		assertEquals("", Funcoes.removedados("nome", dados));
		// obtemdadostag takes separate names for the opening and the closing tag.
		assertEquals("1", Funcoes.obtemdadostag("id", "fim", "<id>1</fim>"));
	}

	@Test
	public void formataNumerosETextos() {
		// Formata pads to the given width with the fill on the left when the flag is true ("12" to
		// "0012"). With an empty fill and false it pads with spaces on the right ("ab" to "ab  ").
		// Longer text is cut to its first characters ("123456" to "1234").
		assertEquals("0012", Funcoes.Formata("12", "0", 4, true));
		assertEquals("ab  ", Funcoes.Formata("ab", "", 4, false));
		assertEquals("1234", Funcoes.Formata("1234", "0", 4, true));
		assertEquals("1234", Funcoes.Formata("123456", "0", 4, true));
		// Always two decimals, with a point as the separator.
		assertEquals("1.50", Funcoes.converterDoubleString(1.5));
		assertEquals("3132221000", Funcoes.Sonumeros("(31) 3222-1000"));
		assertEquals("1.5", Funcoes.SubstituiString("1,5", ",", "."));
	}

	@Test
	public void datas() throws Exception {
		// RetornaData adds the given number of days, so one day after the last day of a year rolls
		// into the next year.
		assertEquals("01/01/2027", Funcoes.RetornaData("dd/MM/yyyy", new SimpleDateFormat("dd/MM/yyyy").parse("31/12/2026"), 1));
		assertEquals("2026-12-17", Funcoes.ConverteDMYparaYMD("17/12/2026"));
		assertEquals("17/12/2026", Funcoes.ConverteYMDparaDMY("2026-12-17", "/"));
		assertTrue(Funcoes.DataValida("17/12/2026"));
		// DataValida requires a two-digit day and a two-digit month.
		assertFalse(Funcoes.DataValida("1/1/2026"));
		assertEquals("Dezembro / 2026", Funcoes.AnomesParaMesExtensoAno("2026-12"));
		// When the month is out of range, only the year is returned.
		assertEquals("2026", Funcoes.AnomesParaMesExtensoAno("2026-13"));
	}

	@Test
	public void email() {
		assertTrue(Funcoes.EmailValido("carla.souza@exemplo.com.br"));
		assertFalse(Funcoes.EmailValido("carla@exemplo"));
		assertFalse(Funcoes.EmailValido(""));
		// Null input gives false rather than an exception.
		assertFalse(Funcoes.EmailValido(null));
	}

	@Test
	public void hashEBase64() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashAnd.getHash("abc"));
		assertEquals("Pz8-\n", HashAnd.codificarBase64("??>"));
		// The round trip through both Base64 methods must give back accented text unchanged.
		assertEquals("Olá, mundo", HashAnd.decodificarBase64(HashAnd.codificarBase64("Olá, mundo")));
	}

	@Test
	public void nomeDoEstado() {
		assertEquals("Minas Gerais", new Cidades(1, "Belo Horizonte", "MG").getNomeEstado());
		assertEquals("Distrito Federal", new Cidades(5, "Brasília", "DF").getNomeEstado());
		// The state code is matched by case, so a lower-case code gives null.
		assertNull(new Cidades(1, "Belo Horizonte", "mg").getNomeEstado());
	}

	@Test
	public void imagemSegueAProporcao() {
		ResizeableImageView imagem = new ResizeableImageView(RuntimeEnvironment.getApplication());
		ShapeDrawable desenho = new ShapeDrawable();
		desenho.setIntrinsicWidth(200);
		desenho.setIntrinsicHeight(100);
		imagem.setImageDrawable(desenho);
		// With an exact width of 400 and no height limit, the height follows the drawable's 200 by
		// 100 shape: 400 * 100 / 200 = 200.
		imagem.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(400, imagem.getMeasuredWidth());
		assertEquals(200, imagem.getMeasuredHeight());
	}
}
