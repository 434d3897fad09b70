/*
 * Robolectric tests of the Sobre contact form. Filling the four fields and sending must deliver
 * them and show a thanks alert. An empty email must stop the send with an alert and a field error,
 * and a stopped server must give a connection alert. Alert text is read through
 * FalecidoActivityTest.mensagemDoAlerta, while the server, its output and pararServidor come from
 * Ambiente.
 */
package br.com.lanvirel.solitate;

import static br.com.lanvirel.solitate.FalecidoActivityTest.mensagemDoAlerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SobreTest extends Ambiente {

	@Test
	public void enviaOContato() throws Exception {
		final Sobre tela = preencher("Carla", "carla@exemplo.com.br", "(31) 99999-0000", "Parabéns pelo aplicativo.");
		tela.findViewById(R.id.fmSobre_btEnviar).performClick();

		// The send runs off the main thread, so both the alert and the server's line for the
		// contact are awaited; saidaServidor is read only under its own lock.
		esperar(() -> mensagemDoAlerta().equals("Obrigado por seu contato! Em breve retornaremos!"));
		esperar(() -> {
			synchronized (saidaServidor) {
				return saidaServidor.contains("contato: Carla | carla@exemplo.com.br | (31) 99999-0000 | Parabéns pelo aplicativo.");
			}
		});
	}

	@Test
	public void campoVazioImpedeOEnvio() throws Exception {
		Sobre tela = preencher("Carla", "", "(31) 99999-0000", "Olá");
		tela.findViewById(R.id.fmSobre_btEnviar).performClick();

		// Only the empty email field gets an error; the filled name keeps none.
		assertEquals("Favor informar seu email", mensagemDoAlerta());
		assertEquals("Informe seu email!", ((EditText) tela.findViewById(R.id.fmSobre_edEmail)).getError().toString());
		assertNull(((EditText) tela.findViewById(R.id.fmSobre_edNome)).getError());
	}

	@Test
	public void servidorForaAvisa() throws Exception {
		// Stopping the server before the click makes the send fail.
		pararServidor();
		Sobre tela = preencher("Carla", "carla@exemplo.com.br", "(31) 99999-0000", "Olá");
		tela.findViewById(R.id.fmSobre_btEnviar).performClick();

		esperar(() -> mensagemDoAlerta().equals("Não foi possível enviar sua mensagem. Verifique sua conexão com a internet!"));
	}

	private static Sobre preencher(String nome, String email, String telefone, String mensagem) {
		Sobre tela = Robolectric.buildActivity(Sobre.class).setup().get();
		((EditText) tela.findViewById(R.id.fmSobre_edNome)).setText(nome);
		((EditText) tela.findViewById(R.id.fmSobre_edEmail)).setText(email);
		((EditText) tela.findViewById(R.id.fmSobre_edTelefone)).setText(telefone);
		((EditText) tela.findViewById(R.id.fmSobre_edMensagem)).setText(mensagem);
		return tela;
	}
}
