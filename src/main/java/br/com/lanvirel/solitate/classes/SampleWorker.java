/*
 * WorkManager job that reads the configured city id, looks up the stored idfalecido for that city
 * in tbcidadefalecido, and starts Threadgetpessoa with both values. doWork returns success as soon
 * as the thread has started, so the result does not reflect what the thread later does.
 */
package br.com.lanvirel.solitate.classes;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.lanvirel.solitate.db.DB;
import br.com.lanvirel.solitate.threads.Threadgetpessoa;

public class SampleWorker extends Worker {

    public SampleWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }
    @NonNull
    @Override
    public Result doWork() {
        getInputData().getString("name");

          DB db = new DB(getApplicationContext());
          // Integer.parseInt throws NumberFormatException when the idcidade setting is null or not
          // numeric.
          int idcidade = Integer.parseInt(db.getConfig("idcidade"));
          
          // last known deceased id for the configured city, 0 if none
          Cursor c = db.abreRAWSQL("select idfalecido from tbcidadefalecido where idcidade = "+idcidade+"");
          int idfalecido = 0;
          // With no row for the city the id stays 0; with several rows only the first is read.
          if(c.getCount()>0){
	          c.moveToFirst();
	          idfalecido = Integer.parseInt(c.getString(c.getColumnIndex("idfalecido")));
          }
          // Cursor and database are closed before the thread starts, so the thread gets only the
          // two ids.
          c.close();
          db.Fechar();
          Threadgetpessoa th = new Threadgetpessoa(getApplicationContext(),null,idfalecido,idcidade,true);
          th.start();
          return Result.success();
        
    }
}
