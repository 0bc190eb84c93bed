/*
 * Turns incoming Firebase data messages into system notifications, but only while the app is not
 * in the foreground. The message's data map is wrapped in a JSONObject. Its title, body, optional
 * picture URL and "expandable" flag choose one of three notification styles. The whole payload,
 * with a few added keys, is packed into the launch intent's data URI so AppActivity receives it on
 * tap. Before posting, the notification id is added to a comma-separated list in shared
 * preferences and a display event is counted through StatsInterface.
 */
package com.torralia.celeb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These three are rebuilt or reassigned on every message. They are static, so the last
     * message's objects stay referenced between calls.
     */
    private static NotificationCompat.Builder builder;
    private static NotificationCompat.BigPictureStyle bigPictureBuilder;
    private static NotificationManager mManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that arrive while the app is in the foreground are dropped entirely: no
        // notification is posted, no id is stored and no stats are recorded.
        if (!AppActivity.isApponForeground() && remoteMessage != null) {
            boolean isBigPictureStyle = false;
            boolean isBigTextStyle = false;
            // The base id is offset by the numeric "type" field, so each type gets its own slot.
            // For example, type "3" gives id 103, and a later type-3 message replaces the earlier
            // one. A non-numeric type throws NumberFormatException, which the JSONException
            // handler below does not catch.
            int NOTIFID = 100;
            String title = "";
            String message = "";
            Log.e(TAG, "From: " + remoteMessage.getFrom());
            Log.e(TAG, "Data Content: " + remoteMessage.getData().toString());
            try {
                Map<String, String> data = remoteMessage.getData();
                JSONObject dataContent = new JSONObject(data);
                Log.i(TAG, "JSON_OBJECT " + dataContent.toString());
                String picUri = "";
                if (dataContent.has("type")) {
                    NOTIFID = NOTIFID + Integer.parseInt(dataContent.getString("type"));
                }
                if (dataContent.has("title")) {
                    title = dataContent.getString("title");
                }
                if (dataContent.has("body")) {
                    message = dataContent.getString("body");
                }
                // Nothing is shown, stored or counted when both title and body are empty or
                // absent.
                if (!title.equals("") || !message.equals("")) {
                    if (dataContent.has("pic_url")) {
                        isBigPictureStyle = true;
                        picUri = dataContent.getString("pic_url");
                        Log.i(TAG, "Notification with big style at " + picUri);
                    }
                    // Only the exact lowercase string "true" enables the big-text style.
                    if (dataContent.has("expandable") && dataContent.getString("expandable").equals("true")) {
                        isBigTextStyle = true;
                        Log.i(TAG, "Notification with big text");
                    }
                    // Below Jelly Bean both expanded styles are turned off, so the plain
                    // notification branch is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        isBigPictureStyle = false;
                        isBigTextStyle = false;
                    }

                    builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(title)
                            .setContentText(message);
                    // Create an Intent for the activity you want to start
                    Context context = getApplicationContext();
                    Intent appIntent = new Intent(context, AppActivity.class);

                    // The body is copied under "text" and the payload is marked as a push before
                    // it is serialised, so the activity sees the same keys whichever style was
                    // used.
                    dataContent.put("title", title);
                    dataContent.put("text", message);
                    dataContent.put("notifType", "push");
                    // The data URI is part of Intent matching, so different payloads still yield
                    // distinct PendingIntents despite the shared request code 5.
                    appIntent.setData(Uri.parse(dataContent.toString()));
                    mManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 5, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingNotificationIntent);

                    Notification notification;

                    if (isBigPictureStyle) {
                        bigPictureBuilder = new NotificationCompat.BigPictureStyle()
                                .setBigContentTitle(title)
                                .setSummaryText(message);
                        Log.d(TAG, "pic url " + picUri);
                        URL url;
                        // The picture is downloaded synchronously on this thread. If the URL is
                        // malformed or the download fails, the big-picture style is still applied,
                        // just without an image.
                        try {
                            url = new URL(picUri);
                            Bitmap bmp = null;
                            try (InputStream picture = (InputStream) url.getContent()) {
                                // decodeStream yields null for data that cannot be decoded, which
                                // also leaves the style without an image.
                                bmp = BitmapFactory.decodeStream(picture);
                                bigPictureBuilder.bigPicture(bmp);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // With auto-cancel set, the notification is removed when the user taps it.
                        notification = builder.setAutoCancel(true).setStyle(bigPictureBuilder).build();
                    } else if (isBigTextStyle) {
                        notification = builder.setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title)).build();
                    } else {
                        notification = builder.setAutoCancel(true).build();
                    }

                    String notif_ids;
                    SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Ids are kept as one comma-separated string. For example, a stored "101" plus
                    // new id 103 becomes "101,103". A repeat of 103 leaves the string unchanged,
                    // as decided by AppActivity.ifNotifIdAlreadyPresent.
                    notif_ids = settings.getString("mf:cr:notif_ids", "");
                    if (notif_ids.isEmpty()) {
                        notif_ids = Integer.toString(NOTIFID);
                    }
                    else {
                        if (!AppActivity.ifNotifIdAlreadyPresent(notif_ids, Integer.toString(NOTIFID))) {
                            notif_ids = notif_ids + "," + Integer.toString(NOTIFID);
                        }
                    }
                    Log.i(TAG, "Adding notifId to memory: " + Integer.toString(NOTIFID));
                    editor.putString("mf:cr:notif_ids", notif_ids);
                    // commit writes synchronously, so the id list is saved before the notification
                    // appears.
                    editor.commit();
                    String s1 = "";
                    if (dataContent.has("param1")) {
                        s1 = dataContent.getString("param1");
                    }
                    String s2 = "";
                    if (dataContent.has("param2")) {
                        s2 = dataContent.getString("param2");
                    }
                    String s3 = "";
                    if (dataContent.has("param3")) {
                        s3 = dataContent.getString("param3");
                    }
                    String cta = "";
                    if (dataContent.has("cta")) {
                        cta = dataContent.getString("cta");
                    }
                    // The stats label is "type_" plus the parsed type, for example "type_3", or
                    // "type_0" when the field is absent.
                    String type = "type_" + (dataContent.has("type") ? Integer.parseInt(dataContent.getString("type")) : 0);
                    // The display is counted before notify is called, so the count is recorded
                    // even if posting fails.
                    StatsInterface.statsCountBackground("push_notif_display", 1, type, s1, s2, s3, cta, context);

                    Log.e(TAG, "Notification Id: " + Integer.toString(NOTIFID));
                    // Posting with an id that is already showing replaces that notification
                    // instead of adding a new one.
                    mManager.notify(NOTIFID, notification);
                }
            } catch (JSONException e) {
                // A JSON error skips every remaining step, including storing the id and posting.
                e.printStackTrace();
            }
        }
    }
}
