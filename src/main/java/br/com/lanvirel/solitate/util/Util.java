package br.com.lanvirel.solitate.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import br.com.lanvirel.solitate.MainActivity;

import java.io.UnsupportedEncodingException;

public class Util {

	/**
	 * Debug lines: written only while MainActivity.EXIBIRLOG is true.
	 */
	public static void Gravalog(String titulo, String texto) {
		if (MainActivity.EXIBIRLOG) {
			Log.d("SOLITATE", titulo + ": " + texto);
		}
	}

	public static void Gravaerro(String titulo, String texto) {
		Log.e("SOLITATE", titulo + ": " + texto);
	}

	public static void Gravainformacao(String titulo, String texto) {
		Log.i("SOLITATE", titulo + ": " + texto);
	}

	/**
	 * A dialog with the title, the text and an OK button that closes it.
	 */
	public static void ShowMessage(Context context, String titulo, String texto) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titulo);
		dialog.setMessage(texto);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * Two lower-case hex digits for each byte of the text in UTF-8, the encoding the server reads:
	 * "Aé" gives "41c3a9".
	 */
	public static String ConverteStringToHexa(String texto) {
		StringBuilder hexa = new StringBuilder();
		try {
			for (byte b : texto.getBytes("UTF-8")) {
				hexa.append(String.format("%02x", b & 0xff));
			}
		} catch (UnsupportedEncodingException e) {
			Gravaerro("ConverteStringToHexa", e.getMessage());
		}
		return hexa.toString();
	}

}
