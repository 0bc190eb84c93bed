package com.torralia.celeb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reached by a local notification's alarm; starts LocalNotificationService with the alarm's extras.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, LocalNotificationService.class);
        // Passes every extra set by scheduleLocalNotification (title, action, type, version, info)
        // on to the service.
        service.putExtras(intent);
        context.startService(service);
    }
}
