// The start: the host's part and no more. It starts the game's server stand-in, installs Google
// Play's billing stand-in for bindService, launches AppActivity through create, start and resume,
// idles the main looper until billing setup and the inventory query are done, and prints the log
// and what the game received. Run it with: mvn -q test -Dtest=StartApp
package com.torralia.celeb;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static ActivityController<AppActivity> launch(Intent intent, PlayBillingService play) throws Exception {
        GameServer.start();
        ShadowAppActivity.calls.clear();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent)
                .create().start().resume();
        idleUntil(() -> !ShadowLog.getLogsForTag("IabQueryInventoryFinishedListener").isEmpty());
        return controller;
    }

    /** Lets the main looper run what other threads post to it, until done or five seconds pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        launch(null, new PlayBillingService());
        System.out.println("the game received: " + ShadowAppActivity.calls);
    }
}
