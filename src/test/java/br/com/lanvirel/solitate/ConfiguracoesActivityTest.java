/*
 * Robolectric tests of ConfiguracoesActivity on the DB prepared by Ambiente. Each switch click
 * must write its config key at once, and the typed user name must be stored when the screen is
 * left by the back key or by the up button, both of which finish it.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfiguracoesActivityTest extends Ambiente {

	@Test
	public void guardaAsConfiguracoes() throws Exception {
		ConfiguracoesActivity tela = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
		Switch notifica = (Switch) tela.findViewById(R.id.fmConfig_swRecebeNotifica);
		Switch alarme = (Switch) tela.findViewById(R.id.fmConfig_swAlarmeNotifica);
		// Both switches start on, matching the "S" defaults of a fresh config.
		assertTrue(notifica.isChecked() && alarme.isChecked());

		notifica.performClick();
		assertEquals("N", db.getConfig("jobativo"));
		alarme.performClick();
		assertEquals("N", db.getConfig("tocaralarme"));
		// A second click must write "S" again, so the switch saves in both directions.
		notifica.performClick();
		assertEquals("S", db.getConfig("jobativo"));

		((EditText) tela.findViewById(R.id.fmConfig_ednome)).setText("Carla");
		// Leaving by the back key must store the typed name and finish the activity.
		tela.onBackPressed();
		assertEquals("Carla", db.getConfig("nomeusuario"));
		assertTrue(tela.isFinishing());
	}

	@Test
	public void nomeGuardadoAoSairPeloBotaoAcima() throws Exception {
		ConfiguracoesActivity tela = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
		((EditText) tela.findViewById(R.id.fmConfig_ednome)).setText("Carla Souza");
		// android.R.id.home is the menu item id of the action bar's up button.
		shadowOf(tela).clickMenuItem(android.R.id.home);
		assertEquals("Carla Souza", db.getConfig("nomeusuario"));
		assertTrue(tela.isFinishing());
	}
}
