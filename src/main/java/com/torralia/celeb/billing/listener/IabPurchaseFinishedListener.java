/*
 * Handles the end of a purchase flow run through the helper and reports the outcome to native code
 * through AppActivity's static methods. On success it posts the purchase's SKU, original JSON,
 * signature and developer payload to the GL thread. On failure it tells native code the purchase
 * failed, and when the item is already owned it also queues an error message. If no helper was
 * given, nothing reaches native code.
 */
package com.torralia.celeb.billing.listener;

import android.util.Log;

import com.torralia.celeb.AppActivity;
import com.torralia.celeb.billing.util.IabHelper;
import com.torralia.celeb.billing.util.IabResult;
import com.torralia.celeb.billing.util.Purchase;

public class IabPurchaseFinishedListener implements
		IabHelper.OnIabPurchaseFinishedListener {

	private static String TAG = "IabPurchaseFinishedListener";
	@SuppressWarnings("unused")
	private IabHelper iabHelper;
	
	public IabPurchaseFinishedListener(IabHelper helper) {
		iabHelper = helper;
	}
	
	// Callback for when a purchase is finished
	public void onIabPurchaseFinished(IabResult result,final Purchase purchase) {
		Log.d(TAG, "Dev -- PurchaseFinishedListener -- Purchase finished: " + result + ", purchase: " + purchase);
		
		// nothing to do without a helper
        if (iabHelper == null) return;
        
		// nativeOnPurchaseFailure runs at once on the calling thread, while the already-owned
		// message is only queued for the GL thread, so the message is not guaranteed to run before
		// the failure call.
		if (result.isFailure()) {
			Log.d(TAG, "Dev -- Error while trying to purchase item");
			if(result.isItemAlreadyOwned()) {
				Log.d(TAG, "Dev -- Error: Item already owned");
				AppActivity.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						AppActivity.nativeOnPaymentErrorMessage("Payment Failed!", "Payment Failed! If the problem persists please reboot your phone.");
					}
				});
			}
			AppActivity.nativeOnPurchaseFailure();
			return;
		}
		else {
			Log.d(TAG, "Dev -- PurchaseFinishedListener -- calling native function now onPurchaseFinished");
			// The Runnable captures purchase, which is why the parameter is final; its fields are
			// read only when the GL thread runs it.
			AppActivity.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AppActivity.nativeOnPurchaseFinished(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getDeveloperPayload());
				}
			});
		}
	}

}
