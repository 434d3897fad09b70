/*
 * Shows one funeral home's details. The id comes from the IDFUNERARIA extra and is used to read
 * that row from the local tbfuneraria table, which fills the labels and the action bar title and
 * subtitle. The same id loads a remote page into the WebView. The logo is downloaded on a
 * background thread and handed back to the UI thread through a Handler. The phone and the address
 * are kept in fields so the menu can dial the number or open a map search.
 */
package br.com.lanvirel.solitate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvirel.solitate.db.DB;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FunerariaActivity extends Activity {

	/**
	 * Stays "0" when no extras arrive; otherwise it must hold a numeric string, because onCreate
	 * passes it to Long.parseLong.
	 */
	private String idfuneraria = "0";
	private DB db;
	/**
	 * Set in onCreate before the download thread starts, and read by that thread.
	 */
	private String urlthumb = "";
    private ActionBar ab;
	/**
	 * The phone and address fields feed the dial and map menu actions; the TextViews in onCreate
	 * reuse these names, so they are assigned through this.
	 */
	private String telefone = "";
	private String endereco = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funeraria);
		ab = getActionBar();
		db = new DB(this);

		Intent myLocalIntent = getIntent();
		if (myLocalIntent != null) {
			Bundle myBundle = myLocalIntent.getExtras();
			if (myBundle != null) {
				idfuneraria = myBundle.getString("IDFUNERARIA");
			}
		}
		
		// Parsing to long means only a number reaches the SQL text; for example " 42 " becomes 42
		// after trim.
		Cursor c = db.abreRAWSQL("select tbfuneraria.nomefuneraria, " +
			     "tbfuneraria.telefone, " +
			     "tbfuneraria.endereco, " +
			     "tbfuneraria.cidade, " +
			     "tbfuneraria.urlfoto as logofuneraria " +
			     "from tbfuneraria " +
			     "where tbfuneraria.idfuneraria = " + Long.parseLong(idfuneraria.trim()));
		
		// Every getString below reads this first row, so the id must match an existing row.
		c.moveToFirst();
		
		TextView nome = (TextView) findViewById(R.id.fmFuneraria_lbnome);
		TextView telefone = (TextView) findViewById(R.id.fmFuneraria_lbtelefone);
		TextView endereco = (TextView) findViewById(R.id.fmFuneraria_lbendereco);
		TextView cidade = (TextView) findViewById(R.id.fmFuneraria_lbcidade);
		WebView wvfuneraria = (WebView) findViewById(R.id.fmFuneraria_wv); 
		wvfuneraria.getSettings().setBuiltInZoomControls(false);
		wvfuneraria.loadUrl(db.getURL() + "getfuneraria.php?id="+idfuneraria);

		nome.setText(c.getString(c.getColumnIndex("nomefuneraria")));
		telefone.setText(c.getString(c.getColumnIndex("telefone")));
		endereco.setText(c.getString(c.getColumnIndex("endereco")));
		cidade.setText(c.getString(c.getColumnIndex("cidade")));
		
		this.telefone = c.getString(c.getColumnIndex("telefone"));
		// Built as "address - city" and later used as the map search text.
		this.endereco = c.getString(c.getColumnIndex("endereco")) + " - " + c.getString(c.getColumnIndex("cidade"));
		
		final ImageView imagem = (ImageView) findViewById(R.id.fmFuneraria_imagem);
		urlthumb = db.getURL() + "empresas/" + c.getString(c.getColumnIndex("logofuneraria"));
		// Created on the main thread, so the posted Runnable runs there, where views may be
		// changed.
		final Handler handler = new Handler();
		Thread t = new Thread() {
			public void run() {
				Bitmap imgAux = null;
				HttpURLConnection conexao = null;
		        try
		        {
		                URL urlAux = new URL(urlthumb);
		                conexao = (HttpURLConnection) urlAux.openConnection();
		                InputStream inputStream = conexao.getInputStream();
		                // decodeStream gives null for data it cannot decode, and an IOException
		                // also leaves imgAux null, so a failed download posts null and leaves the
		                // image empty.
		                imgAux = BitmapFactory.decodeStream(inputStream);
		                inputStream.close();
		        }catch(IOException ex){
		                // falha no download: a imagem fica vazia
		        	}finally{
		        		if (conexao != null) conexao.disconnect();
		        	}
		        final Bitmap imgAux1 = imgAux;
		        handler.post(new Runnable() {
		            public void run() {
		                imagem.setImageBitmap(imgAux1);
		            }
		        });

			}
		};
		t.start();		
		
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgpadrao));
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(c.getString(c.getColumnIndex("nomefuneraria")));
        ab.setSubtitle(c.getString(c.getColumnIndex("cidade")));
        // Closed only after the action bar title and subtitle have been read from it.
        c.close();
        
	}

	/**
	 * Returns true for every item, so the selection counts as handled even for ids not listed
	 * here.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
	        case R.id.it_menufuneraria_comochegar:
	        	Comochegar();
	        	break;
	        case R.id.it_menufuneraria_ligar:			
	           Telefonar();
	            break;
	    }
	    return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menufuneraria, menu);
		return true;
	}
    private void Telefonar(){ 
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Uri uri = Uri.parse("tel:" + telefone);
    	startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }
    private void Comochegar(){
    	// geo:0,0?q= asks the map app to search for the address text. With setPackage only that
    	// one package can take the intent, and if it is not installed startActivity throws
    	// ActivityNotFoundException.
    	Uri uri = Uri.parse("geo:0,0?q=" + endereco);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	intent.setPackage("com.google.android.apps.maps");
    	startActivity(intent);
    }
}
