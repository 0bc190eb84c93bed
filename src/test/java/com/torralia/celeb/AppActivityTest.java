/*
 * Checks that a notification's JSON reaches the game at launch and on a new intent, that the
 * foreground flag follows pause and resume, and that notification ids match only whole list
 * entries.
 */
package com.torralia.celeb;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startHandsTappedNotificationToGameAndFollowsForeground() throws Exception {
        // The JSON travels as the intent's data URI, which is what sendNotificationData forwards.
        String json = "{\"notifType\":\"local\",\"type\":3}";
        ActivityController<AppActivity> app = StartApp.launch(
                new Intent(Intent.ACTION_MAIN).setData(Uri.parse(json)), new PlayBillingService());

        assertEquals("[nativeOnNotification(" + json + ")]", ShadowAppActivity.calls.toString());
        assertTrue(AppActivity.isApponForeground());
        app.pause();
        assertFalse(AppActivity.isApponForeground());
        app.resume();
        assertTrue(AppActivity.isApponForeground());
        app.newIntent(new Intent().setData(Uri.parse("{\"type\":4}")));
        // Index 1 because the call made at launch stays at index 0.
        assertEquals("nativeOnNotification({\"type\":4})", ShadowAppActivity.calls.get(1));
    }

    @Test
    public void notifIdMatchesWholeEntriesOnly() {
        assertTrue(AppActivity.ifNotifIdAlreadyPresent("103,105", "105"));
        assertTrue(AppActivity.ifNotifIdAlreadyPresent("3", "3"));
        // 10 is a prefix of 103 and 3 is a suffix of 103, but neither is a whole entry.
        assertFalse(AppActivity.ifNotifIdAlreadyPresent("103,105", "10"));
        assertFalse(AppActivity.ifNotifIdAlreadyPresent("103,105", "3"));
    }
}
