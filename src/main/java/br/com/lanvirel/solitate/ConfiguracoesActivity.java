/*
 * Settings screen backed by the DB config store. onCreate reads the keys "jobativo", "tocaralarme"
 * and "nomeusuario" into two switches and a text field. The switch listeners write "S" or "N"
 * straight back to the store. The name is written only from onMenuItemSelected or onBackPressed,
 * so any other way of leaving the screen does not save it.
 */
package br.com.lanvirel.solitate;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import br.com.lanvirel.solitate.db.DB;

/**
 * Settings screen. Each switch saves its flag on every tap; the user name is saved when leaving,
 * through the action bar's up button or the back key.
 */
public class ConfiguracoesActivity  extends Activity{
    private ActionBar ab;
    private EditText ednome;
    private DB db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        ab = getActionBar();
        db = new DB(this);
        final Switch cbRecebeNotifica = (Switch)findViewById(R.id.fmConfig_swRecebeNotifica);
        // Only the exact value "S" turns the switch on; "N" or any other stored string shows it
        // off. equals is called on the returned value, so getConfig must not return null for this
        // key.
        if (db.getConfig("jobativo").equals("S")){
            cbRecebeNotifica.setChecked(true);
        }else{
            cbRecebeNotifica.setChecked(false);
        }
        cbRecebeNotifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when onClick runs, so isChecked gives the new
                // state and the stored flag matches what the user sees.
                if(cbRecebeNotifica.isChecked()){
                    db.setConfig("jobativo","S");
                }else{
                    db.setConfig("jobativo","N");
                }
            }
        });


        final Switch cbAlarmeNotifica = (Switch)findViewById(R.id.fmConfig_swAlarmeNotifica);


        if (db.getConfig("tocaralarme").equals("S")) {
            cbAlarmeNotifica.setChecked(true);
        }else{
            cbAlarmeNotifica.setChecked(false);
        }

        cbAlarmeNotifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cbAlarmeNotifica.isChecked()){
                    db.setConfig("tocaralarme","S");
                }else{
                    db.setConfig("tocaralarme","N");
                }
            }
        });


        ednome =(EditText)findViewById(R.id.fmConfig_ednome);
        // The stored name is shown as is, even if empty; FalecidoActivity treats a name that trims
        // to empty as not set.
        ednome.setText(db.getConfig("nomeusuario"));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgpadrao));
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle("Configurações");
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every item returns true and is reported as handled, but only the up button saves and
        // closes.
        switch (item.getItemId()) {
            case android.R.id.home:
                //salvar antes de sair
                db.setConfig("nomeusuario",ednome.getText().toString());
                finish();
                return true;
            default:
                return true;
        }
    }
    @Override
    public void onBackPressed() {
        // Saves the same way as the up button so that an edited name is kept. super.onBackPressed
        // is not called; finish closes the screen instead.
        db.setConfig("nomeusuario",ednome.getText().toString());
        finish();
    }
}
