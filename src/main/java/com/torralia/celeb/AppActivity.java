/*
 * Connects the native game to Android. The game calls the static methods to log in to Facebook,
 * buy and consume items and schedule local notifications, and results go back to it through the
 * native methods. onCreate stores this activity in instance and creates the shared CallbackManager
 * and IabHelper, so static entry points that use them can work only after onCreate has run.
 * Activity results go first to the billing helper and, if it does not claim them, to Facebook's
 * callback manager. A tapped notification's JSON reaches the game both at launch and when the
 * running activity gets a new intent.
 */
package com.torralia.celeb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.torralia.celeb.billing.listener.IabConsumePurchaseFinishedListener;
import com.torralia.celeb.billing.listener.IabPurchaseFinishedListener;
import com.torralia.celeb.billing.listener.IabSetupFinishedListener;
import com.torralia.celeb.billing.util.IabHelper;
import com.torralia.celeb.billing.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

import java.util.Arrays;
import java.util.List;

/**
 * The game's launcher activity. The game logic is native: it calls the public static methods below
 * and hears back through the native methods.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /**
     * Request code for Play's purchase screen; IabHelper uses it to recognise that screen's result
     * in handleActivityResult.
     */
    private static final int RC_PURCHASE = 10001;

    public static CallbackManager callbackManager;
    /**
     * Set by onResume and onPause; the game reads it through isApponForeground.
     */
    public static boolean is_app_on_foreground = false;
    public static boolean user_leave_game = false;
    private static AppActivity instance;
    private static IabHelper iabHelper;

    public static native void nativeSetRequestInProgress(boolean inProgress);
    public static native void nativeOnPaymentErrorMessage(String title, String message);
    public static native void nativeOnPurchaseFailure();
    public static native void nativeOnPurchaseFinished(String sku, String json, String signature, String payload);
    private static native void nativeSetPersonalizedFBData(boolean flag, int code, String token, String name,
            String lastName, String snuid, String id, String email, String mobile);
    private static native void nativeOnFacebookLogin(boolean success);
    private static native void nativeVerifyPurchases(List<String> productIds, List<String> originalJsons,
            List<String> signatures, List<String> devPayloads);
    private static native void nativeOnNotification(String json);

    public static AppActivity getInstance() {
        return instance;
    }

    public static boolean isApponForeground() {
        return is_app_on_foreground;
    }

    /** Whether id is one of the comma-separated entries of ids. */
    public static boolean ifNotifIdAlreadyPresent(String ids, String id) {
        // Matches whole entries only: "103,105" splits into "103" and "105", so "105" matches but
        // "10" and "3" do not. A null ids throws.
        return Arrays.asList(ids.split(",")).contains(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else because the static entry points reach the activity through
        // instance.
        instance = this;
        callbackManager = CallbackManager.Factory.create();
        FacebookInterface.registerLoginCallback();
        FacebookRequest.initRequestFlow(this, callbackManager);
        iabHelper = new IabHelper(this);
        // Binding the billing service is asynchronous, so the setup outcome reaches
        // IabSetupFinishedListener later.
        iabHelper.startSetup(new IabSetupFinishedListener(iabHelper));
        // Handles a cold start from a tapped notification; onNewIntent handles an activity that is
        // already running.
        sendNotificationData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the notification intent rather than the launch
        // intent.
        setIntent(intent);
        sendNotificationData(intent);
    }

    // A tapped notification opens the activity with its JSON as the intent's data.
    private void sendNotificationData(Intent intent) {
        // Launches without data, such as from the home screen, send nothing to the game.
        if (intent != null && intent.getData() != null) {
            nativeOnNotification(intent.getData().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_app_on_foreground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        is_app_on_foreground = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that matches the pending purchase is used by the billing helper; any other
        // result goes to the superclass and then to Facebook's callback manager, which completes
        // login and request dialogs.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setPersonalizedFBData(boolean flag, int code, String token, String name, String lastName,
                                      String snuid, String id, String email, String mobile) {
        nativeSetPersonalizedFBData(flag, code, token, name, lastName, snuid, id, email, mobile);
    }

    public void onFacebookLogin(boolean success) {
        nativeOnFacebookLogin(success);
    }

    public static void verifyPurchases(List<String> productIds, List<String> originalJsons,
                                       List<String> signatures, List<String> devPayloads) {
        nativeVerifyPurchases(productIds, originalJsons, signatures, devPayloads);
    }

    public static void loginToFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(instance,
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    public static void purchaseItem(String sku, String payload) {
        // The payload goes to Play as developer payload and comes back inside the purchase JSON,
        // which lets the game tie a purchase to its request.
        iabHelper.launchPurchaseFlow(instance, sku, RC_PURCHASE, new IabPurchaseFinishedListener(iabHelper), payload);
    }

    // Called once the game has verified the purchase.
    public static void consumePurchase(String json, String signature) {
        try {
            // Rebuilds the Purchase from the JSON and signature the game received earlier; Play
            // consumes it by the token inside that JSON. Malformed JSON is only logged, and no
            // listener is created.
            iabHelper.consumeAsync(new Purchase(json, signature), new IabConsumePurchaseFinishedListener(iabHelper));
        } catch (JSONException e) {
            Log.e(TAG, "consumePurchase -> bad purchase data " + e);
        }
    }

    public static void scheduleLocalNotification(String title, String action, int type, String version,
                                                 String info, int secondsFromNow) {
        Intent intent = new Intent(instance, LocalNotificationReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("action", action);
        intent.putExtra("type", type);
        intent.putExtra("version", version);
        intent.putExtra("info", info);
        // The notification type doubles as the PendingIntent request code. With
        // FLAG_UPDATE_CURRENT, a second alarm of the same type therefore replaces the first
        // alarm's extras and time instead of adding a new alarm. Alarms of different types
        // coexist.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(ALARM_SERVICE);
        // A wall-clock alarm that wakes the device. Multiplying by 1000L keeps the arithmetic in
        // long, so 3600 seconds becomes 3600000 ms added to now, and large delays cannot overflow
        // int.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L, pendingIntent);
    }
}
