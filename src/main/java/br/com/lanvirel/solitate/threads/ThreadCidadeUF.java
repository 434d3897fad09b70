/*
 * Posts a state value to getcidadeuf.php on a background thread and hands the result to the
 * caller's Handler. arg1 is 1 if the request throws, 100 when the retorno value equals "100", and
 * 2 otherwise. Only the 100 message carries the full raw response, under the Bundle key retorno,
 * so the handler must parse it itself.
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

public class ThreadCidadeUF extends Thread {
    private Handler handler = null;
    private String uf;
    public ThreadCidadeUF(Handler h, String _uf) {
        handler = h;
        uf = _uf;
    }
    @Override
    public void run() {
        String URL = MainActivity.URLPADRAO + "getcidadeuf.php";
        String resposta;
        ArrayList<NomeValor> campos = new ArrayList<NomeValor>(1);
        // The uf value is sent unchanged as field d, with no tags and no hex conversion.
        campos.add(new NomeValor("d", uf));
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
