/*
 * Posts a message for a given idfalecido, with the sender's name and guid, to sendmsg.php and
 * reports back through the Handler. The constructor prepares the text. run builds a tagged
 * payload, encodes it and posts it. It then sets arg1 to 1 on an exception, 100 with the raw
 * response in the Bundle when retorno equals "100", or 2 otherwise.
 */
package br.com.lanvirel.solitate.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import br.com.lanvirel.solitate.MainActivity;
import br.com.lanvirel.solitate.classes.NomeValor;
import br.com.lanvirel.solitate.util.ConexaoHttpClient;
import br.com.lanvirel.solitate.util.Funcoes;
import br.com.lanvirel.solitate.util.Util;

import java.util.ArrayList;

public class ThreadEnviamsg extends Thread {
    private Handler handler = null;
    private int idfalecido;
    private String nome, mensagem, guid;

    public ThreadEnviamsg(Handler h, String g, int id, String m, String n) {
        handler = h;
        idfalecido = id;
        // Each single quote in the text is doubled before it is stored, so it's becomes it''s in
        // the payload. m must not be null, or replaceAll throws a NullPointerException in the
        // constructor.
        m = m.replaceAll("'", "''");
        mensagem = m;
        guid = g;
        nome = n;
    }

    @Override
    public void run() {
        String URL = MainActivity.URLPADRAO + "sendmsg.php";
        String resposta;
        // The id is concatenated as a decimal number, and name, guid and text are placed between
        // their tags as they are. The string is then encoded and posted as field d.
        String parms = "<idfalecido>"+idfalecido+"</idfalecido><nome>"+ nome +"</nome><guid>" + guid + "</guid><msg>" + mensagem +"</msg>";
        parms = Util.ConverteStringToHexa(parms);
        ArrayList<NomeValor> campos = new ArrayList<NomeValor>(1);
        campos.add(new NomeValor("d", parms));
        Message msg = new Message();
        try {
            resposta = ConexaoHttpClient.executaHttpPost(URL, campos);
            Util.Gravalog("Resposta do servidor", resposta);
        } catch (Exception e) {
            Util.Gravaerro("EXCEPTION", e.getMessage());
            msg.arg1 = 1;
            handler.sendMessage(msg);
            return;
        }
        if (Funcoes.obtemdados("retorno", resposta).equals("100")) {
            msg.arg1 = 100;
            Bundle bundle = new Bundle();
            bundle.putString("retorno", resposta);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }
    }
}
