/*
 * Runs the app's start screen. When the saved idcidade config is "0", it shows a city picker;
 * otherwise it schedules a periodic background worker and builds the main list. The picker starts
 * ThreadCidadeUF, stores the returned text in RelacaoCidades, and parses that text record by
 * record with Funcoes to fill the state and city spinners. Confirming a choice writes it to
 * tbconfig and switches to the main layout. The main layout first shows the local tbfalecido rows
 * for the city, then starts Threadgetpessoa, whose success message fills the list again.
 */
package br.com.lanvirel.solitate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import br.com.lanvirel.solitate.classes.Cidades;
import br.com.lanvirel.solitate.classes.Falecido;
import br.com.lanvirel.solitate.classes.SampleWorker;
import br.com.lanvirel.solitate.db.DB;
import br.com.lanvirel.solitate.lista.FalecidoAdapter;
import br.com.lanvirel.solitate.threads.ThreadCidadeUF;
import br.com.lanvirel.solitate.threads.Threadgetpessoa;
import br.com.lanvirel.solitate.util.Funcoes;
import br.com.lanvirel.solitate.util.Util;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

	private static final int TELA_PESQUISAUF = 10;
	private static final int TELA_PESQUISACIDADE = 11;
	/**
	 * Static copy of the server base URL, set in onCreate and passed to FalecidoAdapter for image
	 * paths.
	 */
	public static String URLPADRAO = "";
	public static boolean EXIBIRLOG = false;
	private EditText edpesquisa;
	private int IDFALECIDO = 0;
	private DB db;	
	private ActionBar ab;
	/**
	 * The city id is kept as text because it is put straight into SQL; PesquisarPessoas also
	 * parses it to int. "0" means no city has been chosen yet.
	 */
	private String IDCIDADE = "0";
	private Spinner cbUF, cbCidade;
	public Context context = this;
	private String UF = "MG";
	/**
	 * Raw city list returned by ThreadCidadeUF; it is parsed again, from the start, each time the
	 * spinners are filled and each time the confirm button is pressed.
	 */
	private String RelacaoCidades = "";
	/**
	 * Set in onCreateOptionsMenu; the confirm button uses it to show the menu items again after a
	 * city is saved.
	 */
	private Menu menuhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DB(this);
		ab = getActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgpadrao));
		ab.setTitle(R.string.app_name);
		IDCIDADE = db.getConfig("idcidade");
		URLPADRAO = db.getURL();
	    // Runs before the worker is scheduled. On API 26 and later, notifications need a channel,
	    // and creating one with an existing id again does not add a duplicate.
	    criaCanalNotificacoes();
		
		if(db.getConfig("idcidade").equals("0")){
			montaselecaocidade();
		}else{
			// The finally block means the main layout is still built if scheduling the worker
			// throws; the exception then carries on out of onCreate.
			try{
				habilitarJobNotifica();
			}finally{
				montamain();
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menuhandler = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// With no city saved, the company list and city-change items are hidden; the confirm
		// button shows them again.
		if (db.getConfig("idcidade").equals("0")){
			this.menuhandler.findItem(R.id.action_empresas).setVisible(false);
			this.menuhandler.findItem(R.id.action_escolhercidade).setVisible(false);
		}
		
		return true;
	}

	private void criaCanalNotificacoes() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        NotificationChannel channel = new NotificationChannel("solitate01",
	                "Notas de falecimentos",
	                NotificationManager.IMPORTANCE_DEFAULT);
	        channel.setDescription("Exibe alertas de notificações gerais do sistema");
	        NotificationManager notificationManager = getSystemService(NotificationManager.class);
	        notificationManager.createNotificationChannel(channel);
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_empresas:
			startActivity(new Intent(this, EmpresasActivity.class));
			break;
		case R.id.action_config:
			startActivity(new Intent(this, ConfiguracoesActivity.class));
			break;
		case R.id.action_escolhercidade:
			montaselecaocidade();
			break;
		case R.id.action_sobre:
			startActivity(new Intent(this, Sobre.class));
			break;
		}
		// The listed items are handled here, and the call still falls through to the superclass
		// for its return value.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			data.getExtras();
		}
	}

	private void montamain() {
		setContentView(R.layout.activity_main);
		ab.setSubtitle(db.getConfig("nomecidade"));

		LinearLayout llPesquisa = (LinearLayout) findViewById(R.id.fmMain_llPesquisa);
		llPesquisa.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				exibepesquisa();
			}
		});
		
		
		edpesquisa = (EditText) findViewById(R.id.fmMain_edPesquisa);
		// Only the key code is tested, so every Enter event that reaches the field refills the
		// grid. Returning false lets the EditText process the key as well.
		edpesquisa.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		        	esconderteclado();
		        	preenchegrid();
		        }
		  
		    	return false;
		    }
		});
    		// The grid first shows what is already stored locally; PesquisarPessoas then fetches
    		// new rows and refills it when the status is 100.
    		preenchegrid();
    		PesquisarPessoas();
		}

	/**
	 * Swaps the search label and icon for the text field and moves focus to it.
	 */
	private void exibepesquisa() {
		ImageView img = (ImageView) findViewById(R.id.fmMain_imglupa);
		img.setVisibility(View.GONE);
		
		TextView tv = (TextView) findViewById(R.id.fmMain_lbPesquisa);
		tv.setVisibility(View.GONE);
		
		edpesquisa.setVisibility(View.VISIBLE);
		edpesquisa.requestFocus();
	}	
	
	private void montaselecaocidade(){
		setContentView(R.layout.selecionacidade);
		Button btSelecionaCidade = (Button) findViewById(R.id.fmSelecionaCidade_btConfirmar);
		btSelecionaCidade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Walks the whole list and matches each record on both the city name and the state
				// name shown in the spinners. A match saves the id, the subtitle and "city/UF" to
				// config and then builds the main layout.
				String relacao = RelacaoCidades;
				
				while (relacao.length() > 0) {
					String registro = Funcoes.obtemdados("registro", relacao);
					// Each pass removes the record it just read, so the loop ends once the string
					// is empty.
					relacao = Funcoes.removedados("registro", relacao);
					Cidades cc = new Cidades(Integer.parseInt(Funcoes.obtemdados("id",registro)), Funcoes.obtemdados("nome",registro), Funcoes.obtemdados("uf",registro));

					if (cc.getNomecidade().equals(cbCidade.getSelectedItem().toString()) && cc.getNomeEstado().equals(cbUF.getSelectedItem().toString()))
					{
						IDCIDADE = String.valueOf(cc.getIdcidade());
						ab.setSubtitle(cc.getNomecidade() + "/" + cc.getUf());
						// Single quotes are doubled for the SQL literal, for example "D'Oeste/MT"
						// becomes "D''Oeste/MT".
						String nomecidadeSQL = (cc.getNomecidade() + "/" + cc.getUf()).replace("'", "''");
						// The update has no WHERE, so it sets these columns on every tbconfig row.
						db.rodaSQL("update tbconfig set idcidade = '" + IDCIDADE + "', nomecidade = '" + nomecidadeSQL + "'");
						montamain();
						menuhandler.findItem(R.id.action_empresas).setVisible(true);
						menuhandler.findItem(R.id.action_escolhercidade).setVisible(true);
					}
				}
			}
		});
		
        cbUF = (Spinner) findViewById(R.id.fmSelecionaCidade_cbEstado);
        cbCidade = (Spinner) findViewById(R.id.fmSelecionaCidade_cbCidade);
	    UF = "MG";

        // Maps the full state name to its two-letter code. Each step only overwrites on a match,
        // so an unknown name leaves "", and preencheSpinners then rebuilds the state list as well.
        cbUF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
					
				String siglaUF = "";				
				siglaUF = (cbUF.getSelectedItem().toString().equals("Acre")) ? "AC" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Alagoas")) ? "AL" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Amapá")) ? "AP" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Amazonas")) ? "AM" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Bahia")) ? "BA" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Ceará")) ? "CE" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Espírito Santo")) ? "ES" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Goiás")) ? "GO" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Maranhão")) ? "MA" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Mato Grosso")) ? "MT" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Mato Grosso do Sul")) ? "MS" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Minas Gerais")) ? "MG" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Pará")) ? "PA" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Paraíba")) ? "PB" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Paraná")) ? "PR" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Pernambuco")) ? "PE" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Piauí")) ? "PI" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Rio de Janeiro")) ? "RJ" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Rio Grande do Norte")) ? "RN" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Rio Grande do Sul")) ? "RS" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Rondônia")) ? "RO" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Roraima")) ? "RR" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Santa Catarina")) ? "SC" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("São Paulo")) ? "SP" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Sergipe")) ? "SE" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Tocantins")) ? "TO" : siglaUF;
				siglaUF = (cbUF.getSelectedItem().toString().equals("Distrito Federal")) ? "DF" : siglaUF;
				
				preencheSpinners(siglaUF);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        // The spinners stay empty until this request's handler receives the list.
        PesquisarCidadeUF();
        
	}

	/**
	 * Makes one pass over RelacaoCidades. It collects each distinct state name in the order first
	 * seen, using a linear search to skip repeats, and the names of cities whose uf equals the
	 * argument. For uf values MG, RJ, MG and UF "MG", the state list gets two entries and the city
	 * list gets the first and third names. The state spinner is replaced only when UF is "", which
	 * is the first load.
	 */
	private void preencheSpinners(String UF){
		String relacao = RelacaoCidades;
		ArrayList<String> ufs = new ArrayList<String>();
        ArrayList<String> cidades = new ArrayList<String>();

		while (relacao.length() > 0) {
			
			String registro = Funcoes.obtemdados("registro", relacao);
			relacao = Funcoes.removedados("registro", relacao);
			Cidades cc = new Cidades(Integer.parseInt(Funcoes.obtemdados("id",registro)), Funcoes.obtemdados("nome",registro), Funcoes.obtemdados("uf",registro));

			boolean jatem = false;
			for (int c=0; c < ufs.size(); c++){
				if(ufs.get(c).equals(cc.getNomeEstado())){
					jatem = true;
					break;
				}
			}
			if(!jatem){
				ufs.add(cc.getNomeEstado());
			}
			
			if(cc.getUf().equals(UF)){
				cidades.add(cc.getNomecidade());
			}

		}
		
		if (UF.equals("")){
			ArrayAdapter<String> adapterufs =
			        new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, ufs);
			
			adapterufs.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
	        cbUF.setAdapter(adapterufs);
		}

        ArrayAdapter<String> adaptercidades =
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cidades);
        
        adaptercidades.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        cbCidade.setAdapter(adaptercidades);

	}
	private void PesquisarCidadeUF(){
		Util.Gravainformacao("Ação", "Pesquisar cidade/uf");

		final ProgressDialog pDialog = ProgressDialog.show(MainActivity.this, "Aguarde", "Consultando informações...");
		// The handler is built on the UI thread so the worker thread's message can update dialogs
		// and spinners. arg1 equal to 100 carries the list under "retorno"; any other value shows
		// the connection alert. Both branches close the progress dialog.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 != 100){
					pDialog.dismiss();
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage("Não foi possível consultar. Verifique sua conexão com a internet ou tente mais tarde.");
					dialog.setCancelable(false);
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = dialog.create();
					alert.show();
				}else{
					pDialog.dismiss();
					RelacaoCidades = msg.getData().getString("retorno");
					preencheSpinners("");
				}
			}
		};

		
		// Sends the UF field, which montaselecaocidade has just set to "MG".
		ThreadCidadeUF threadconsulta = new ThreadCidadeUF(handler, UF);
		threadconsulta.start();

	}
	
	private void PesquisarPessoas(){
		// A local variable that hides the field. It stays "0" when the city has no
		// tbcidadefalecido row or the query throws.
		String IDFALECIDO = "0";
		Util.Gravainformacao("Ação", "Pesquisar pessoas");

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					// 100 refills the grid from the local database, 102 is ignored, and any other
					// value shows the connection alert.
					switch (msg.arg1) {
					case 100:
						preenchegrid();
						break;
					case 102:
						break;
					default:
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage("Favor verificar sua conexão com a internet.");
						dialog.setCancelable(false);
						dialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alert = dialog.create();
						alert.show();
						break;
					}
			}
		};

		
		try{
			// Reads the first idfalecido stored for this city and passes it to the thread below;
			// the empty catch keeps the "0" default.
			Cursor cr = db.abreRAWSQL("select idfalecido from tbcidadefalecido where idcidade = " + IDCIDADE);
			if(cr.getCount() > 0){
				cr.moveToFirst();
				IDFALECIDO = cr.getString(cr.getColumnIndex("idfalecido"));
			}
			cr.close();
		}catch(Exception e){
			
		}
		Threadgetpessoa thread = new Threadgetpessoa(context, handler, Integer.parseInt(IDFALECIDO), Integer.parseInt(this.IDCIDADE), false);
		thread.start();
	}
	
	private void preenchegrid(){
		LinearLayout progresso = (LinearLayout) findViewById(R.id.fmMain_llprogresso);
		ListView listview = (ListView) findViewById(R.id.fmMain_ListView1);
		
		String sPesquisa = "";
		
		// If reading the field fails, the error is logged and the query runs with no name filter.
		try{
			sPesquisa = edpesquisa.getText().toString();
		}catch(Exception e){
			Util.Gravaerro("FALHA PREENCHEGRID", e.getMessage());
		}
		
		if (sPesquisa.length() > 0){
			// Quotes are doubled before the text is placed in the LIKE clause. Typing D'Avila
			// gives "and (tbfalecido.nome like '%D''Avila%' or tbfalecido.apelido like
			// '%D''Avila%')".
			sPesquisa = sPesquisa.replaceAll("'", "''");
			sPesquisa = " and (tbfalecido.nome like '%" + sPesquisa + "%' or tbfalecido.apelido like '%" + sPesquisa + "%')";
		}
		
		ArrayList<Falecido> listafalecidos = new ArrayList<Falecido>();
		// The inner join drops rows whose idfuneraria has no tbfuneraria match. Results are newest
		// first by idfalecido and capped at 200.
		Cursor crs = db
				.abreRAWSQL("select tbfalecido.*, " +
					     "tbfuneraria.urlfoto as logofuneraria " +
					     "from tbfalecido " +
					     "inner join tbfuneraria on tbfuneraria.idfuneraria = tbfalecido.idfuneraria " +
					     "where tbfalecido.idcidade = " + IDCIDADE + " " + sPesquisa + " order by idfalecido desc limit 200");

		if (crs.getCount() > 0) {
			crs.moveToFirst();
			do {
				listafalecidos.add(new Falecido(crs.getString(crs.getColumnIndex("idfalecido")), crs.getString(crs.getColumnIndex("nome")), crs.getString(crs.getColumnIndex("apelido")), crs.getString(crs.getColumnIndex("nascimento")), crs.getString(crs.getColumnIndex("morte")), crs.getString(crs.getColumnIndex("causamorte")), crs.getString(crs.getColumnIndex("velorio")), crs.getString(crs.getColumnIndex("sepultamento")), crs.getString(crs.getColumnIndex("pai")), crs.getString(crs.getColumnIndex("mae")), crs.getString(crs.getColumnIndex("urlfoto")), crs.getInt(crs.getColumnIndex("idfuneraria")), crs.getString(crs.getColumnIndex("logofuneraria")), crs.getString(crs.getColumnIndex("residiaem"))));

			} while (crs.moveToNext());
		}

		// With no rows, the current adapter and the visibility of the progress area stay as they
		// were. The toast appears only when a name filter was applied, since sPesquisa is
		// non-empty only then.
		if (crs.getCount() > 0) {
			listview.setAdapter(new FalecidoAdapter(this, listafalecidos, URLPADRAO));
			progresso.setVisibility(LinearLayout.GONE);
			listview.setVisibility(LinearLayout.VISIBLE);
		}else{
			if (sPesquisa.length() > 0){
				Toast.makeText(this, "Nenhum resultado encontrado!", Toast.LENGTH_LONG).show();
			}
		}
		crs.close();
		}
	
	//PONTO PASSADO INTENT COM ID DO REGISTRO
	private void exibeFalecido(String ID) {
		// Opens the detail screen with the record id and "MAINACTIVITY" as ORIGEM.
		Intent myIntent = new Intent(this, FalecidoActivity.class);
		Bundle myBundle = new Bundle();
		myBundle.putString("ID", ID);
		myBundle.putString("ORIGEM", "MAINACTIVITY");
		myIntent.putExtras(myBundle);
		startActivity(myIntent);
	}

	private void esconderteclado() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the focused view; it is called from the search field's key
		// listener, where the field holds focus.
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
	}
	
	private void habilitarJobNotifica(){
		// Cancels all of this app's queued work first, so each launch leaves a single periodic
		// request instead of adding another.
		WorkManager.getInstance(this).cancelAllWork();
        Data dados = new Data.Builder()
                .putString("ORIGEM", "WORKER")
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        
        // Fifteen minutes is the shortest period WorkManager allows. The matching initial delay
        // keeps the first run from starting at once, and the worker runs only on a connected
        // network with ORIGEM set to "WORKER".
        PeriodicWorkRequest mRequest =
                new PeriodicWorkRequest.Builder(SampleWorker.class, 15, TimeUnit.MINUTES)
                        .setInputData(dados)
                        .setConstraints(constraints)
                        .setInitialDelay(15, TimeUnit.MINUTES)
                        .addTag("Periodic_Anderson")
                        .build();

        WorkManager.getInstance(this).enqueue(mRequest);
	}
}
