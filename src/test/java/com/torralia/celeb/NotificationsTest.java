/*
 * Robolectric tests for the game's notifications: local ones scheduled through AppActivity and
 * fired by AlarmManager, and push ones handed straight to MyFirebaseMessagingService. Each test
 * starts with the app paused, so it counts as in the background. It then reads what was posted
 * from the shadow NotificationManager, what was recorded from the Cocos2dx preferences, and what
 * was reported from GameServer's kept requests. A local notification is posted under the number
 * passed as its type, and a push one under 100 plus its type. The last two tests send the ignore
 * and leave broadcasts and check which notifications each one cancels.
 */
package com.torralia.celeb;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the app itself reads and writes; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", 0);
    /**
     * Robolectric shadows record what is posted and scheduled, so the tests read them instead of a
     * real system.
     */
    private final ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private ActivityController<AppActivity> game;

    @Before
    public void launchInBackground() throws Exception {
        // The activity is paused at once, so each test begins with the app in the background;
        // notificationBranches shows that a resumed app posts nothing.
        game = StartApp.launch(null, new PlayBillingService()).pause();
        // Dropping the services started during launch leaves fireNextAlarm's getNextStartedService
        // with only the one that the alarm's receiver starts.
        shadowOf(app).clearStartedServices();
        // This static flag is set by leaveSetsFlagAndClearsThree, so it is reset here before every
        // test.
        AppActivity.user_leave_game = false;
    }

    /** Fires the next alarm; its receiver asks for the service, which runs as Android would run it. */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper delivers the alarm's broadcast, so its receiver has already asked
        // for the service before that service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(LocalNotificationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * Keys and values alternate, so an odd count throws; the notification is read back under id
     * 100 plus type (type "3" gives 103), or null when nothing was posted.
     */
    private Notification push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("fcm", data));
        return shown.getNotification(100 + Integer.parseInt(data.get("type")));
    }

    @Test
    public void localNotificationShowsOnceRecordedAndCounted() throws Exception {
        prefs.edit().putString("pid", "p7").commit();
        AppActivity.scheduleLocalNotification("Come back", "Play now", 4, "1.0.40", "bonus", 60);
        fireNextAlarm();
        // The same id is scheduled and fired a second time, and the check on "4" below shows it is
        // not recorded twice.
        AppActivity.scheduleLocalNotification("Come back", "Play now", 4, "1.0.40", "bonus", 60);
        fireNextAlarm();

        Notification notification = shown.getNotification(4);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals("4", prefs.getString("mf:cr:notif_ids", ""));
        // await polls for up to five seconds, because the stats request may reach GameServer after
        // the notification is already posted.
        assertNotNull(GameServer.await("POST /stats counter=local_notif_display&value=1&kingdom=type_4"
                + "&phylum=1.0.40&class=&family=&genus=p7"));
    }

    @Test
    public void pushNotificationShowsRecordedAndCounted() throws Exception {
        // An id that is already recorded shows that each new id is appended after a comma.
        prefs.edit().putString("mf:cr:notif_ids", "4").commit();
        Notification notification = push("type", "3", "title", "Gift", "body", "A gift waits", "param1", "s1", "cta", "go");

        assertEquals("A gift waits", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("4,103", prefs.getString("mf:cr:notif_ids", ""));
        assertNotNull(GameServer.await("POST /stats counter=push_notif_display&value=1&kingdom=type_3"
                + "&phylum=s1&class=&family=&genus=go"));
    }

    @Test
    public void notificationBranches() throws Exception {
        assertEquals(Notification.BigTextStyle.class.getName(), push("type", "5", "body", "Long text",
                "expandable", "true").extras.getString(Notification.EXTRA_TEMPLATE));
        // GameServer answers any GET with the app's icon, so this picture loads and lands in the
        // notification.
        Notification picture = push("type", "6", "title", "Look", "pic_url", GameServer.address + "/picture.png");
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(picture.extras.containsKey(Notification.EXTRA_PICTURE));
        // When the picture at pic_url cannot be fetched, nothing is posted at all.
        assertNull(push("type", "7", "pic_url", "http://x"));

        // With the game in the foreground, neither a push nor a local notification is posted.
        game.resume();
        assertNull(push("type", "8", "title", "Hi"));
        AppActivity.scheduleLocalNotification("Hi", "Play", 9, "1", "", 1);
        fireNextAlarm();
        assertNull(shown.getNotification(9));

        game.pause();
        // With this experiment value at 2 and no active network, the alarm is not shown but is
        // queued again.
        prefs.edit().putInt("mf:t:experiment_celeb_localnotif_networkcheck", 2).commit();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppActivity.scheduleLocalNotification("Hi", "Play", 9, "1", "", 1);
        // This time is taken before firing, so the difference below is just over 300000 ms, and
        // integer division drops the extra: 300004 / 1000 = 300.
        long fired = System.currentTimeMillis();
        fireNextAlarm();
        assertNull(shown.getNotification(9));
        ShadowAlarmManager.ScheduledAlarm requeued = alarms.peekNextScheduledAlarm();
        assertEquals(300, (requeued.triggerAtTime - fired) / 1000);
        assertEquals(9, shadowOf(requeued.operation).getSavedIntent().getIntExtra("type", 0));
    }

    @Test
    public void ignoreTellsStateServerAndClearsOneAndTwo() throws Exception {
        for (int id = 1; id <= 3; id++) {
            app.getSystemService(NotificationManager.class).notify(id, new Notification());
        }
        // param4 and param5 reach the server as pid and friend_pid.
        app.sendBroadcast(new Intent("com.torralia.celeb.ACTION_IGNORE").putExtra("param4", "p1").putExtra("param5", "p2"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(GameServer.await("POST /user/social pid=p1&friend_pid=p2&action=5"));
        // Only id 3 is left, so ignoring cancels ids 1 and 2.
        assertEquals(1, shown.size());
        assertNotNull(shown.getNotification(3));
    }

    @Test
    public void leaveSetsFlagAndClearsThree() {
        app.getSystemService(NotificationManager.class).notify(3, new Notification());
        app.sendBroadcast(new Intent("com.torralia.celeb.ACTION_LEAVE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppActivity.user_leave_game);
        // Leaving also cancels id 3, the only notification posted.
        assertEquals(0, shown.size());
    }
}
