/*
 * Posts a status-bar notification with a title, a text, a small icon and the app's launcher
 * picture as large icon; tapping it starts the activity in the given intent. Callers choose the
 * notification id, so posting twice with the same id replaces the earlier one. On devices below
 * Honeycomb nothing is posted.
 */
package br.com.lanvirel.solitate.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import br.com.lanvirel.solitate.R;

public class NotificationHelper {

	public static final int NOTIFICATION_ID = 1001;

	@SuppressWarnings("deprecation")
	public static void createSimpleNotification(Context context, String titulo, String tipo, String msg, int idImagem, int idNotificacao, Intent notificationIntent) {
		// Request code 0 and flags 0 mean the system reuses an existing matching PendingIntent, so
		// an equal intent keeps its first extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(titulo);
            builder.setContentText(msg);
            builder.setSmallIcon(idImagem);
            // The large icon is always the launcher drawable, whatever idImagem is given.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launch));
            builder.setContentIntent(contentIntent);
            // From API 26 a notification is shown only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId("solitate01");
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(idNotificacao, builder.build());
        }

	}

	
}
