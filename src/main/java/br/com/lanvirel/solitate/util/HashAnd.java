/*
 * Gives an MD5 hex digest of a string and URL-safe Base64 encoding and decoding of UTF-8 text.
 * getHash hashes with gerarHash, then turns the raw digest into lowercase hex with stringHexa.
 */
package br.com.lanvirel.solitate.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashAnd {
	public static String getHash(String entrada) {
		return stringHexa(gerarHash(entrada, "MD5"));
	}

	public static String codificarBase64(String valor) throws UnsupportedEncodingException {
		// Without NO_WRAP, Android's encoder adds line breaks to the output, so the result can end
		// in a newline.
		return Base64.encodeToString(valor.getBytes("UTF-8"), Base64.URL_SAFE);
	}

	public static String decodificarBase64(String valor) throws UnsupportedEncodingException {
		byte[] asBytes = Base64.decode(valor, Base64.URL_SAFE);
		return new String(asBytes, "UTF-8");
	}

	private static byte[] gerarHash(String entrada, String algoritmo) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algoritmo);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		md.update(entrada.getBytes());
		return md.digest();
	}

	private static String stringHexa(byte[] bytes) {
		StringBuilder s = new StringBuilder();

		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift clears sign extension, so OR-ing both nibbles gives the byte
			// as 0 to 255. If the high nibble is zero, toHexString gives one digit, hence the '0'
			// pad: 0x0A becomes "0a" and -1 becomes "ff".
			int parteAlta = ((bytes[i] >> 4) & 0xf) << 4;
			int parteBaixa = bytes[i] & 0xf;
			if (parteAlta == 0)
				s.append('0');
			s.append(Integer.toHexString(parteAlta | parteBaixa));
		}

		return s.toString();
	}

}
