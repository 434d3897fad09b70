/*
 * List adapter that shows the names of a NomeValor list, one gridsimples row each, with
 * alternating background colours. Listagenerica uses it for its pick lists and maps taps back to
 * the items by position.
 */
package br.com.lanvirel.solitate.lista;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.lanvirel.solitate.R;
import br.com.lanvirel.solitate.classes.NomeValor;

import java.util.ArrayList;

public class NomeValorAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NomeValor> lista;
	
	public NomeValorAdapter(Context context, ArrayList<NomeValor> lista){	
		this.context = context;
		this.lista = lista;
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
		NomeValor item = lista.get(position);
		View itemView ;
		
		LayoutInflater minflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so each call inflates a new row.
		itemView =minflater.inflate(R.layout.gridsimples, null);
		
		//Linhas alternadas com cores diferentes
		if (position % 2 == 1){
			// Odd positions are light grey, rgb 240,240,240, and even positions are white; for
			// example, position 3 gives 3 % 2 = 1, so it is grey, while 0 and 2 are white.
			itemView.setBackgroundColor(Color.rgb(240, 240, 240));
		}else{
			itemView.setBackgroundColor(Color.WHITE);
		}


		TextView lbTitulo = (TextView)itemView.findViewById(R.id.gridSimples_lbtitulo);
		
		lbTitulo.setText(item.getName());
		
		return itemView;
	}
	
	

}
