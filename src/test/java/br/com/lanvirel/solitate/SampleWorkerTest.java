/*
 * Robolectric tests of the background check for new death notices and the notifications it posts.
 * The first test runs the periodic WorkManager job end to end. It fakes a validated network, rolls
 * the local data back so two records look new, advances the main looper clock, then opens the
 * notification's content intent in FalecidoActivity. The other tests call Threadgetpessoa directly
 * with its last argument true, checking when notifications are posted and that each one's intent
 * keeps its own record id. They share the config table through db, notably the jobativo and url
 * settings, and the notification manager's shadow.
 */
package br.com.lanvirel.solitate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.com.lanvirel.solitate.threads.ThreadEnviamsg;
import br.com.lanvirel.solitate.threads.Threadgetpessoa;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

public class SampleWorkerTest extends Ambiente {

	@Test
	public void verificacaoPeriodicaNotificaNovasNotas() throws Exception {
		// The device is online, on a validated network: the work's network constraint is met.
		ConnectivityManager rede = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(rede).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NetworkCapabilities capacidades = ShadowNetworkCapabilities.newInstance();
		shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		// The capabilities are bound to the network that getActiveNetwork reports, so the active
		// NetworkInfo has to be set first.
		shadowOf(rede).setNetworkCapabilities(rede.getActiveNetwork(), capacidades);
		escolherCidade("1", "Belo Horizonte/MG");
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.listaCheia(tela, 3);
		// With a city chosen and the list loaded, exactly one job carries this tag and waits in
		// ENQUEUED.
		List<WorkInfo> trabalhos = WorkManager.getInstance(tela).getWorkInfosByTag("Periodic_Anderson").get();
		assertEquals(1, trabalhos.size());
		assertEquals(WorkInfo.State.ENQUEUED, trabalhos.get(0).getState());
		// Since the last check, two notices were posted.
		SQLiteDatabase base = SQLiteDatabase.openDatabase(tela.getDatabasePath("softwareminassolitate.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Deleting records above 101 and setting every city's last id to 101 makes 102 and 103 new
		// again for the next fetch.
		base.execSQL("delete from tbfalecido where idfalecido > ?", new Object[]{101});
		base.execSQL("update tbcidadefalecido set idfalecido = ?", new Object[]{101});
		base.close();

		// Moving the main looper clock 15 minutes ahead lets the periodic job run; its fetch ends
		// on another thread, so the notification is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		final ShadowNotificationManager notificacoes = notificacoes();
		esperar(() -> notificacoes.size() > 0);
		// Notifications are keyed by record id: 103 here, and 104 and 202 in the last test.
		Notification aviso = notificacoes.getNotification(103);
		assertEquals("Funerária Paz Eterna informa: Nota de falecimento", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Pedro d'Ávila Santos (Pedrinho)", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The job's fetch restored the three rows of city 1 and set the remembered id back to 103.
		assertEquals(3, contar("tbfalecido", "idcidade", "1"));
		assertEquals(1, contar("tbcidadefalecido", "idfalecido", "103"));

		// Tapped with the app woken by WorkManager, MainActivity not run in the process.
		MainActivity.URLPADRAO = URL;
		// A condolence from another device for record 103, so the opened screen has a message to
		// show.
		new ThreadEnviamsg(new Handler(Looper.getMainLooper()), "outroaparelho", 103, "Meus pêsames.", "Paulo").run();
		MainActivity.URLPADRAO = "";
		// The intent saved in the PendingIntent is what a tap would start.
		Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
		FalecidoActivity nota = Robolectric.buildActivity(FalecidoActivity.class, toque).setup().get();
		assertEquals("Pedro d'Ávila Santos", nota.getActionBar().getTitle());
		final View mensagens = nota.findViewById(R.id.fmFalecido_llmensagens);
		esperar(() -> mensagens.getVisibility() == View.VISIBLE);

		// Back from this screen starts MainActivity as well as finishing.
		nota.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(nota).getNextStartedActivity().getComponent().getClassName());
		assertTrue(nota.isFinishing());
	}

	@Test
	public void semNotificacaoDesligadaOuSemNotaMarcada() throws Exception {
		// Flagged records, but notifications switched off.
		db.setConfig("jobativo", "N");
		// Last id 201 of city 2 with the notify flag on: record 202 is stored, yet nothing is
		// posted because jobativo is N.
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 201, 2, true).run();
		assertEquals(1, contar("tbfalecido", "idfalecido", "202"));
		assertEquals(0, notificacoes().size());

		// Switched on, but the first fetch of a city flags no record.
		db.setConfig("jobativo", "S");
		// Last id 0 is a first fetch: record 301 is stored unflagged, so even with jobativo S
		// nothing is posted.
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 0, 3, true).run();
		assertEquals(1, contar("tbfalecido", "idfalecido", "301"));
		assertEquals(0, notificacoes().size());
	}

	@Test
	public void cadaNotificacaoMostraEAbreSuaNota() throws Exception {
		// A reply where the flagged record is not the last one.
		String resposta = "<retorno>100</retorno><registros>2</registros><funerarias><funeraria><idfuneraria>2</idfuneraria>"
				+ "<nomefuneraria>Funerária São José</nomefuneraria><idcidade>1</idcidade></funeraria></funerarias>"
				+ "<registro><id>104</id><idfuneraria>2</idfuneraria><nome>Marta Rocha</nome><apelido></apelido><not>S</not></registro>"
				+ "<registro><id>105</id><idfuneraria>1</idfuneraria><nome>Carlos Lima</nome><apelido>Carlão</apelido><not>N</not></registro>";
		// A one-off server on port 18082 answers every path with the fixed reply above.
		HttpServer outro = HttpServer.create(new InetSocketAddress("localhost", 18082), 0);
		outro.createContext("/", troca -> {
			byte[] corpo = resposta.getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		outro.start();
		try {
			db.setConfig("url", "http://localhost:18082/");
			// The finally block stops the server even when the fetch throws, freeing the port.
			new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 103, 1, true).run();
		} finally {
			outro.stop(0);
		}
		// Only 104 is flagged although 105 comes last, so the notification must follow the flag.
		// Its empty apelido leaves the text as the bare name, unlike "(Pedrinho)" in the first
		// test.
		Notification primeira = notificacoes().getNotification(104);
		assertEquals("Funerária São José informa: Nota de falecimento", primeira.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Marta Rocha", primeira.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A later notification keeps the first one opening its own record.
		db.setConfig("url", URL);
		new Threadgetpessoa(RuntimeEnvironment.getApplication(), null, 201, 2, true).run();
		// Two notifications now exist; the first PendingIntent must still carry ID 104, so a later
		// intent must not replace an earlier one's extras.
		assertEquals("202", shadowOf(notificacoes().getNotification(202).contentIntent).getSavedIntent().getStringExtra("ID"));
		assertEquals("104", shadowOf(primeira.contentIntent).getSavedIntent().getStringExtra("ID"));
	}

	private static ShadowNotificationManager notificacoes() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
	}
}
