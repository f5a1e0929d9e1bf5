/*
 * Builds and posts status-bar notifications, and schedules or cancels them through AlarmManager.
 * scheduleNotification packs the text, title, ticker and id into a broadcast aimed back at this
 * receiver. When the alarm fires, onReceive unpacks those extras and passes them to
 * showNotification. The id links these paths: it is both the alarm's request code and the
 * notification's id, so scheduling, cancelling and replacing all act per id.
 */
package com.talrevex.cake5app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception here, such as a missing extras bundle, is swallowed and no notification is
		// shown.
		try {
			Bundle bu = intent.getExtras();
			String text = bu.getString("text");
			String title = bu.getString("title");
			String ticker = bu.getString("ticker");
			int id = bu.getInt("id");
			showNotification(context, id, title, text, ticker);
		} catch (Exception e) {
		}
	}

	public static void showNotification(Context context, int id, String title, String text, String ticker) {
		// Every notification shares request code 0, so tapping any of them opens Cake5App.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Cake5App.class), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new NotificationCompat.Builder(context).
				setContentTitle(title).setContentText(text).
				setContentIntent(contentIntent).setSmallIcon(R.drawable.icon).
				setTicker(ticker).build();
		// hide the notification after its selected
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.number = 1;
		NotificationManager notificationManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with an id that is already shown replaces that notification instead of
		// adding a new one.
		notificationManager.notify(id, noti);
	}
	
	public static void scheduleNotification(Context context, int id, String text, Calendar time) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("text", text);
		intent.putExtra("title", context.getString(R.string.app_name));
		intent.putExtra("ticker", context.getString(R.string.app_name) + ": " + text);
		intent.putExtra("id", id);
		// Using id as the request code gives each id its own alarm; scheduling the same id again
		// updates the extras and replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, 
				intent,PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
	}
	
	public static void cancelNotification(Context context, int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// This matches the scheduled alarm by class and request code alone, because extras are
		// ignored when PendingIntents are compared.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, 
				intent,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
