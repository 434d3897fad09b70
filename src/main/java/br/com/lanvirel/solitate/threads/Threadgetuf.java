/*
 * Requests getuf.php on a background thread and passes the outcome to the Handler. arg1 is 1 if
 * the POST throws, 100 when retorno equals "100", and 2 otherwise. In the 100 case the whole
 * response is stored under the Bundle key retorno.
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

public class Threadgetuf extends Thread {
    private Handler handler = null;
    public Threadgetuf(Handler h) {
        handler = h;
    }
    @Override
    public void run() {
        String URL = MainActivity.URLPADRAO + "getuf.php";
        String resposta;
        ArrayList<NomeValor> campos = new ArrayList<NomeValor>(1);
        // Field d is still included, with an empty value, since the constructor takes no input to
        // send.
        campos.add(new NomeValor("d", ""));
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
