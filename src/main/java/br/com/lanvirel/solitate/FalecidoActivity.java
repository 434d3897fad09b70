/*
 * Shows one deceased person's record and a message wall about them. onCreate reads the "ID" extra,
 * loads the joined tbfalecido/tbfuneraria row, fills the labels, starts a thread that downloads
 * the photo, and calls recebermsg to start ThreadgetMsg. The message threads report back through
 * Handlers created on the main thread: arg1 100 means success, and the data bundle carries a
 * "retorno" string. preenchemensagens parses that string into chat bubbles. Sending and deleting
 * follow the same thread-plus-Handler pattern behind a ProgressDialog. The ORIGEM extra decides
 * whether leaving the screen reopens MainActivity.
 */
package br.com.lanvirel.solitate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvirel.solitate.classes.Falecido;
import br.com.lanvirel.solitate.db.DB;
import br.com.lanvirel.solitate.threads.ThreadApagamsg;
import br.com.lanvirel.solitate.threads.ThreadEnviamsg;
import br.com.lanvirel.solitate.threads.ThreadgetMsg;
import br.com.lanvirel.solitate.util.Funcoes;
import br.com.lanvirel.solitate.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FalecidoActivity extends Activity {
    private ActionBar ab;
    private DB db;
    /**
     * Stays "0" when the intent has no extras. It goes through Integer.parseInt in onCreate,
     * recebermsg and enviarmsg, so it must always hold a numeric string.
     */
    private String idfalecido = "0";
    private String urlthumb="";
    /**
     * Text of the message being sent. The success handler builds the new bubble from it, because
     * the input field is cleared first.
     */
    private String ultimotexto ="";
    private Context context = this;
    /**
     * Empty unless the caller passes ORIGEM; the value "THREADGETPESSOA" makes leaving the screen
     * start MainActivity first.
     */
    private String ORIGEM ="";
    /**
     * Bubble the user last tapped for deletion; excluirmensagem's success handler hides it.
     */
    LinearLayout balaoselecionado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_falecido);
        ab = getActionBar();
        db = new DB(this);
        urlthumb = db.getURL();
        // The message threads read MainActivity.URLPADRAO, which MainActivity may not have set
        // when this screen is opened from a notification.
        MainActivity.URLPADRAO = urlthumb;
        TextView nascimento;
        TextView morte;
        TextView pai;
        TextView mae;
        TextView sepultamento;
        TextView residenciaem;
        TextView velorio;

        Intent it = getIntent();
        if (it != null) {
            Bundle params = it.getExtras();
            if (params != null) {
                // Replaces the "0" default; Bundle.getString returns null when "ID" is absent.
                idfalecido = params.getString("ID");
                // The two-argument getString returns "" when the key is missing, so the
                // ORIGEM.equals calls in the leave handlers always have a string.
                ORIGEM = params.getString("ORIGEM","");
                Util.Gravalog("FALECIDO notificacao",idfalecido);
                Util.Gravalog("ORIGEM",params.getString("ORIGEM"));
            }
        }
        // Because of the inner join, a deceased person whose funeral home is missing gives no row,
        // and the screen closes. The alias logofuneraria keeps the home's urlfoto apart from the
        // person's own urlfoto column.
        String SQL ="select tbfalecido.*,tbfuneraria.nomefuneraria, tbfuneraria.urlfoto as logofuneraria" +
                " from tbfalecido inner join tbfuneraria on tbfuneraria.idfuneraria = tbfalecido.idfuneraria"+
                " where tbfalecido.idfalecido = "+Integer.parseInt(idfalecido);
        Cursor crs = db.abreRAWSQL(SQL);

        // Without a row (no extras, or no such record) there is nothing to show.
        if (!crs.moveToFirst()) {
            crs.close();
            finish();
            return;
        }
        final Falecido item;
        item = new Falecido(String.valueOf(crs.getInt(crs.getColumnIndex("idfalecido"))),
                crs.getString(crs.getColumnIndex("nome")),crs.getString(crs.getColumnIndex("apelido")),
                crs.getString(crs.getColumnIndex("nascimento")), crs.getString(crs.getColumnIndex("morte")),
                crs.getString(crs.getColumnIndex("causamorte")),
                crs.getString(crs.getColumnIndex("velorio")), crs.getString(crs.getColumnIndex("sepultamento")),
                crs.getString(crs.getColumnIndex("pai")), crs.getString(crs.getColumnIndex("mae")),
                crs.getString(crs.getColumnIndex("urlfoto")),
                crs.getInt(crs.getColumnIndex("idfuneraria")),crs.getString(crs.getColumnIndex("logofuneraria")),
                crs.getString(crs.getColumnIndex("residiaem")));
        crs.close();
        nascimento = (TextView) findViewById(R.id.fmFalecido_lbNascimento);
        pai = (TextView) findViewById(R.id.fmFalecido_lbpai);
        mae = (TextView) findViewById(R.id.fmFalecido_lbmae);
        sepultamento = (TextView) findViewById(R.id.fmFalecido_lbsepultamento);
        morte = (TextView) findViewById(R.id.fmFalecido_lbMorte);
        velorio = (TextView) findViewById(R.id.fmFalecido_lbvelorio);
        residenciaem = (TextView) findViewById(R.id.fmFalecido_lbResidencia);

        final ImageView imagem = (ImageView) findViewById(R.id.fmFalecido_imagem);

        nascimento.setText(item.getNascimento());
        // "00/00/0000" counts as an unknown birth date and hides the whole birth row, not just the
        // text.
        if(item.getNascimento().equals("00/00/0000")){
            LinearLayout LLnascimento = (LinearLayout) findViewById(R.id.fmFalecido_llNascimento);
            LLnascimento.setVisibility(View.GONE);
        }
        // An empty father or mother name hides its row instead of showing a blank label; length()
        // needs the getter to return non-null.
        if (item.getPai().length() >0) {
            pai.setText(item.getPai());
        }else{
            LinearLayout llpai = (LinearLayout) findViewById(R.id.fmFalecido_llpai);
            llpai.setVisibility(View.GONE);
        }
        if (item.getMae().length() >0) {
            mae.setText(item.getMae());
        }else{
            LinearLayout llmae = (LinearLayout) findViewById(R.id.fmFalecido_llmae);
            llmae.setVisibility(View.GONE);
        }
        // A value of 16 or more characters keeps its first 16. A shorter value, or null, throws,
        // and the label shows "Não definido".
        try {
            sepultamento.setText(item.getSepultamento().substring(0, 16));
        }catch (Exception e){
            sepultamento.setText("Não definido");
        }
        morte.setText(item.getMorte());
        velorio.setText(item.getVelorio());
        residenciaem.setText(item.getResidiaem());

        // Created on the main thread, so the Runnable posted from the download thread runs where
        // the ImageView may be changed.
        final Handler handler = new Handler();

        final Thread carregarimagem = new Thread() {
            public void run() {

                Bitmap cache = null;
                HttpURLConnection con = null;
                InputStream IS = null;
                URL url;

                try {
                    // The photo address is the base URL, then "fotos/", then the record's urlfoto.
                    url = new URL(urlthumb+"fotos/"+item.getUrlfoto());
                    con = (HttpURLConnection) url.openConnection();
                    IS = con.getInputStream();
                    cache = BitmapFactory.decodeStream(IS);
                    IS.close();
                } catch (IOException e) {
                } finally {
                    if (con != null) con.disconnect();
                }
                // cache is reassigned above, so it cannot be captured by the anonymous Runnable;
                // this final copy is captured instead.
                final Bitmap finalCache = cache;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        imagem.setImageBitmap(finalCache);
                    }
                });
            }
        };
        carregarimagem.start();




        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgpadrao));
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(item.getNome());
        // The nickname becomes the subtitle only when it is non-empty; otherwise no subtitle is
        // set.
        if(item.getApelido().length()>0){
            ab.setSubtitle(item.getApelido());
        }

        ImageView btenviar = (ImageView) findViewById(R.id.fmFalecido_btsend);
        btenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarmsg();
            }
        });
        recebermsg();
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When ORIGEM is "THREADGETPESSOA", MainActivity is started before this screen
                // finishes, so leaving lands there.
                if(ORIGEM.equals("THREADGETPESSOA")){
                    Intent i = new Intent(this,MainActivity.class);
                    startActivity(i);
                }
                finish();
                return true;
            default:
                return true;
        }
    }
    @Override
    public void onBackPressed() {
        // Same rule as the up button, so the back key and the up button leave the same way.
        if(ORIGEM.equals("THREADGETPESSOA")){
            Intent i = new Intent(this,MainActivity.class);
            startActivity(i);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menufalecido,  menu);
        return true;
    }

    /**
     * Loads the messages for this person. The Handler is built here on the main thread, so
     * handleMessage and the bubble building run on the UI thread.
     */
    private void recebermsg() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Any arg1 other than 100 is ignored, so a failed load leaves the message area as
                // it was.
                if (msg.arg1 == 100) {
                    //100 - sucesso
                    Bundle resposta = msg.getData();
                    String retorno = resposta.getString("retorno");
                    preenchemensagens(retorno);
                }
            }
        };

        // Sends the numeric id and the stored guid; the result comes back in handleMessage above.
        ThreadgetMsg thread = new ThreadgetMsg(handler,Integer.parseInt(idfalecido),db.getConfig("guid"));

        thread.start();

    }

    /**
     * Opens settings so the user can enter a name. This screen is not finished, so the typed
     * message is still in the field on return.
     */
    private void chamarConfig() {
        Intent act;
        act = new Intent(this, ConfiguracoesActivity.class);
        startActivity(act);
    }
    private void enviarmsg(){
        final EditText edmensagem = (EditText)findViewById(R.id.fmFalecido_edmensagem);
        // Only a completely empty field is rejected; a message of just spaces is sent.
        if(edmensagem.getText().toString().length()==0){
            Util.ShowMessage(context,"Atenção", "Digite a mensagem que deseja enviar!" );
        }else{
            // The name is trimmed here, so a name of only spaces counts as not set and leads to
            // the dialog instead of a send.
            if (db.getConfig("nomeusuario").trim().length()==0){
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Para enviar mensagens é preciso informar seu nome!")
                        .setCancelable(true)
                        .setPositiveButton("Definir nome", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                chamarConfig();
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }else{
                // Must be saved before the thread starts, because the success handler clears the
                // field before it builds the bubble.
                ultimotexto = edmensagem.getText().toString();
                esconderteclado();
                final ProgressDialog pDialog = ProgressDialog.show(this, "Aguarde", "Enviando...");
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (msg.arg1 != 100) {
                            //erro
                            pDialog.dismiss();
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Não foi possível enviar sua mensagem. Verifique sua conexão com a internet ou tente mais tarde.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            //100 - sucesso
                            pDialog.dismiss();
                            edmensagem.setText("");
                            Bundle resposta = msg.getData();
                            String retorno = resposta.getString("retorno");
                            // The server's retorno is wrapped in msg together with the local texto
                            // and nome. For example, retorno "<idmsg>42</idmsg>" with text "oi"
                            // and name "N" becomes
                            // "<msg><idmsg>42</idmsg><texto>oi</texto><nome>N</nome></msg>". If
                            // retorno carries an idmsg, the bubble is drawn as the user's own and
                            // can be deleted.
                            preenchemensagens("<msg>"+retorno+
                                    "<texto>"+ultimotexto+"</texto>"+
                                    "<nome>"+db.getConfig("nomeusuario")+"</nome></msg>");
                        }
                    }
                };

                // Reads the field again instead of using ultimotexto; both hold the same text here
                // because nothing changes the field between the two reads.
                ThreadEnviamsg thread = new ThreadEnviamsg(handler,db.getConfig("guid"),
                        Integer.parseInt(idfalecido),edmensagem.getText().toString(),db.getConfig("nomeusuario"));

                thread.start();
            }
        }
    }
    /**
     * The loop takes one "msg" record from retorno and removes it from retorno on each pass. It
     * ends only when retorno is empty, so each removedados call must shorten the string. Bubbles
     * are added after the existing ones, so a message just sent appears at the bottom.
     */
    private void preenchemensagens(String retorno){
        LinearLayout llmensagens = (LinearLayout) findViewById(R.id.fmFalecido_llmensagens);
        while (retorno.length() > 0) {
            final String registro = Funcoes.obtemdados("msg", retorno);
            retorno = Funcoes.removedados("msg", retorno);
            final LinearLayout llauxreg = new LinearLayout(this);
            llauxreg.setOrientation(LinearLayout.VERTICAL);
            llauxreg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final LinearLayout li = new LinearLayout(this);
            li.setOrientation(LinearLayout.VERTICAL);

            // A record with a non-empty idmsg becomes a right-hand bubble, indented 100 px on the
            // left, that opens the delete dialog when tapped. Any other record becomes a left-hand
            // bubble indented on the right.
            if (Funcoes.obtemdados("idmsg",registro).length() >0) {
                // Context.getDrawable(int) needs API level 21 or newer.
                li.setBackground(getDrawable(R.drawable.baladodireita));
                llauxreg.setPadding(100, 0, 0, 0);
                li.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped bubble is stored before the dialog opens so that a successful
                        // delete can hide it.
                        balaoselecionado = li;
                        perguntaexclusao(Funcoes.obtemdados("idmsg", registro));
                    }
                });
            }else{
                li.setBackground(getDrawable(R.drawable.balaoesquerda));
                llauxreg.setPadding(0, 0, 100, 0);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            li.setLayoutParams(params);

            final TextView nome = new TextView(this);
            nome.setText(Funcoes.obtemdados("nome", registro));
            nome.setTypeface(null, Typeface.BOLD);
            final TextView texto = new TextView(this);
            texto.setText(Funcoes.obtemdados("texto", registro));
            texto.setPadding(20,0,0,0);
            li.addView(nome);
            li.addView(texto);
            llauxreg.addView(li);
            final View linha = new View(this);

            // An empty view 30 px tall that keeps each bubble apart from the next one.
            linha.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));

            llauxreg.addView(linha);
            llmensagens.addView(llauxreg);

        }
        llmensagens.setVisibility(View.VISIBLE);
    }
    private void esconderteclado() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    private void perguntaexclusao(final String idmsg) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button is labeled "Não" and does nothing; the negative button "Sim"
        // deletes. The usual positive/negative roles are swapped, so keep the labels and actions
        // together when changing them.
        builder.setMessage("Deseja excluir essa mensagem?")
                .setCancelable(true)
                .setPositiveButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        excluirmensagem(idmsg);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }
    private void excluirmensagem(String idmsg) {
        final ProgressDialog pDialog = ProgressDialog.show(this, "Aguarde", "Excluindo...");
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.arg1 != 100) {
                    //erro
                    pDialog.dismiss();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Não foi possívele excluir sua mensagem. Verifique sua conexão com a internet ou tente mais tarde.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    //100 - sucesso
                    pDialog.dismiss();
                    // Only hides the stored bubble; the message list is not reloaded from the
                    // server.
                    balaoselecionado.setVisibility(View.GONE);


                }
            }
        };

        // Sends the stored guid with the message id as it was read from the record string.
        ThreadApagamsg thread = new ThreadApagamsg(handler, db.getConfig("guid"), idmsg);
        thread.start();
    }
}
