/*
 * Sends a form POST with HttpURLConnection and returns the whole reply as UTF-8 text.
 * executaHttpPost builds the body from the NomeValor pairs, writes it, then reads the reply in 4
 * KB chunks until the end of the stream. The finally block disconnects whether the call returns or
 * throws.
 */
package br.com.lanvirel.solitate.util;

import br.com.lanvirel.solitate.classes.NomeValor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ConexaoHttpClient {

	/**
	 * Milliseconds: 15 s to open the connection and, on the next line, 30 s of waiting between
	 * reads of the reply; going over either makes the stream calls throw a timeout.
	 */
	private static final int TEMPO_CONEXAO = 15000;
	private static final int TEMPO_LEITURA = 30000;

	/**
	 * Posts the fields form-encoded in UTF-8 and returns the reply's body. A failed connection, a
	 * timeout or an error status throws.
	 */
	public static String executaHttpPost(String url, ArrayList<NomeValor> campos) throws Exception {
		StringBuilder corpo = new StringBuilder();
		for (NomeValor campo : campos) {
			// The '&' goes only between pairs, so fields a=1 and b=2 give "a=1&b=2", and an empty
			// list sends an empty body.
			if (corpo.length() > 0) corpo.append('&');
			// URLEncoder turns a space into '+' and each non-ASCII character into %XX escapes of
			// its UTF-8 bytes, so "é" becomes "%C3%A9".
			corpo.append(URLEncoder.encode(campo.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(campo.getValue(), "UTF-8"));
		}

		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setConnectTimeout(TEMPO_CONEXAO);
			conexao.setReadTimeout(TEMPO_LEITURA);
			conexao.setRequestMethod("POST");
			// getOutputStream needs output enabled before it can send a request body.
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream saida = conexao.getOutputStream();
			saida.write(corpo.toString().getBytes("UTF-8"));
			saida.close();

			// For an error status, getInputStream throws instead of returning the error body.
			InputStream entrada = conexao.getInputStream();
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int lidos;
			while ((lidos = entrada.read(buffer)) != -1) {
				resposta.write(buffer, 0, lidos);
			}
			entrada.close();
			return resposta.toString("UTF-8");
		} finally {
			conexao.disconnect();
		}
	}

}
