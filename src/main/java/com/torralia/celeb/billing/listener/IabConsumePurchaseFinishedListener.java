/*
 * Implements the helper's consume-finished callback: the constructor stores the helper, and
 * onConsumeFinished takes no action on the purchase or the result it receives.
 */
package com.torralia.celeb.billing.listener;

import com.torralia.celeb.billing.util.IabHelper;
import com.torralia.celeb.billing.util.IabResult;
import com.torralia.celeb.billing.util.Purchase;

public class IabConsumePurchaseFinishedListener implements IabHelper.OnConsumeFinishedListener {

	private String TAG = "IabConsumePurchaseFinishedListener";
	@SuppressWarnings("unused")
	private IabHelper iabHelper;

	public IabConsumePurchaseFinishedListener(IabHelper helper) {
		iabHelper = helper;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
	}
}
