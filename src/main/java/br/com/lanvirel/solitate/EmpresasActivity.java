/*
 * Lists the funeral homes of the city stored in config. onCreate reads the base URL and city id
 * from DB, shows the city name as the action bar subtitle, then calls preenchegrid. preenchegrid
 * queries tbfuneraria on the main thread, builds Funeraria objects and hands them to a
 * FunerariaAdapter. Tapping a row opens FunerariaActivity with that home's id. The progress layout
 * is shown first and is swapped for the list only when rows exist.
 */
package br.com.lanvirel.solitate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.lanvirel.solitate.classes.Funeraria;
import br.com.lanvirel.solitate.db.DB;
import br.com.lanvirel.solitate.lista.FunerariaAdapter;

import java.util.ArrayList;

public class EmpresasActivity extends Activity{
    private DB db;
    private ActionBar ab;
    /**
     * Base URL from DB.getURL; it is only passed on to the adapter.
     */
    private String URLPADRAO;
    private String IDCIDADE;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DB(this);
        ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgpadrao));
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle("Empresas");
        setContentView(R.layout.activity_empresas);
        URLPADRAO=db.getURL();
        // Placed into the SQL text in preenchegrid without quotes, so it must hold a numeric id.
        IDCIDADE=db.getConfig("idcidade");
        ab.setSubtitle(db.getConfig("nomecidade"));
        preenchegrid();
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return true;
        }
    }
    private void preenchegrid() {
        Cursor crs;
        LinearLayout llprogresso;
        ListView lista;
        llprogresso = (LinearLayout) findViewById(R.id.fmEmpresas_llprogresso);
        lista = (ListView) findViewById(R.id.fmEmpresas_ListView1);
        llprogresso.setVisibility(LinearLayout.VISIBLE);
        lista.setVisibility(LinearLayout.GONE);
        final ArrayList<Funeraria> itens = new ArrayList<Funeraria>();
        // For idcidade "7" this gives "select tbfuneraria.* from tbfuneraria where idcidade = 7
        // order by nomefuneraria", so the rows arrive sorted by name.
        String SQL="select tbfuneraria.* from tbfuneraria where idcidade = "+IDCIDADE+" order by nomefuneraria";
        crs = db.abreRAWSQL(SQL);

        // moveToFirst before the do-while makes the first pass read row one; moveToNext returns
        // false after the last row, which ends the loop.
        if(crs.getCount()>0){
            crs.moveToFirst();
            do {
                itens.add(new Funeraria(crs.getInt(crs.getColumnIndex("idfuneraria")),crs.getString(crs.getColumnIndex("nomefuneraria")),
                        crs.getString(crs.getColumnIndex("telefone")),
                        crs.getString(crs.getColumnIndex("endereco")),
                        crs.getString(crs.getColumnIndex("urlfoto"))));

            } while (crs.moveToNext());


        }

        // With no rows the adapter is never set, the list stays GONE and the progress layout stays
        // visible.
        if(crs.getCount()>0) {
            lista.setAdapter(new FunerariaAdapter(this, itens,URLPADRAO));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes itens directly; this works because the adapter was given
                    // this same list in the same order.
                    exibeFuneraria(itens.get(i).getIdfuneraria());
                }
            });
            lista.setVisibility(ListView.VISIBLE);
            llprogresso.setVisibility(LinearLayout.GONE);
        }
        crs.close();

    }
    private void exibeFuneraria(int idfuneraria) {
        Intent act;
        act = new Intent(this, FunerariaActivity.class);
        Bundle params = new Bundle();
        // The id is sent as a string under the key "IDFUNERARIA".
        params.putString("IDFUNERARIA",String.valueOf(idfuneraria));
        act.putExtras(params);
        startActivity(act);
    }
}
