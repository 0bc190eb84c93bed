/*
 * Receives the result of an inventory query and hands every purchase in the inventory to native
 * code for verification. A failed query, or a missing helper, only logs or returns. On success the
 * purchases are split into four parallel lists, one per field, which are passed together to
 * AppActivity.verifyPurchases. IabSetupFinishedListener creates this listener after a successful
 * setup, giving it the same helper.
 */
package com.torralia.celeb.billing.listener;

import android.util.Log;

import com.torralia.celeb.AppActivity;
import com.torralia.celeb.billing.util.IabHelper;
import com.torralia.celeb.billing.util.IabResult;
import com.torralia.celeb.billing.util.Inventory;
import com.torralia.celeb.billing.util.Purchase;

import java.util.LinkedList;
import java.util.List;

public class IabQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

	private String TAG = "IabQueryInventoryFinishedListener";
	
	private IabHelper iabHelper;
	
	public IabQueryInventoryFinishedListener(IabHelper helper) {
		iabHelper = helper;
	}
	
	// Query Inventory Finished
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		Log.d(TAG, "Query inventory finished.");
	
		// Nothing to do without a helper.
		if (iabHelper == null) return;
		
		// Is it a failure?
		if (result.isFailure()) {
			Log.d(TAG, "Failed to query inventory: " + result);
			return;
		}
	
		Log.d(TAG, "Query inventory was successful. Processing pending purchases(if any)");
		
		// Look for pending purchases.
		List<Purchase> pendingPurchases = inv.getAllPurchases();
		// An empty inventory makes no native call, so verifyPurchases is never given empty lists.
		if (pendingPurchases.size() == 0) {
		    Log.d(TAG, "No pending purchases found after querying inventory.");
		}
		else {
			// The lists are parallel: index i in each list belongs to the same purchase. For
			// example, the second purchase's SKU, JSON, signature and payload all sit at index 1.
			// Filling all four in one loop keeps the indices aligned.
			List<String> productIdList = new LinkedList<String>();
			List<String> originalJsonList = new LinkedList<String>();
			List<String> signatureList = new LinkedList<String>();
			List<String> devPayloadList = new LinkedList<String>();
			for(Purchase p : pendingPurchases) {
				productIdList.add(p.getSku());
				originalJsonList.add(p.getOriginalJson());
				signatureList.add(p.getSignature());
				devPayloadList.add(p.getDeveloperPayload());
			}
			
			Log.d(TAG, "Dev -- IabQueryInventoryFinishedListener -- calling native verifyPurchases");
			// Unlike the purchase listener, this call runs on the current thread rather than being
			// posted to the GL thread.
			AppActivity.verifyPurchases(productIdList, originalJsonList, signatureList, devPayloadList);
		}
		
		return;
	}
}
