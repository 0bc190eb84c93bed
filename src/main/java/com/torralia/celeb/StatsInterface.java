/*
 * Sends one stat counter to a stats server without blocking the caller. The caller's thread reads
 * the server address from the baseConfig.json asset; if that read fails, the stat is dropped and a
 * log line is written. A new thread then posts the counter, its value and five category names as a
 * URL-encoded form. Errors on that thread are only logged, and the response is never read.
 */
package com.torralia.celeb;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts a stat while the game itself may not run: the fields go as a form, on a new thread, to the
 * stats server that baseConfig.json names.
 */
public class StatsInterface {
    private static final String TAG = "StatsInterface";

    public static void statsCountBackground(String counter, int value, String kingdom, String phylum,
                                            String classfield, String family, String genus, Context context) {
        // Final so the anonymous Runnable below can capture it.
        final String address;
        try {
            InputStream is = context.getAssets().open("baseConfig.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            address = new JSONObject(new String(buffer, "UTF-8")).getString("stats_server_address");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "statsCountBackground -> no stats server address " + e);
            return;
        }
        final List<NameValuePair> fields = new ArrayList<>();
        fields.add(new BasicNameValuePair("counter", counter));
        fields.add(new BasicNameValuePair("value", Integer.toString(value)));
        fields.add(new BasicNameValuePair("kingdom", kingdom));
        fields.add(new BasicNameValuePair("phylum", phylum));
        // Sent under the form name class, which is a Java keyword and so cannot be used as the
        // parameter name.
        fields.add(new BasicNameValuePair("class", classfield));
        fields.add(new BasicNameValuePair("family", family));
        fields.add(new BasicNameValuePair("genus", genus));
        // The post runs on its own thread because Android does not allow network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost statsRequest = new HttpPost(address);
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    statsRequest.setEntity(new UrlEncodedFormEntity(fields));
                    client.execute(statsRequest);
                } catch (IOException e) {
                    Log.e(TAG, "statsCountBackground -> " + e);
                    statsRequest.abort();
                } finally {
                    // Runs in finally so the client's connections are released whether the post
                    // succeeded or failed.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
