/*
 * Robolectric tests of the obituary screen FalecidoActivity against the local server. They cover
 * opening a record from MainActivity's list, hiding unknown fields, sending and deleting
 * condolence messages, refusing an empty message or a missing user name, and the warnings shown
 * when the server is down. abrir first runs Threadgetpessoa on the test thread and then starts the
 * activity with ID and ORIGEM extras. bolha finds a message balloon by its text, and Ambiente's
 * esperar drives the looper until replies arrive.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanvirel.solitate.threads.ThreadEnviamsg;
import br.com.lanvirel.solitate.threads.Threadgetpessoa;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FalecidoActivityTest extends Ambiente {

	@Test
	public void abreANotaPelaLista() throws Exception {
		escolherCidade("1", "Belo Horizonte/MG");
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lista = MainActivityTest.listaCheia(tela, 3);
		// Row 2 is the third record, the one the assertions below describe.
		View linha = lista.getAdapter().getView(2, null, lista);

		linha.findViewById(R.id.gridfalecido_lbnome).performClick();
		// The intent started by the click is passed into a new FalecidoActivity, so the test
		// checks the extras the list really sends.
		FalecidoActivity nota = Robolectric.buildActivity(FalecidoActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
		assertEquals("José da Silva", nota.getActionBar().getTitle());
		assertEquals("Zé da Padaria", nota.getActionBar().getSubtitle());
		assertEquals("12/03/1941", texto(nota, R.id.fmFalecido_lbNascimento));
		assertEquals("15/12/2026", texto(nota, R.id.fmFalecido_lbMorte));
		assertEquals("Antônio da Silva", texto(nota, R.id.fmFalecido_lbpai));
		assertEquals("Maria da Silva", texto(nota, R.id.fmFalecido_lbmae));
		assertEquals("Velório Municipal, sala 2, desde 8h", texto(nota, R.id.fmFalecido_lbvelorio));
		assertEquals("16/12/2026 16:00", texto(nota, R.id.fmFalecido_lbsepultamento));
		assertEquals("Bairro Floresta", texto(nota, R.id.fmFalecido_lbResidencia));
		final ImageView foto = (ImageView) nota.findViewById(R.id.fmFalecido_imagem);
		// The photo arrives asynchronously, so the test waits for the drawable instead of checking
		// it at once.
		esperar(() -> foto.getDrawable() != null);

		// The nickname and the photo of the row must open the same record as the name, id 101.
		linha.findViewById(R.id.gridfalecido_lbapelido).performClick();
		assertEquals("101", shadowOf(tela).getNextStartedActivity().getStringExtra("ID"));
		linha.findViewById(R.id.gridfalecido_imagem).performClick();
		assertEquals("101", shadowOf(tela).getNextStartedActivity().getStringExtra("ID"));
	}

	@Test
	public void dadosDesconhecidosFicamOcultos() throws Exception {
		FalecidoActivity nota = abrir("102");

		// Without a nickname the subtitle stays null rather than empty.
		assertNull(nota.getActionBar().getSubtitle());
		assertEquals(View.GONE, nota.findViewById(R.id.fmFalecido_llNascimento).getVisibility());
		assertEquals(View.GONE, nota.findViewById(R.id.fmFalecido_llpai).getVisibility());
		assertEquals(View.GONE, nota.findViewById(R.id.fmFalecido_llmae).getVisibility());
		// A missing burial date shows fixed text instead of hiding the row.
		assertEquals("Não definido", texto(nota, R.id.fmFalecido_lbsepultamento));

		// No such record stored: the screen closes.
		assertTrue(abrir("999").isFinishing());
	}

	@Test
	public void mensagensDeCondolencias() throws Exception {
		db.setConfig("nomeusuario", "Carla");
		MainActivity.URLPADRAO = URL;
		// run() on the test thread sends the message synchronously. It is sent under a device id
		// that differs from this app's guid, so the screen treats it as another person's message.
		new ThreadEnviamsg(new Handler(Looper.getMainLooper()), "outroaparelho", 103, "Meus sentimentos à família.", "Paulo").run();
		FalecidoActivity nota = abrir("103");
		final LinearLayout mensagens = (LinearLayout) nota.findViewById(R.id.fmFalecido_llmensagens);
		esperar(() -> bolha(mensagens, "Meus sentimentos à família.") != null);
		// Messages from others are pushed left by a right padding of 100; the app's own messages
		// get a left padding of 100 instead.
		assertEquals(100, ((View) bolha(mensagens, "Meus sentimentos à família.").getParent()).getPaddingRight());

		EditText texto = (EditText) nota.findViewById(R.id.fmFalecido_edmensagem);
		texto.setText("Força, família d'Ávila!");
		// The focused view is set as on a device, where the text box has focus when send is
		// pressed.
		shadowOf(nota).setCurrentFocus(texto);
		nota.findViewById(R.id.fmFalecido_btsend).performClick();
		esperar(() -> bolha(mensagens, "Força, família d'Ávila!") != null);
		final LinearLayout propria = bolha(mensagens, "Força, família d'Ávila!");
		assertEquals(100, ((View) propria.getParent()).getPaddingLeft());
		// The balloon's first child holds the sender's name, taken from the nomeusuario config.
		assertEquals("Carla", ((TextView) propria.getChildAt(0)).getText().toString());
		// A successful send clears the text box.
		assertEquals("", texto.getText().toString());

		// Clicking one of the app's own balloons asks about deletion; the negative button is the
		// one that deletes, and the balloon is hidden rather than removed.
		propria.performClick();
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja excluir essa mensagem?", shadowOf(pergunta).getMessage().toString());
		pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar(() -> propria.getVisibility() == View.GONE);

		// Opening the record again reloads its messages from the server, so the deleted message
		// must be gone there too.
		FalecidoActivity denovo = abrir("103");
		final LinearLayout outras = (LinearLayout) denovo.findViewById(R.id.fmFalecido_llmensagens);
		esperar(() -> bolha(outras, "Meus sentimentos à família.") != null);
		assertNull(bolha(outras, "Força, família d'Ávila!"));
	}

	@Test
	public void mensagemVaziaOuSemNomeNaoEEnviada() throws Exception {
		FalecidoActivity nota = abrir("101");
		nota.findViewById(R.id.fmFalecido_btsend).performClick();
		// Empty text is rejected before the user name is checked.
		assertEquals("Digite a mensagem que deseja enviar!", mensagemDoAlerta());

		((EditText) nota.findViewById(R.id.fmFalecido_edmensagem)).setText("Meus pêsames");
		nota.findViewById(R.id.fmFalecido_btsend).performClick();
		assertEquals("Para enviar mensagens é preciso informar seu nome!", mensagemDoAlerta());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog button so the start of ConfiguracoesActivity is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConfiguracoesActivity.class.getName(), shadowOf(nota).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void falhasAoEnviarEExcluirAvisam() throws Exception {
		db.setConfig("nomeusuario", "Carla");
		MainActivity.URLPADRAO = URL;
		// Sent under this app's own guid, so the screen shows the message as the app's own and
		// allows deleting it.
		new ThreadEnviamsg(new Handler(Looper.getMainLooper()), db.getConfig("guid"), 101, "Descanse em paz.", "Carla").run();
		FalecidoActivity nota = abrir("101");
		final LinearLayout mensagens = (LinearLayout) nota.findViewById(R.id.fmFalecido_llmensagens);
		esperar(() -> bolha(mensagens, "Descanse em paz.") != null);
		// The server is stopped only after the messages have loaded, so that the send and the
		// delete below both fail.
		pararServidor();

		EditText texto = (EditText) nota.findViewById(R.id.fmFalecido_edmensagem);
		texto.setText("Sentimos muito.");
		shadowOf(nota).setCurrentFocus(texto);
		nota.findViewById(R.id.fmFalecido_btsend).performClick();
		esperar(() -> mensagemDoAlerta().startsWith("Não foi possível enviar sua mensagem."));

		bolha(mensagens, "Descanse em paz.").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar(() -> mensagemDoAlerta().startsWith("Não foi possívele excluir sua mensagem."));
		// When deletion fails the balloon must stay visible.
		assertEquals(View.VISIBLE, bolha(mensagens, "Descanse em paz.").getVisibility());
	}

	private FalecidoActivity abrir(String id) {
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 0, 1, false).run();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FalecidoActivity.class);
		intent.putExtra("ID", id);
		intent.putExtra("ORIGEM", "FALECIDOADAPTER");
		return Robolectric.buildActivity(FalecidoActivity.class, intent).setup().get();
	}

	/** The balloon (name and text) of the message with that text. */
	private static LinearLayout bolha(LinearLayout mensagens, String texto) {
		for (int i = 0; i < mensagens.getChildCount(); i++) {
			// Each child of mensagens is a row whose first child is the balloon; inside the
			// balloon, child 0 is the name and child 1 is the text.
			LinearLayout bolha = (LinearLayout) ((LinearLayout) mensagens.getChildAt(i)).getChildAt(0);
			if (((TextView) bolha.getChildAt(1)).getText().toString().equals(texto)) return bolha;
		}
		return null;
	}

	static String mensagemDoAlerta() {
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		// Returns empty text when no dialog exists yet, so esperar conditions can call it before
		// any alert is shown.
		return alerta == null ? "" : shadowOf(alerta).getMessage().toString();
	}

	private static String texto(FalecidoActivity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}
}
