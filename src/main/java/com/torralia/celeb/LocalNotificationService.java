/*
 * Runs as a started, non-bindable service that turns an intent's extras into a local notification.
 * Each start takes one of two branches. If a stored experiment flag is 2 and the network state is
 * "not_connected", it requeues the same extras to LocalNotificationReceiver through AlarmManager.
 * Otherwise it builds the notification, logs a stats event, and posts it only while the app is
 * absent or in the background, also recording the type under mf:cr:notif_ids in the
 * "Cocos2dxPrefsFile" preferences. Every start ends with stopSelf.
 */
package com.torralia.celeb;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends Service {

	private NotificationManager mManager;
	/**
	 * Static, and rebuilt on each start that displays a notification.
	 */
	private static NotificationCompat.Builder builder;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e("Quelm", "LocalNotificationService onCreate");
		super.onCreate();
	}

	/**
	 * Reads the extras title, action, type, version and info. type is both the stats label suffix
	 * and the notification id, so a later notification of the same type replaces an earlier one
	 * that is still shown.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("Quelm", "Service on start");
		if (intent != null) {
			Log.e("Quelm", "Service on start 1");
			Bundle b = intent.getExtras();
			String network = NetworkUtil.getConnectivityState(getApplicationContext());
			Context currContext = this.getApplicationContext();
			int experiment_check = 0;
			if(currContext != null) {
				SharedPreferences preferences = this.getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
				// Defaults to 0 when the key has never been set, which always leads to the display
				// branch.
				experiment_check = preferences.getInt("mf:t:experiment_celeb_localnotif_networkcheck", 0);
			}
			if (experiment_check == 2 && (network == "not_connected")) {
				Log.e("Tavrin", "notif queue notif for 60 secs");
				// Delay is 5*60 = 300 seconds from now.
				queueNotif(b, 5*60);
			}
			else {
				Log.e("Tavrin", "notif queue displaying notif");
				String title = b.getString("title");
				String action = b.getString("action");
				Log.e("Quelm", "Service on start 2");
				super.onStart(intent, startId);
				Log.e("Quelm", "Service on start 3");
				mManager = (NotificationManager) this.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
				Intent intent1 = new Intent(this.getApplicationContext(), AppActivity.class); // <-- sets the activity to open when notification is clicked.
				JSONObject paramList = new JSONObject();
				int type = 0;
				try {
					paramList.put("notifType","local");
					type = b.getInt("type");
					paramList.put("version", b.getString("version"));
					paramList.put("type", type);
					paramList.put("info", b.getString("info"));
					Log.e("Quelm", "Service on start 4");
					String pid = "";
					if(currContext != null) {
						SharedPreferences preferences = this.getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
						pid = preferences.getString("pid","");
					}
					Log.e("Tavrin", "local notif inside pid : "+ pid);
					// The label is "type_" plus the type number (type 3 gives "type_3"), sent with
					// the stored pid, or "" when none is stored.
					StatsInterface.statsCountBackground("local_notif_display",1,"type_" + type, b.getString("version"),"","", pid, this.getApplicationContext());
				} catch (JSONException e) {
					Log.e("Quelm", "Service on start 5");
					e.printStackTrace();
				}

				// The JSON text becomes the intent's data URI, carrying notifType, version, type
				// and info to AppActivity when the notification is opened.
				intent1.setData(Uri.parse(paramList.toString()));

				Log.e("Quelm", "Service on start 6");
				// make sure you don't get multiple instances of a
				// the main app activity running.
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Log.e("Quelm", "Service on start 7");
				PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent1,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Log.e("Quelm", "Service on start 8");
				builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(title)
						.setContentText(action) // <-- when you tap the
						// notification, the app
						// will open.
						.setContentIntent(pendingNotificationIntent);
				Notification n = builder.setAutoCancel(true).build();
				n.defaults |= Notification.DEFAULT_SOUND;
				n.flags |= Notification.FLAG_AUTO_CANCEL;


				AppActivity app = AppActivity.getInstance();

				// While the app is in the foreground nothing is posted or recorded; the display is
				// only counted in stats.
				if (app == null || (app != null && !AppActivity.is_app_on_foreground)) {
					Log.e("Quelm", "Service on start 9");
					//add to preferences variable that mf:cr:notif_ids contains the current notif id
					if(currContext!= null)
					{
						SharedPreferences settings = currContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						String memString = settings.getString("mf:cr:notif_ids","");
						// For example, stored "3,5" and type 7 give "3,5,7"; type 5 leaves "3,5"
						// when ifNotifIdAlreadyPresent reports it present.
						if(memString.isEmpty()) {
							memString = Integer.toString(type);
						}
						else{
							if(!AppActivity.ifNotifIdAlreadyPresent(memString, Integer.toString(type))) {
								memString = memString + "," + Integer.toString(type);
							}
						}
						Log.i("Dorvek", "Adding notifId to memory: "+Integer.toString(type));
						editor.putString("mf:cr:notif_ids", memString);
						// commit writes synchronously, so the id is stored before the notification
						// is posted.
						editor.commit();
					}
					mManager.notify(type, n);
				}
			}
		}
		// Reached on every path, including the requeue, so each start ends by stopping the
		// service.
		stopSelf(startId);
	}

	// schedules a broadcast that delivers the notification again after the given delay
	public void queueNotif(Bundle pushData, int seconds_from_now) {
		Log.e("Tavrin", "queueLocalNotif");
		Intent myIntent = new Intent(this, LocalNotificationReceiver.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		myIntent.putExtras(pushData);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 1 with FLAG_CANCEL_CURRENT cancels a matching earlier pending broadcast, so
		// only the newest queued copy fires.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP wakes the device at the trigger time; for example, 300 seconds adds 300000 ms
		// to the current wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + seconds_from_now*1000, pendingIntent);
	}

	@Override
	public void onDestroy() {
		Log.e("LocalNotif", "Alarm Services Destroyed");
		super.onDestroy();
	}

}
