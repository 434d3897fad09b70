/*
 * Wraps one writable SQLite database opened through DBCore, with helpers to run statements, open
 * cursors and read or write columns of the single settings row in tbconfig. The constructor opens
 * the database, so every other method needs it to have run and Fechar not yet to have been called.
 * rodaSQL, abreRAWSQL and getConfig log through Util.Gravalog and swallow failures, so callers get
 * no exception, only a null cursor or an empty string. getURL builds on getConfig.
 */
package br.com.lanvirel.solitate.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.lanvirel.solitate.util.Util;

public class DB {
	private SQLiteDatabase db;
	private int versaobd=0;
	
    public DB(Context context) {
    	//Criará automaticamente o BD
        DBCore dbhelp = new DBCore(context);
        // GetVersaoBD reports this value, not the version read from the file.
        versaobd=DBCore.VERSAO_BD;
       // getWritableDatabase makes DBCore run onCreate when the file is missing or onUpgrade when
       // its version is older, before the handle is returned.
       db =  dbhelp.getWritableDatabase();
    }
    
    /**
     * Clears the three data tables but not tbconfig, so the settings and the generated guid
     * survive.
     */
    public void Limpar(){
    	db.execSQL("delete from tbfalecido");
    	db.execSQL("delete from tbfuneraria");
    	db.execSQL("delete from tbcidadefalecido");
    }
    
    
    public void Fechar(){
    	db.close();
    }
    
    /**
     * A failing statement is only logged, so the caller cannot tell whether it ran.
     */
    public void rodaSQL(String sql)
	{
    	Util.Gravalog("rodaSQL",sql);
    
    	try
    	{
    		db.execSQL(sql);
    	}
    	catch (Exception e)
    	{
    		Util.Gravalog("DB","impossível executar sql: " + sql +" - Motivo: " + e.getMessage()); 
    	}
	}
    
    /**
     * Failures are dropped silently, and the statement reaches the Android log after the attempt
     * whatever the outcome.
     */
    public void rodaSQLSemLog(String sql)
	{
    	
    
    	try
    	{
    		db.execSQL(sql);
    	}
    	catch (Exception e)
    	{
    		
    	}
    	Log.i("GRAVANDO LOG",sql);
	}
    
    
    public int GetVersaoBD()
	{
    	return this.versaobd;
    }
    
    
    /**
     * Returns null when rawQuery throws; on success the caller owns the cursor and must close it.
     */
    public Cursor  abreRAWSQL(String sql)
	{
    	Cursor cr=null;
    	Util.Gravalog("ABRERAW",sql);
    	
    	try
    	{
    		cr = db.rawQuery(sql, null);
    	}
    	catch (Exception e)
    	{
    		Util.Gravalog("DB","impossivel abrir sql: " + sql +" - Motivo: " + e.getMessage()); 
    	}
    	
		return cr;
	}

    public Cursor  abreSQL(String tabela,String[] campos, String where, String[] paramswhere, String groupBy, String having, String orderby)
   	{
       	Cursor cr=null;
       	
       	// Unlike abreRAWSQL, nothing is caught here, so query errors reach the caller.
       	cr = db.query(tabela, campos, where, paramswhere, groupBy, having, orderby);
   		return cr;
   	}

    //Lê o valor de um campo da configuração
    public String getConfig(String campo)
	{
    	String valor;
    	String valorpadrao = "";
    	
    	valor = "";
    	Cursor cursor = null;
    	Util.Gravalog("getConfig",campo);
    	try
    	{
    		// Reads the row with idconfig 1 that DBCore.onCreate inserts. An empty table, an
    		// unknown column (index -1) or a null value (toString on null) all throw here and end
    		// in the catch, leaving valor as "".
    		cursor = db.rawQuery("select * from tbconfig where idconfig=1", null);
    		cursor.moveToFirst();
    		valor =cursor.getString(cursor.getColumnIndex(campo)).toString();
    		Util.Gravalog("Valor",valor);
       	
    	}
    	catch(Exception e)
    	{
    		Util.Gravalog("DB","Falha ao ler valor de " + campo + " - Motivo: " + e.getMessage());
    		
    	}
    	finally
    	{
    		if (cursor != null) cursor.close();
    	}
    	if (valor == null)
    		valor = valorpadrao;
    	return valor;
    }
    
    public void setConfig(String campo, String valor)
	{
    	
    	String sql;
    	// No where clause, so every row of tbconfig is updated. campo is placed in the SQL text
    	// and must be an exact column name, while valor is bound as a parameter.
    	sql = "update tbconfig set "+ campo +  " = ?";
    	Util.Gravalog("SETCONFIG",sql);
    	db.execSQL(sql, new Object[]{valor});
    	
    }
    
    public String getURL(){
    	String url = getConfig("url");
    
    	// An empty url, as on a fresh install where onCreate stores '', or after a failed read,
    	// falls back to a built-in base address that ends with a slash.
    	if (url.length()==0) url = "http://server.example/solitate/";
    	return url;
    
    }

}
