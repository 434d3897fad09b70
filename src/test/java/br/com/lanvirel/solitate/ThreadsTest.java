/*
 * Starts Threadgetuf and Threadgetcidade on their own threads against URL or URL_FORA. Each reply
 * they post to the handler is recorded as its arg1 code, a space and the retorno text, and the
 * test checks code and text together.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import br.com.lanvirel.solitate.threads.Threadgetcidade;
import br.com.lanvirel.solitate.threads.Threadgetuf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ThreadsTest extends Ambiente {

	private final List<String> respostas = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A message without a retorno entry records just the code and a trailing space.
			respostas.add(msg.arg1 + " " + msg.getData().getString("retorno", ""));
		}
	};

	@Test
	public void consultaEstadosECidades() throws Exception {
		MainActivity.URLPADRAO = URL;
		new Threadgetuf(handler).start();
		new Threadgetcidade(handler, "SP").start();
		new Threadgetcidade(handler, "XX").start();
		// The threads finish in any order, so the success test checks with contains.
		esperar(() -> respostas.size() == 3);

		assertTrue(respostas.contains("100 <retorno>100</retorno><registro><id>MG</id><nome>Minas Gerais</nome></registro>"
				+ "<registro><id>SP</id><nome>São Paulo</nome></registro>"));
		assertTrue(respostas.contains("100 <retorno>100</retorno><registro><id>3</id><nome>Campinas</nome></registro>"));
		// A state with no cities gives code 2 and no text.
		assertTrue(respostas.contains("2 "));
	}

	@Test
	public void servidorForaDaCodigo1() throws Exception {
		// With the server unreachable, both threads report code 1 and no text.
		MainActivity.URLPADRAO = URL_FORA;
		new Threadgetuf(handler).start();
		new Threadgetcidade(handler, "MG").start();
		esperar(() -> respostas.size() == 2);
		assertEquals("1 ", respostas.get(0));
		assertEquals("1 ", respostas.get(1));
	}
}
