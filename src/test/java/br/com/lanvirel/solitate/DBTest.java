/*
 * Checks how DB creates and upgrades the SQLite file softwareminassolitate.db. A fresh install
 * must reach schema version 3 with default config values. Files written at versions 1 and 2 must
 * be raised to 3, keeping stored values and gaining the columns they lack. criarVersao writes an
 * old file directly, and versao reads the stored version back.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import br.com.lanvirel.solitate.db.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void instalacaoNovaNaVersao3() {
		DB db = new DB(app);
		assertEquals(3, versao());
		assertEquals("0", db.getConfig("idcidade"));
		assertEquals("S", db.getConfig("jobativo"));
		assertEquals("S", db.getConfig("tocaralarme"));
		// The generated guid has 32 characters.
		assertEquals(32, db.getConfig("guid").length());
		// An unknown key gives empty text, not null.
		assertEquals("", db.getConfig("naoexiste"));

		db.setConfig("nomeusuario", "Carla d'Ávila");
		// The apostrophe must survive storage, and a second DB instance reads the value back from
		// the file.
		assertEquals("Carla d'Ávila", new DB(app).getConfig("nomeusuario"));
	}

	@Test
	public void versoesAntigasGanhamAsColunas() {
		// The version 1 table has no tocaralarme or nomeusuario column.
		criarVersao(1, "create table tbconfig (idconfig integer primary key, url text, guid text, jobativo text, idcidade int, idfalecido int, nomecidade text)");
		DB db = new DB(app);
		assertEquals(3, versao());
		assertEquals("S", db.getConfig("tocaralarme"));
		assertEquals("", db.getConfig("nomeusuario"));
		// The 7 stored before the upgrade must still be there after it.
		assertEquals("7", db.getConfig("idcidade"));
		db.Fechar();

		// Deleting the file lets the next one start at version 2 instead of reopening the file
		// that was just upgraded.
		app.deleteDatabase("softwareminassolitate.db");
		criarVersao(2, "create table tbconfig (idconfig integer primary key, url text, guid text, jobativo text, tocaralarme text, idcidade int, idfalecido int, nomecidade text)");
		db = new DB(app);
		assertEquals(3, versao());
		assertEquals("", db.getConfig("nomeusuario"));
		db.setConfig("nomeusuario", "Carla");
		assertEquals("Carla", db.getConfig("nomeusuario"));
	}

	private void criarVersao(int versao, String tbconfig) {
		SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("softwareminassolitate.db"), null);
		antigo.execSQL(tbconfig);
		antigo.execSQL("insert into tbconfig (idconfig, url, guid, jobativo, idcidade, idfalecido) values (?, ?, ?, ?, ?, ?)",
				new Object[]{1, "", "abc", "S", 7, 0});
		// Stores the schema version that versao() later reads back, so DB sees an old file when it
		// opens it.
		antigo.setVersion(versao);
		antigo.close();
	}

	private int versao() {
		// Opened read-only so reading the version changes nothing.
		SQLiteDatabase arquivo = SQLiteDatabase.openDatabase(app.getDatabasePath("softwareminassolitate.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		int versao = arquivo.getVersion();
		arquivo.close();
		return versao;
	}
}
