/*
 * Handles two notification action broadcasts. ACTION_IGNORE may ask the state server, on a
 * background thread, to drop the link between two player ids, and then cancels notifications 1 and
 * 2. ACTION_LEAVE only raises a static flag on AppActivity and cancels notification 3. The server
 * address is re-read from the baseConfig.json asset on every removal request.
 */
package com.torralia.celeb;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.torralia.celeb.ACTION_IGNORE")) {
            // Both extras must be present for the server call. Without them, the notifications are
            // still cancelled.
            if(intent.hasExtra("param4") && intent.hasExtra("param5")) {
                String pid = intent.getExtras().getString("param4");
                String senderPID = intent.getExtras().getString("param5");
                removeGamePartner(pid,senderPID,context);
            }
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            m.cancel(1);
            m.cancel(2);
        }
        if (action.equalsIgnoreCase("com.torralia.celeb.ACTION_LEAVE")) {
            leaveGame();
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            m.cancel(3);
        }
    }

    /**
     * Written by removeGamePartner and read by its worker thread when building the request URL.
     */
    public static String BINGO_STATE_SERVER_ADDRESS;

    public void leaveGame()
    {
        // Only sets a static flag on AppActivity; this class does nothing else to leave the game.
        AppActivity.user_leave_game = true;
        Log.e("Setting leave game to true", " " + AppActivity.user_leave_game);
    }

    public void removeGamePartner(String pid,String senderPID,Context context)
    {
        try {
            // The whole asset is read with a single read call, using a buffer sized by
            // available().
            InputStream is = context.getResources().getAssets().open("baseConfig.json");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");

            JSONObject obj = new JSONObject(json);
            // If reading or parsing fails, the field keeps its previous value, which is null on
            // first use, and the request below is still attempted with it.
            BINGO_STATE_SERVER_ADDRESS = obj.getString("state_server_address");

        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The network call runs on its own thread because onReceive runs on the main thread, where
        // Android forbids network access.
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpResponse response;
                        HttpPost removeRequest = new HttpPost(BINGO_STATE_SERVER_ADDRESS + "/user/social");
                        DefaultHttpClient client = new DefaultHttpClient();
                        try {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                            // The form sends pid, friend_pid and the action code as URL-encoded
                            // fields.
                            nameValuePairs.add(new BasicNameValuePair("pid", pid));
                            nameValuePairs.add(new BasicNameValuePair("friend_pid", senderPID));
                            nameValuePairs.add(new BasicNameValuePair("action", "5"));

                            removeRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            response = client.execute(removeRequest);
                            // Only the status code is checked; the response body is not used.
                            if (response.getStatusLine().getStatusCode() == 200) {
                                response.getEntity();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an I/O error the request is aborted. The finally block then shuts
                            // down this thread's client, so each call uses a fresh client.
                            removeRequest.abort();
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                    }
                });
        t.start();
    }
}
