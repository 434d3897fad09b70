/*
 * Activity that shows a pick list and returns the chosen entry. The caller passes TIPOLISTA ("UF"
 * or "CIDADE") and a DADOS text. montagridNomeValor splits DADOS into NomeValor items with Funcoes
 * and shows them through NomeValorAdapter. A tap sends back NOME and VALOR with RESULT_OK, while
 * the home button finishes without setting a result.
 */
package br.com.lanvirel.solitate.lista;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.lanvirel.solitate.R;
import br.com.lanvirel.solitate.classes.NomeValor;
import br.com.lanvirel.solitate.util.Funcoes;

import java.util.ArrayList;

public class Listagenerica extends Activity {
	String TIPOLISTA ="";
	private ActionBar ab;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_listagenerica);
	    ab = getActionBar();	
	    
	    ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgpadrao));
		ab.setDisplayShowHomeEnabled(false);
		String dados="";
	    

	    Intent thisscreen = getIntent();
        if (thisscreen != null) {
        	Bundle extras = thisscreen.getExtras();
            if (extras != null) {
            	// Without extras, TIPOLISTA stays "" and neither branch below runs, leaving an
            	// empty list.
            	TIPOLISTA =  extras.getString("TIPOLISTA");
            }

		    // Both supported types fill the list the same way and differ only in the title; any
		    // other value leaves the default title and no rows.
		    if (TIPOLISTA.equals("UF")){
		    	ab.setTitle("Selecione o estado");
		    	dados  = extras.getString("DADOS");
		    	montagridNomeValor(dados);
		    	}
		    if (TIPOLISTA.equals("CIDADE")){
		    	ab.setTitle("Selecione a cidade");
		    	dados  = extras.getString("DADOS");
		    	montagridNomeValor(dados);
		    	}
		   
        }
    }
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
    	}
 
    	// Returns true for every menu item, so all of them count as handled.
    	return true;
    	}


	private void montagridNomeValor(String dados)
    {
    	final ArrayList<NomeValor> itens = new ArrayList<NomeValor>();	
    	
    	// Each pass reads the first "registro" block and then removes it from dados. The loop ends
    	// only because removedados shortens the text down to empty.
    	while (dados.length() > 0){
    		String registro = Funcoes.obtemdados("registro", dados);
    		dados = Funcoes.removedados("registro", dados);
    		// The "nome" field is the displayed name, and "id" becomes the value returned to the
    		// caller.
    		itens.add(new NomeValor(Funcoes.obtemdados("nome", registro), Funcoes.obtemdados("id", registro)));    		
    	}

    	ListView listview;
    	NomeValorAdapter adapter;
    	listview =(ListView)findViewById(R.id.fmListaGenerica_ListView1);
  
        
		adapter = new NomeValorAdapter(this, itens);
    	listview.setAdapter(adapter);
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
              	// itens is in the same order as the adapter rows, so the position picks the tapped
              	// entry.
              	retornaconsulta(itens.get(position));
				return;
        	}
        });

   }
	
   private void retornaconsulta(NomeValor item ){
	 
	 Intent i = new Intent();
	 i.putExtra("NOME", item.getName());
     i.putExtra("VALOR",item.getValue());
     // The caller reads NOME and VALOR from the result Intent once this activity finishes.
     setResult(RESULT_OK, i);
     finish();
   }	
	
    
}
