/*
 * Receives the helper's setup result. When setup succeeds, it starts an asynchronous inventory
 * query whose results go to a new IabQueryInventoryFinishedListener sharing the same helper. A
 * failed setup only logs and returns, so no query is made.
 */
package com.torralia.celeb.billing.listener;

import android.util.Log;

import com.torralia.celeb.billing.util.IabHelper;
import com.torralia.celeb.billing.util.IabResult;

public class IabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener 
{
	private static String TAG = "IabSetupFinishedListener";
	private IabHelper iabHelper;
	
	public  IabSetupFinishedListener(IabHelper helper) {
		iabHelper = helper;
	}
	
	public void onIabSetupFinished(IabResult result)
	{
	    if (!result.isSuccess()) {
	     // Oh noes, there was a problem.
	    	Log.d(TAG, "Failed to initialize IabHelper");
	        return;
	    }
	    else {
	    	Log.d(TAG, "IabHelper successfully initialized");
	    }
	 
	    // Success! Query Inventory
	    Log.d(TAG, "Setup successful. Querying inventory.");
	    // If another async operation is already running, the query is skipped and only logged. Any
	    // other exception is likewise caught and logged, and no retry happens here.
	    try {
	        iabHelper.queryInventoryAsync(new IabQueryInventoryFinishedListener(iabHelper));
	    }
	    catch(IabHelper.IabAsyncInProgressException e) {
	        Log.d(TAG, "Error querying inventory. Another async operation in progress.");
	    }
	    catch(Exception e) {
	    	Log.d(TAG, "Dev -- IabSetupFinishedListener exception " + e.toString());
	    }
	}
}
