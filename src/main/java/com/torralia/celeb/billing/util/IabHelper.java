/*
 * Wraps Google Play's in-app billing service for one-time items. startSetup binds the service and
 * reports whether billing works, and the service field stays null until that binding connects, so
 * every later call depends on a finished setup. A purchase starts Play's buy screen and remembers
 * its request code and listener; the screen's answer comes back through handleActivityResult,
 * which turns it into a Purchase. Inventory queries and consumption make their remote calls on new
 * threads and post results to the main looper, where asyncInProgress is cleared before the
 * listener runs. Each outcome is an IabResult holding Play's code or a negative local one.
 */
package com.torralia.celeb.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3). Signatures are not checked here:
 * the game verifies purchases itself.
 */
public class IabHelper {
    /**
     * Codes 0 to 7 are Play's own response codes; the negative IABHELPER codes mark local failures
     * so they cannot clash with Play's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    /**
     * Bound to the main looper, so results posted from background threads reach listeners on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    /**
     * Set by each asynchronous operation and cleared when its result is delivered; only
     * queryInventoryAsync refuses to start while it is set.
     */
    private boolean asyncInProgress;
    /**
     * Together with purchaseListener, records the pending purchase so handleActivityResult can
     * recognise its result; purchaseListener is null when no purchase is pending.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context) {
        // The application context outlives the activity, so the helper's service binding does not
        // hold on to the activity.
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Runs on the main thread once Play binds; from this point the other calls can use
                // service.
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable so that a null binder is reported as billing unavailable.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // 3 is the billing API version; a result of 0 means one-time items are
                        // supported.
                        response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls find no service until the binding reconnects.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when no Play Store service matches the intent. In that case
        // onServiceConnected never runs, so the listener is told here instead.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Another operation is in progress");
        }
        // Set before the thread starts so that a second call made straight away is refused.
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
                try {
                    String continuationToken = null;
                    // Play returns owned items in pages; a non-null continuation token asks for
                    // the next page, and null ends the loop.
                    do {
                        Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                        int response = owned.getInt("RESPONSE_CODE");
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory");
                            // Stops paging at the first error; purchases from earlier pages stay
                            // in the inventory the listener receives.
                            break;
                        }
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The data and signature lists are parallel, so entry i of one belongs to
                        // entry i of the other, and each Purchase keeps its own signature.
                        for (int i = 0; i < data.size(); i++) {
                            inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                        }
                        continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continuationToken != null);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase: " + e);
                }
                // A final copy because the posted Runnable can capture only final locals.
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread just before the listener runs, so the
                        // listener may start another query.
                        asyncInProgress = false;
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData becomes the developer payload that Play stores with the purchase.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A non-OK code, such as 7 when the item is already owned, fails at once and shows no
            // screen.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after Play accepts the request, so a refused request leaves no pending
            // purchase for handleActivityResult to claim.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            asyncInProgress = true;
            // The buy screen's answer returns through the activity's onActivityResult with this
            // requestCode.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The screen never opened, so the pending state is undone before the listener is told.
            asyncInProgress = false;
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        } catch (RemoteException e) {
            // getBuyIntent failed before anything was stored, so there is no pending state to
            // undo.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results that do not belong to this helper, so the caller can pass them
        // on. Because purchaseListener is cleared on the first delivery, a repeat of the same
        // result is also refused.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs so the listener can start a new purchase.
        purchaseListener = null;
        asyncInProgress = false;
        IabResult result;
        Purchase purchase = null;
        // Backing out of Play's screen gives RESULT_CANCELED, which is reported as code 1 whatever
        // the data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled");
        } else if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK
                || data.getStringExtra("INAPP_PURCHASE_DATA") == null || data.getStringExtra("INAPP_DATA_SIGNATURE") == null) {
            // Any other result code, missing data, a non-zero RESPONSE_CODE, or a missing purchase
            // JSON or signature counts as a bad response; a missing RESPONSE_CODE is read as OK.
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Unknown purchase response");
        } else {
            try {
                // Unparseable JSON, or JSON without productId or purchaseToken, throws here and is
                // reported as a bad response with a null purchase.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
            }
        }
        // Each claimed result reaches the listener exactly once; purchase is non-null only on
        // success.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // Play identifies the purchase to consume by its token and returns 0 on
                    // success.
                    response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // The message names the SKU; for gems with response 0, toString reads IabResult:
                // Consume gems (response: 0).
                final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        asyncInProgress = false;
                        Log.d(TAG, "Consume finished: " + result);
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }
}
