/*
 * List adapter that inflates one gridfuneraria row for each Funeraria, showing the name, phone and
 * address. For each row it starts a thread that downloads the company logo from urlpadrao plus
 * "empresas/". A Handler posts the result back to the thread that built the row. Rows have no
 * click handlers here.
 */
package br.com.lanvirel.solitate.lista;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvirel.solitate.R;
import br.com.lanvirel.solitate.classes.Funeraria;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FunerariaAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Funeraria> lista;
	private String urlpadrao="";
	
	public FunerariaAdapter(Context context, ArrayList<Funeraria> lista, String urlpadrao){	
		this.context = context;
		this.lista = lista;
		this.urlpadrao = urlpadrao;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Funeraria item = lista.get(position);
		View itemView ;
		
		LayoutInflater minflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so every call inflates a fresh row and starts another download
		// thread.
		itemView =minflater.inflate(R.layout.gridfuneraria, null);

		TextView lbNome = (TextView)itemView.findViewById(R.id.gridfuneraria_lbnome);
		TextView lbTelefone = (TextView)itemView.findViewById(R.id.gridfuneraria_lbtelefone);
		TextView lbEndereco = (TextView)itemView.findViewById(R.id.gridfuneraria_lbendereco);
		final ImageView imagem =  (ImageView)itemView.findViewById(R.id.gridfuneraria_imagem);
		
		lbNome.setText(item.getNomefuneraria());
		lbTelefone.setText(item.getTelefone());
		lbEndereco.setText(item.getEndereco());
		
		
		// Created on the thread running getView, so Runnables posted to it run there and may
		// update the ImageView.
		final Handler handler = new Handler();
		
		
		
		
		Thread thread = new Thread(){
			@Override
			public void run(){
				Bitmap imglogoAux = null;		
				HttpURLConnection connection = null;
				try{
					// The download is attempted even when getUrllogo is empty, and any IOException
					// is ignored, leaving imglogoAux null.
					connection=(HttpURLConnection) new URL(urlpadrao + "empresas/" + item.getUrllogo()).openConnection();
					InputStream inputStream=connection.getInputStream();
					imglogoAux = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}catch(IOException ioe){
				}finally{
					// Disconnects whether the read succeeded or failed.
					if (connection != null) connection.disconnect();
				}

				final Bitmap imglogo=imglogoAux; 

				// The bitmap is applied unconditionally, including null after a failed download,
				// unlike FalecidoAdapter, which skips null results.
				handler.post(new Runnable(){
					public void run(){
						//Este é o lugar correto onde podem ser usadas as imagens que vc obteve
						imagem.setImageBitmap(imglogo);
					}
				});
				
			}
		};
		thread.start();
		
		return itemView;
	}
	
	

}
