/*
 * Posts a message id and a guid to delmsg.php on its own thread and reports the outcome to the
 * caller's Handler through Message.arg1. The caller builds it with a Handler, starts it and reads
 * arg1. The value is 1 when the POST throws, 100 when the response's retorno value equals "100",
 * and 2 for any other value. No response data is attached to the message in any case.
 */
package br.com.lanvirel.solitate.threads;

import android.os.Handler;
import android.os.Message;

import br.com.lanvirel.solitate.MainActivity;
import br.com.lanvirel.solitate.classes.NomeValor;
import br.com.lanvirel.solitate.util.ConexaoHttpClient;
import br.com.lanvirel.solitate.util.Funcoes;
import br.com.lanvirel.solitate.util.Util;

import java.util.ArrayList;

public class ThreadApagamsg extends Thread {
    private Handler handler = null;
    private String idmensagem, guid;
    public ThreadApagamsg(Handler h, String _guid, String _idmensagem) {
        handler = h;
        this.idmensagem = _idmensagem;
        this.guid = _guid;
    }
    @Override
    public void run() {
        String URL = MainActivity.URLPADRAO + "delmsg.php";
        String resposta;
        // Both values are wrapped in idmsg and guid tags, and the whole string goes through
        // Util.ConverteStringToHexa before it is sent as the single field d.
        String parms = "<idmsg>"+idmensagem+"</idmsg><guid>" + guid +"</guid>";
        parms = Util.ConverteStringToHexa(parms);
        ArrayList<NomeValor> campos = new ArrayList<NomeValor>(1);
        campos.add(new NomeValor("d", parms));
        Message msg = new Message();
        try {
            resposta = ConexaoHttpClient.executaHttpPost(URL, campos);
            Util.Gravalog("Resposta do servidor", resposta);
        } catch (Exception e) {
            // On any exception the error is logged, 1 is signalled and run returns, so the retorno
            // check below never runs without a response.
            Util.Gravaerro("EXCEPTION", e.getMessage());
            msg.arg1 = 1;
            handler.sendMessage(msg);
            return;
        }
        resposta = Funcoes.obtemdados("retorno", resposta);
        if (resposta.equals("100")) {
            msg.arg1 = 100;
            handler.sendMessage(msg);
        } else {
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }
    }
}
