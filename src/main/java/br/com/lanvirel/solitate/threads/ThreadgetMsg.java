/*
 * Fetches data for a given idfalecido and guid from getmsg.php in the background and delivers the
 * outcome to the Handler. arg1 is 1 when the POST throws and 2 when retorno is anything other than
 * "100". When retorno equals "100", arg1 is 100 and the complete response is stored under the
 * Bundle key retorno.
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

public class ThreadgetMsg  extends Thread {
    private Handler handler = null;
    private int idfalecido;
    private String guid;
    public ThreadgetMsg(Handler h, int id, String g) {
        handler = h;
        idfalecido = id;
        guid = g;
    }
    @Override
    public void run() {
        String URL = MainActivity.URLPADRAO + "getmsg.php";
        String resposta;
        String dadospost;
        // This tagged payload is posted as field d exactly as built, without passing through
        // Util.ConverteStringToHexa.
        dadospost = "<idfalecido>"+idfalecido+"</idfalecido><guid>" + guid +"</guid>";
        ArrayList<NomeValor> campos = new ArrayList<NomeValor>(1);
        campos.add(new NomeValor("d", dadospost));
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
