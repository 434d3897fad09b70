package br.com.lanvirel.solitate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as its host does it (README): Robolectric starts the launcher activity of the
 * manifest, against the server stand-in, and this prints what its screen shows.
 */
public class IniciarApp extends Ambiente {

	@Test
	public void iniciar() throws Exception {
		Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> classe = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
		Activity tela = Robolectric.buildActivity(classe, inicio).setup().get();
		// A few seconds for the server's replies to reach the screen.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(30);
		}
		System.out.println("== " + tela.getActionBar().getTitle()
				+ (tela.getActionBar().getSubtitle() == null ? "" : " - " + tela.getActionBar().getSubtitle()));
		imprimir(tela.getWindow().getDecorView(), "");
	}

	private void imprimir(View v, String recuo) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(recuo + ((TextView) v).getText());
		}
		if (v instanceof AdapterView) {
			AdapterView<?> lista = (AdapterView<?>) v;
			for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
				imprimir(lista.getAdapter().getView(i, null, lista), recuo + "  ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				imprimir(((ViewGroup) v).getChildAt(i), recuo);
			}
		}
	}
}
