/*
 * Downloads funeral homes and person records for a city from the base URL stored in the local DB,
 * writes them into SQLite tables, and can raise a system notification for flagged records. The
 * constructor opens DB and reads the URL on the creating thread. run posts idf, idc and the stored
 * guid, and importardados parses the reply into insert-or-replace statements. When origemworker is
 * true and jobativo is "S", gerarNotificacao shows one notification for the highest flagged id.
 * Every send checks for a null Handler, so results may only be stored.
 */
package br.com.lanvirel.solitate.threads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import br.com.lanvirel.solitate.FalecidoActivity;
import br.com.lanvirel.solitate.R;
import br.com.lanvirel.solitate.classes.NomeValor;
import br.com.lanvirel.solitate.db.DB;
import br.com.lanvirel.solitate.util.ConexaoHttpClient;
import br.com.lanvirel.solitate.util.Funcoes;
import br.com.lanvirel.solitate.util.Util;

import java.util.ArrayList;

public class Threadgetpessoa extends Thread {
    private Handler handler = null;
    private int idfalecido;
    private int idcidade;
    private Context context;
    /**
     * Only when this is true does importardados build a notification; otherwise records are just
     * saved.
     */
    private boolean origemworker;
    /**
     * Created in the constructor and shared by run, importardados and gerarNotificacao for config
     * reads, SQL writes and the funeral home lookup.
     */
    private DB dbthread;

    /**
     * Base URL read from the DB at construction; run appends getpessoas.php to it.
     */
    private String URLThread="";
    public Threadgetpessoa(Context context, Handler h, int id, int _idcidade, boolean _origemworker) {
        handler = h;
        idfalecido = id;
        idcidade = _idcidade;
        this.context = context;
        origemworker = _origemworker;
        // Opening the DB and reading the URL happen on the thread that constructs the object,
        // before start is called.
        dbthread = new DB(context);
        URLThread = dbthread.getURL();
    }
    @Override
    public void run() {
        String URL = URLThread + "getpessoas.php";
        String resposta;
        ArrayList<NomeValor> campos = new ArrayList<NomeValor>(1);
        campos.add(new NomeValor("idf", String.valueOf(idfalecido)));
        campos.add(new NomeValor("idc", String.valueOf(idcidade)));
        // The guid is read from the config table when run starts, while idf and idc are sent as
        // decimal strings.
        campos.add(new NomeValor("idd", dbthread.getConfig("guid")));
        Message msg = new Message();
        try {
            resposta = ConexaoHttpClient.executaHttpPost(URL, campos);
            Util.Gravalog("Resposta do servidor", resposta);
        } catch (Exception e) {
            Util.Gravaerro("EXCEPTION", e.getMessage());
            msg.arg1 = 1;
            // A null Handler is allowed here and below; the thread then ends without telling
            // anyone.
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }

        // When retorno is "100", the registros value decides the code. A count above zero imports
        // and signals 100, while zero signals 102 without touching the tables, and both carry the
        // raw response. A non-numeric registros makes parseInt throw out of run with no message
        // sent.
        if (Funcoes.obtemdados("retorno", resposta).equals("100")) {
            if (Integer.parseInt(Funcoes.obtemdados("registros", resposta)) > 0) {
                // The import finishes before the message is sent, so the handler sees all rows
                // already written.
                importardados(resposta);
                msg.arg1 = 100;
            } else {
                msg.arg1 = 102;
            }
            Bundle bundle = new Bundle();
            bundle.putString("retorno", resposta);
            msg.setData(bundle);
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else {
            msg.arg1 = 2;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Parses the reply in two passes: first each funeraria inside funerarias, then each registro
     * in the response. Each loop reads the first element and strips it with Funcoes.removedados
     * until the string is empty, so it relies on removedados shortening it every time. Along the
     * way it tracks the highest id overall and, among records whose not field is "S", the highest
     * id, that record and their count.
     */
    private void importardados(String resposta) {
        // Funerarias
        int idn = 0;
        String dados, sqldados, registro = "", registronotificado = "";

        dados = Funcoes.obtemdados("funerarias", resposta);

        while (dados.length() > 0) {
            String funeraria = Funcoes.obtemdados("funeraria", dados);
            dados = Funcoes.removedados("funeraria", dados);

            // Every value is quoted and escaped by literal. With insert or replace, rows that
            // conflict on a unique key are replaced instead of raising an error when the same data
            // is imported again.
            sqldados =
                    "insert or replace into tbfuneraria (idfuneraria,nomefuneraria,idcidade,urlfoto,telefone,cidade, endereco) values (" +
                    literal(Funcoes.obtemdados("idfuneraria", funeraria)) + "," +
                    literal(Funcoes.obtemdados("nomefuneraria", funeraria)) + "," +
                    literal(Funcoes.obtemdados("idcidade", funeraria)) + "," +
                    literal(Funcoes.obtemdados("furlfoto", funeraria)) + "," +
                    literal(Funcoes.obtemdados("telefone", funeraria)) + "," +
                    literal(Funcoes.obtemdados("cidade", funeraria)) + "," +
                    literal(Funcoes.obtemdados("endereco", funeraria)) + ")";

            dbthread.rodaSQL(sqldados);
        }

        //*** IMPORTACAO DE FALECIDOS ***
        int idnotificado = 0, quantidadenotificado = 0;
        // The record loop starts from what removedados returns for the retorno element and pulls
        // registro elements one at a time.
        dados = Funcoes.removedados("retorno", resposta);

        while (dados.length() > 0) {
            registro =  Funcoes.obtemdados("registro", dados);
            dados = Funcoes.removedados("registro", dados);

            sqldados =
                    "insert or replace into tbfalecido (idfalecido, idcidade,idfuneraria, nome, apelido, " +
                    "nascimento, morte, causamorte, velorio, sepultamento, pai, mae, urlfoto,residiaem" +
                    ") values (" +
                    literal(Funcoes.obtemdados("id", registro)) + "," +
                    literal(String.valueOf(idcidade)) + "," +
                    literal(Funcoes.obtemdados("idfuneraria", registro)) + "," +
                    literal(Funcoes.obtemdados("nome", registro)) + "," +
                    literal(Funcoes.obtemdados("apelido", registro)) + "," +
                    literal(Funcoes.obtemdados("nascimento", registro)) + "," +
                    literal(Funcoes.obtemdados("morte", registro)) + "," +
                    literal(Funcoes.obtemdados("causamorte", registro)) + "," +
                    literal(Funcoes.obtemdados("velorio", registro)) + "," +
                    literal(Funcoes.obtemdados("sepultamento", registro)) + "," +
                    literal(Funcoes.obtemdados("pai", registro)) + "," +
                    literal(Funcoes.obtemdados("mae", registro)) + "," +
                    literal(Funcoes.obtemdados("urlfoto", registro)) + "," +
                    literal(Funcoes.obtemdados("residiaem", registro)) + ")";
            dbthread.rodaSQL(sqldados);
            // idn keeps the largest id seen: for ids 12, 40 and 7 it ends at 40. An id that is not
            // an integer makes parseInt throw here, after that row is already written.
            if (Integer.parseInt(Funcoes.obtemdados("id", registro)) > idn) {
                idn = Integer.parseInt(Funcoes.obtemdados("id", registro));
            }
            // With flagged ids 40 and 55, registronotificado ends as record 55 and
            // quantidadenotificado is 2. Only the 55 record is described in the notification.
            if (Funcoes.obtemdados("not", registro).equals("S")) {
                if (Integer.parseInt(Funcoes.obtemdados("id", registro)) > idnotificado) {
                    idnotificado = Integer.parseInt(Funcoes.obtemdados("id", registro));
                    registronotificado = registro;
                }
                quantidadenotificado ++ ;
            }
        }
        // One row links the city to the highest imported id. Nothing is written when no record had
        // a positive id.
        if (idn > 0) {
            sqldados = "insert or replace into tbcidadefalecido (idcidade, idfalecido) values (" + idcidade + ", " + idn + ")";
            dbthread.rodaSQL(sqldados);
        }

        if (this.origemworker) {
            if (quantidadenotificado > 0) {
                // Gerar notificacao
                Intent intent = new Intent(context, FalecidoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", String.valueOf(idnotificado));
                Util.Gravalog("ID ENVIADO", String.valueOf(idnotificado));
                bundle.putString("ORIGEM", "THREADGETPESSOA");
                intent.putExtras(bundle);
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK makes the tap replace any existing task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CharSequence textonotificacao = "", textotitulo;
                // With an apelido the text reads name (apelido); without one it is just the name.
                if (Funcoes.obtemdados("apelido", registronotificado).length() > 0) {
                    textonotificacao = Funcoes.obtemdados("nome", registronotificado) + " (" + Funcoes.obtemdados("apelido", registronotificado) + ")";
                } else {
                    textonotificacao = Funcoes.obtemdados("nome", registronotificado);
                }
                textotitulo = "Nota de falecimento";
                // The title is prefixed with the funeral home's name only when a stored
                // tbfuneraria row matches the record's idfuneraria, giving name informa: Nota de
                // falecimento.
                Cursor c1 = dbthread.abreRAWSQL("select nomefuneraria from tbfuneraria where idfuneraria = " + literal(Funcoes.obtemdados("idfuneraria", registronotificado)));
                if (c1.getCount() > 0) {
                    c1.moveToFirst();
                    textotitulo = c1.getString(c1.getColumnIndex("nomefuneraria")) + " informa: " + textotitulo;
                }
                c1.close();

                // If jobativo is not "S", the data is still imported but no notification is shown.
                if (dbthread.getConfig("jobativo").equals("S")) {
                    gerarNotificacao(context, intent, "Solitate_ticker_" + idnotificado, textotitulo, textonotificacao.toString(), idnotificado);
                }
            }
        }
    }

    /**
     * A null value becomes the text null, quoted like any other value, so the column gets the
     * string rather than SQL NULL. sqlEscapeString wraps the value in single quotes and doubles
     * any inner quotes.
     */
    private static String literal(String valor) {
        return DatabaseUtils.sqlEscapeString(valor == null ? "null" : valor);
    }

    /**
     * Posts the notification in one of two ways depending on the API level, then plays the default
     * notification sound if tocaralarme is "S". The ticker argument is used only on the older
     * path.
     */
    private void gerarNotificacao(Context context, Intent intent,
                                  CharSequence ticker, CharSequence titulo, String textonotificacao, int idnotificado) {

        // From Android O a channel is required. Calling createNotificationChannel again with the
        // same id does not add another channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "solitate01";
            final String CHANNEL_NAME = "Notas de falecimentos";
            final String CHANNEL_DESC = "Exibe alertas de notificações gerais do sistema";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setDescription(CHANNEL_DESC);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

            // idnotificado is the request code, so different records keep separate PendingIntents.
            // FLAG_UPDATE_CURRENT refreshes the extras when the same id is used again.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, idnotificado, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.luto_branco)
                    .setContentTitle(titulo)
                    .setContentText(textonotificacao)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // Posting with idnotificado replaces an earlier notification for the same record
            // rather than adding a second one.
            notificationManager.notify(idnotificado, builder.build());
        } else {
            // The older path always posts under the fixed id R.drawable.ic_launch, so each new
            // notification replaces the previous one whatever the record. It also sets its own
            // vibration pattern and auto-cancel flag.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, idnotificado, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setTicker(ticker);
            builder.setContentTitle(titulo);
            builder.setContentText(textonotificacao);
            builder.setSmallIcon(R.drawable.luto_branco);
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launch));
            builder.setContentIntent(pendingIntent);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(textonotificacao);
            builder.setStyle(inboxStyle);
            Notification notificacao = builder.build();
            notificacao.vibrate = new long[]{150, 300, 150, 600};
            notificacao.flags = Notification.FLAG_AUTO_CANCEL;
            // Mostra a notificação
            nm.notify(R.drawable.ic_launch, notificacao);
        }
        // The sound applies on both paths. Any failure while getting or playing the ringtone is
        // swallowed, so the import still completes.
        if (dbthread.getConfig("tocaralarme").equals("S")) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            } catch (Exception e) {
            }
        }
    }
}
