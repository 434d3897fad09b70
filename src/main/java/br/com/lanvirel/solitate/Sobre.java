/*
 * Contact form activity that checks four text fields and sends them in the background. The send
 * button calls enviar, which stops at the first empty field, shows a progress dialog, and starts
 * ThreadEnviaSobre with the field texts and a Handler. The worker thread reports back through that
 * Handler, which closes the dialog and shows a success or failure message. The up arrow in the
 * action bar closes the screen through onMenuItemSelected.
 */
package br.com.lanvirel.solitate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.lanvirel.solitate.threads.ThreadEnviaSobre;
import br.com.lanvirel.solitate.util.Util;

public class Sobre extends Activity {

	private ActionBar ab;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so that the anonymous Handler and the validation messages can show
		// dialogs on this activity.
		context = this;
		setContentView(R.layout.activity_sobre);

		ab = getActionBar();
		// The up arrow is shown while the home icon is hidden; pressing the arrow reaches
		// onMenuItemSelected as android.R.id.home.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgpadrao));
		ab.setDisplayShowHomeEnabled(false);
		ab.setTitle("Sobre este aplicativo");

		Button bt = (Button) findViewById(R.id.fmSobre_btEnviar);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enviar();
				
			}
		});
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the up arrow does anything, yet the method returns true for every item, so all
		// items count as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
	
	private void enviar()
	{
		EditText ednome = (EditText) findViewById(R.id.fmSobre_edNome);
		EditText edemail = (EditText) findViewById(R.id.fmSobre_edEmail);
		EditText edtelefone = (EditText) findViewById(R.id.fmSobre_edTelefone);
		EditText edmensagem = (EditText) findViewById(R.id.fmSobre_edMensagem);
		
		// Fields are checked in the order name, email, phone, message, and the first empty one
		// stops the send. Only length zero fails, so a field holding just a space passes.
		if (ednome.getText().toString().length() == 0) {
			Util.ShowMessage(context, "Falha", "Favor informar seu nome");
			ednome.setError("Informe seu nome!");
			return;
		}
		if (edemail.getText().toString().length() == 0) {
			Util.ShowMessage(context, "Falha", "Favor informar seu email");
			edemail.setError("Informe seu email!");
			return;
		}
		if (edtelefone.getText().toString().length() == 0) {
			Util.ShowMessage(context, "Falha", "Favor informar seu telefone");
			edtelefone.setError("Informe seu telefone!");
			return;
		}
		if (edmensagem.getText().toString().length() == 0) {
			Util.ShowMessage(context, "Falha", "Favor informar sua mensagem!");
			edmensagem.setError("Informe sua mensagem!");
			return;
		}
		
		// The dialog is dismissed only inside handleMessage below, so it stays open until the
		// thread posts a message to this Handler.
		final ProgressDialog pDialog = ProgressDialog.show(Sobre.this, "Aguarde", "Enviando mensagem...");
		// arg1 == 100 signals that the message was sent
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msgthread) {
				// Any arg1 other than 100, including the default 0, takes the failure branch.
				if (msgthread.arg1 != 100) {
					pDialog.dismiss();
					Util.ShowMessage(context, "Contato", "Não foi possível enviar sua mensagem. Verifique sua conexão com a internet!");
				}
				else{
					pDialog.dismiss();
					Util.ShowMessage(context, "Contato", "Obrigado por seu contato! Em breve retornaremos!");
					
				}
			}
		};
		
		// The texts are read again here, after validation, and passed to the thread as plain
		// strings.
		ThreadEnviaSobre th = new ThreadEnviaSobre(handler, 
												   ednome.getText().toString(), 
												   edemail.getText().toString(), 
												   edtelefone.getText().toString(),
												   edmensagem.getText().toString());
		th.start();
	}

}
