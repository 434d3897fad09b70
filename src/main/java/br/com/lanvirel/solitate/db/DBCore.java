/*
 * Defines the SQLite schema for DB through SQLiteOpenHelper, which Android calls when DB asks for
 * a writable database. onCreate builds the full current schema, including a tbconfig table seeded
 * with one row, so a fresh install never runs onUpgrade. onUpgrade brings older files forward by
 * adding the tbconfig columns introduced after version 1.
 */
package br.com.lanvirel.solitate.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.lanvirel.solitate.util.Util;

import java.util.UUID;

public class DBCore  extends SQLiteOpenHelper  {

private static final String NOME_BD = "softwareminassolitate.db";
/**
 * Raising this needs a matching oldVersion block in onUpgrade.
 */
static final int VERSAO_BD = 3;
    
    public DBCore(Context context) {
        // No CursorFactory is passed, so Android's default cursors are used.
        super(context, NOME_BD, null, VERSAO_BD);
    }

	public void onCreate(SQLiteDatabase db) {
	
    	Util.Gravalog("DBCore","Criando BD");
        
    	String comando;
    	
    	comando = "create table tbconfig (idconfig integer primary key,url text, guid text, nomeusuario text, jobativo text, tocaralarme text, idcidade int,idfalecido int,nomecidade text)";
    	Util.Gravalog("Criando tbconfig", comando);
			db.execSQL(comando);
			// The guid is a random UUID with its dashes removed, leaving 32 hex characters, made
			// once per install. nomeusuario and nomecidade stay null on fresh installs.
			db.execSQL("insert into tbconfig (idconfig, url, jobativo, tocaralarme, guid, idcidade,idfalecido) values (1, '', 'S', 'S', '" + UUID.randomUUID().toString().replaceAll("-", "") + "',0,0)" );
			    
        
    	
    	comando="CREATE TABLE tbfalecido (idfalecido integer NOT NULL, idcidade integer,idfuneraria integer,nome text, apelido text, nascimento text, morte text,causamorte text,velorio text, sepultamento text, pai text, mae text, urlfoto text,residiaem text,PRIMARY KEY (idfalecido))"; 
    	db.execSQL(comando);
    	// The primary key is idcidade alone, so each city can hold at most one idfalecido.
    	comando="CREATE TABLE tbcidadefalecido (idcidade integer not null,idfalecido integer NOT NULL, PRIMARY KEY (idcidade))"; 
    	db.execSQL(comando);
    	comando="CREATE TABLE tbfuneraria (idfuneraria integer not null,nomefuneraria text, idcidade integer,urlfoto text, telefone text, endereco text, cidade text, PRIMARY KEY (idfuneraria))"; 
    	db.execSQL(comando);
    	// Speeds up lookups of funeral homes by city.
    	db.execSQL("CREATE INDEX idxtbfuneraria_idcidade  ON tbfuneraria(idcidade)");

    	
    	    	
	}

	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String comando;
		Util.Gravalog("DBCore","Atualizando pra versão " + newVersion);
		// The version checks are separate ifs rather than else-ifs, so a version 1 file runs both
		// blocks in order. For example, oldVersion 1 with newVersion 3 adds tocaralarme and then
		// nomeusuario.
		if (oldVersion < 2)
		{
	    	// A failing step, for example a column that already exists, is logged and skipped, and
	    	// the later blocks still run.
	    	try 	
    	    {
				comando = "alter table tbconfig add tocaralarme text";
				db.execSQL(comando);
				comando = "update tbconfig set tocaralarme ='S'";
				db.execSQL(comando);	
			} 
    		catch (Exception e) 
			{
				Util.Gravalog("FALHA", "falha ao executar. Mensagem: " + e.getMessage());
			}
		}
		
		// Existing rows get '' here, whereas fresh installs leave nomeusuario null.
		if (oldVersion < 3)
		{
	    	try 	
    	    {
				comando = "alter table tbconfig add nomeusuario text";
				db.execSQL(comando);
				comando = "update tbconfig set nomeusuario =''";
				db.execSQL(comando);	
			} 
    		catch (Exception e) 
			{
				Util.Gravalog("FALHA", "falha ao executar. Mensagem: " + e.getMessage());
			}
		}

	
	}
    
  
   
}
