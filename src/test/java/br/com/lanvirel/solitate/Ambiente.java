/*
 * Base class for the tests that use a server. Before each test it makes sure a separate Java
 * process running stubs/ServidorSolitate.java is listening on port 18080, opens the app's DB and
 * stores URL as its url config. After each test it clears the static WorkManager and
 * androidx.startup instances by reflection. Subclasses use escolherCidade, contar and esperar, and
 * can kill the server with pararServidor; the next setup starts it again, because iniciarServidor
 * checks isAlive.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import br.com.lanvirel.solitate.db.DB;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the server stand-in (stubs/ServidorSolitate.java) runs beside them, and
 * the app's config url points at it.
 */
@RunWith(ExecutorRobolectric.class)
public abstract class Ambiente {

	public static final String URL = "http://localhost:18080/solitate/";
	/** Nothing listens there: the server is down. */
	public static final String URL_FORA = "http://localhost:18081/solitate/";
	/**
	 * One process shared by every test in the JVM.
	 */
	private static Process servidor;
	/**
	 * Server output after its ready line, appended by a daemon thread; readers must synchronize on
	 * the list.
	 */
	public static final List<String> saidaServidor = new ArrayList<String>();

	protected DB db;

	@Before
	public void prepararAmbiente() throws Exception {
		iniciarServidor();
		db = new DB(RuntimeEnvironment.getApplication());
		db.setConfig("url", URL);
	}

	/** WorkManager and androidx.startup keep static state, which outlives one test's application. */
	@After
	public void limparWorkManager() throws Exception {
		// The delegate is cleared before the singleton fields are set to null, so the next test's
		// application builds fresh instances.
		WorkManagerImpl.setDelegate(null);
		limparCampo(WorkManagerImpl.class, "sDefaultInstance");
		limparCampo(AppInitializer.class, "sInstance");
	}

	private static void limparCampo(Class<?> classe, String nome) throws Exception {
		Field campo = classe.getDeclaredField(nome);
		campo.setAccessible(true);
		campo.set(null, null);
	}

	protected void escolherCidade(String idcidade, String nomecidade) {
		db.setConfig("idcidade", idcidade);
		db.setConfig("nomecidade", nomecidade);
	}

	/** The rows of a table where a column holds the value. */
	protected int contar(String tabela, String coluna, String valor) {
		// The value is bound as a query argument, while the table and column names are put into
		// the SQL as given.
		return db.abreSQL(tabela, null, coluna + " = ?", new String[]{valor}, null, null, null).getCount();
	}

	public static synchronized void iniciarServidor() throws Exception {
		// A server that is still running is reused; synchronized so two callers cannot start two
		// processes on the same port.
		if (servidor != null && servidor.isAlive()) return;
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the single source file directly with the current JDK's java, passing the data file,
		// the port and a folder for keys; stderr is merged into the output read below.
		servidor = new ProcessBuilder(java, "stubs/ServidorSolitate.java", "stubs/dados.txt", "18080", "target/chaves")
				.redirectErrorStream(true).start();
		final BufferedReader leitor = new BufferedReader(new InputStreamReader(servidor.getInputStream(), StandardCharsets.UTF_8));
		String linha;
		// Blocks until the process prints "Servidor pronto", echoing earlier lines to standard
		// output.
		while ((linha = leitor.readLine()) != null && !linha.equals("Servidor pronto")) {
			System.out.println(linha);
		}
		// A null line means the output ended before the ready line, so the process exited without
		// starting.
		if (linha == null) fail("o servidor não iniciou");
		// Keeps reading the rest of the output so the process never stalls on a full output pipe.
		Thread leitura = new Thread() {
			public void run() {
				try {
					String l;
					while ((l = leitor.readLine()) != null) {
						synchronized (saidaServidor) {
							saidaServidor.add(l);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		leitura.setDaemon(true);
		leitura.start();
		final Process p = servidor;
		// Kills the server when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
	}

	public static synchronized void pararServidor() throws Exception {
		// waitFor makes sure the process has ended before the test goes on to call a server that
		// is down.
		servidor.destroy();
		servidor.waitFor();
	}

	/** Runs the main looper, a few milliseconds at a time, until the condition holds. */
	public static void esperar(BooleanSupplier condicao) throws InterruptedException {
		// Up to 300 rounds of 20 ms of looper time plus 30 ms of real sleep, about 15 s in all,
		// before failing. The sleep gives background threads time to deliver their replies.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condicao.getAsBoolean()) return;
			Thread.sleep(30);
		}
		fail("a condição não se cumpriu a tempo");
	}
}
