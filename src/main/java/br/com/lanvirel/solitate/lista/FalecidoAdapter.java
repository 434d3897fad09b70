/*
 * List adapter that inflates one gridfalecido row for each Falecido in a list it shares with its
 * caller. It fills in the text, hides dates that are marked unknown, and wires taps to open
 * FalecidoActivity or FunerariaActivity. For each row it starts a thread that downloads the photo
 * and the funeral-home logo from urlpadrao. A Handler created in getView posts the bitmaps back to
 * the thread that built the row.
 */
package br.com.lanvirel.solitate.lista;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvirel.solitate.FalecidoActivity;
import br.com.lanvirel.solitate.FunerariaActivity;
import br.com.lanvirel.solitate.R;
import br.com.lanvirel.solitate.classes.Falecido;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FalecidoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Falecido> lista;
	private String urlpadrao = "";
	
	public FalecidoAdapter(Context context, ArrayList<Falecido> lista, String urlpadrao){	
		this.context = context;
		this.lista = lista;
		this.urlpadrao=urlpadrao;
	}
	
	

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Falecido item = lista.get(position);
		View itemView ;
		
		LayoutInflater minflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each getView call inflates a new row and starts a new
		// download thread.
		itemView =minflater.inflate(R.layout.gridfalecido, null);

		TextView lbNome = (TextView)itemView.findViewById(R.id.gridfalecido_lbnome);
		TextView lbApelido = (TextView)itemView.findViewById(R.id.gridfalecido_lbapelido);
		// The name, the nickname and the photo all open the deceased's details, while the logo
		// opens the funeral home.
		lbNome.setOnClickListener(new View.OnClickListener(){
		 
	    	public void onClick(View v){ 
	    	exibeFalecido(item.getIdfalecido());
	    	}
	    	});
		lbApelido.setOnClickListener(new View.OnClickListener(){
		 
	    	public void onClick(View v){ 
	    	exibeFalecido(item.getIdfalecido());
	    	}
	    	});
		
		final ImageView imagem =  (ImageView)itemView.findViewById(R.id.gridfalecido_imagem);
		final ImageView imagemlogo =  (ImageView)itemView.findViewById(R.id.gridfalecido_imagemlogo);
		imagem.setOnClickListener(new View.OnClickListener(){
		 
	    	public void onClick(View v){ 
	    	exibeFalecido(item.getIdfalecido());
	    	}
	    	});
		
		imagemlogo.setOnClickListener(new View.OnClickListener(){
		 
	    	public void onClick(View v){ 
	    	// The id is converted to text because the extras carry it as a String.
	    	exibeFuneraria(String.valueOf(item.getIdfuneraria()));
	    	}
	    	});
		
		
		
		lbNome.setText(item.getNome());
		
		// An empty nickname hides the label rather than showing a blank line.
		if (item.getApelido().length() > 0){
			lbApelido.setText(item.getApelido());
		}else{
			lbApelido.setVisibility(View.GONE);
		}
		
		//Nascimento
		if (item.getNascimento().equals("00/00/0000")){
			LinearLayout llnasc;
			// "00/00/0000" marks an unknown date, and the whole nascimento block is hidden rather
			// than showing zeros.
			llnasc = (LinearLayout)itemView.findViewById(R.id.gridfalecido_llNascimento);
			llnasc.setVisibility(View.GONE);
		}else{
			TextView lbnasc = (TextView)itemView.findViewById(R.id.gridfalecido_lbNascimento);	
			lbnasc.setText(item.getNascimento());
		}
		//Morte
		if (item.getMorte().equals("00/00/0000")){
			LinearLayout llmorte;
			// The same marker hides the death-date block.
			llmorte = (LinearLayout)itemView.findViewById(R.id.gridfalecido_llMorte);
			llmorte.setVisibility(View.GONE);
		}else{
			TextView lbmorte = (TextView)itemView.findViewById(R.id.gridfalecido_lbMorte);	
			lbmorte.setText(item.getMorte());
		}

		// A Handler created with no arguments is bound to the thread running getView, which for a
		// ListView is the main thread, so the posted Runnable may touch the views.
		final Handler handler = new Handler();
		
		
		
		Thread thread = new Thread(){
			@Override
			public void run(){
				Bitmap imgFoto=null;
				Bitmap imgLogo=null;
				HttpURLConnection connection=null;
				// An empty file name skips the request. Otherwise the address is urlpadrao plus
				// "fotos/" plus the name; for example, a base ending in "/" and "a.jpg" gives
				// ".../fotos/a.jpg".
				if (item.getUrlfoto().length()>0){
					try{
						connection=(HttpURLConnection) new URL(urlpadrao + "fotos/" + item.getUrlfoto()).openConnection();
						InputStream inputStream=connection.getInputStream();
						imgFoto=BitmapFactory.decodeStream(inputStream);
						inputStream.close();
					}catch(IOException ioe){
						// A null bitmap, from IOException or from data decodeStream cannot read,
						// leaves the image set by the layout.
						imgFoto=null;
					}finally{
						if (connection != null) connection.disconnect();
					}
				}
				// The connection variable is reused here; the previous finally already
				// disconnected the first one.
				if (item.getUrllogofuneraria().length()>0){
					try{
						connection=(HttpURLConnection) new URL(urlpadrao + "empresas/" + item.getUrllogofuneraria()).openConnection();
						InputStream inputStream=connection.getInputStream();
						imgLogo=BitmapFactory.decodeStream(inputStream);
						inputStream.close();
					}catch(IOException ioe){
						imgLogo=null;
					}finally{
						if (connection != null) connection.disconnect();
					}
				}
				final Bitmap imgFotoAux = imgFoto;
				final Bitmap imgLogoAux = imgLogo;
				// Both results are posted together once both downloads finish, and each is applied
				// only when it is not null.
				handler.post(new Runnable(){
					public void run(){
						if (imgFotoAux != null ){ 
							imagem.setImageBitmap(imgFotoAux);
						}
						if (imgLogoAux != null ){ 
							imagemlogo.setImageBitmap(imgLogoAux);
						}
					}
				});
			}
		};
		thread.start();
		
		return itemView;
	}
	
	/**
	 * ORIGEM tells FalecidoActivity that it was opened from this list.
	 */
	private void 	exibeFalecido(String id){
		Intent intent = new Intent(context, FalecidoActivity.class);
	    Bundle extras = new Bundle();
	    extras.putString("ID", id);
	    extras.putString("ORIGEM", "FALECIDOADAPTER");
	    intent.putExtras(extras);
	    	
	    context.startActivity(intent);
	}

	/**
	 * The funeral-home id travels under the IDFUNERARIA key.
	 */
	private void 	exibeFuneraria(String id){
		Intent intent = new Intent(context, FunerariaActivity.class);
	    Bundle extras = new Bundle();
	    extras.putString("IDFUNERARIA", id);
	    intent.putExtras(extras);
	    	
	    context.startActivity(intent);
	}
	
	
}
