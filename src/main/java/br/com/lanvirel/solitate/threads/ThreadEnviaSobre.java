/*
 * Sends a contact form with name, email, phone and message text to a fixed address rather than
 * MainActivity.URLPADRAO, on a background thread. The outcome goes to the Handler in arg1: 1 on an
 * exception, 100 when retorno equals "100", and 2 otherwise.
 */
package br.com.lanvirel.solitate.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import br.com.lanvirel.solitate.classes.NomeValor;
import br.com.lanvirel.solitate.util.ConexaoHttpClient;
import br.com.lanvirel.solitate.util.Funcoes;
import br.com.lanvirel.solitate.util.Util;

import java.util.ArrayList;

public class ThreadEnviaSobre extends Thread {
    private Handler handler = null;
    private String nome, telefone, mensagem, email;
    public ThreadEnviaSobre(Handler h, String nm, String mail, String tel, String m) {
        handler = h;
        nome = nm;
        email = mail;
        telefone = tel;
        mensagem = m;
    }
    @Override
    public void run() {
        String URL;
        URL = "https://www.contato-app.example/contatomobile.php";
        String resposta;
        // The initial capacity of 1 only sizes the list. It grows to hold all four fields, each
        // posted under its own name rather than as one tagged payload.
        ArrayList<NomeValor> campos = new ArrayList<NomeValor>(1);
        campos.add(new NomeValor("ednome", nome));
        campos.add(new NomeValor("edmail", email));
        campos.add(new NomeValor("edtelefone", telefone));
        campos.add(new NomeValor("edmsg", mensagem));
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
        // resposta is overwritten with just the retorno value, so the raw reply is gone after this
        // point. That is why the success message carries an empty Bundle.
        resposta = Funcoes.obtemdados("retorno", resposta);
        if (resposta.equals("100")) {
            msg.arg1 = 100;
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }
    }
}
