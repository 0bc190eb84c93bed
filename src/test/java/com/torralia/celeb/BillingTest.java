/*
 * Drives purchases through AppActivity's static methods against PlayBillingService. Each test
 * checks the native calls recorded in ShadowAppActivity.calls and what the Play side still owns
 * afterwards. The tests cover purchases pending at launch, paid, cancelled and refused purchases,
 * and consumption. A separate IabHelper is also used directly to walk through each branch of
 * handleActivityResult.
 */
package com.torralia.celeb;

import android.app.Activity;
import android.content.Intent;

import com.torralia.celeb.billing.util.IabHelper;
import com.torralia.celeb.billing.util.IabResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final PlayBillingService play = new PlayBillingService();

    @Test
    public void pendingPurchasesGoToGameInMatchingOrder() throws Exception {
        // Three owned items, each with its own developer payload.
        String gems = play.own("gems", "p1"), coins = play.own("coins", "p2"), vip = play.own("vip", "p3");
        StartApp.launch(null, play);

        // The four lists must line up index by index in the order Play listed the purchases, so
        // the game can check each JSON against its own signature.
        assertEquals("[nativeVerifyPurchases([gems, coins, vip], [" + gems + ", " + coins + ", " + vip + "], ["
                        + PlayBillingService.sign(gems) + ", " + PlayBillingService.sign(coins) + ", "
                        + PlayBillingService.sign(vip) + "], [p1, p2, p3])]",
                ShadowAppActivity.calls.toString());
    }

    @Test
    public void purchasePaidCancelledAndAlreadyOwned() throws Exception {
        ShadowActivity screen = shadowOf(StartApp.launch(null, play).get());

        AppActivity.purchaseItem("gems", "payload");
        // The buy screen that purchaseItem opened; play.pay completes it and returns the purchase
        // JSON.
        Intent buyScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String json = play.pay(buyScreen);
        // Returns Play's answer under the request code the activity used, so IabHelper claims it.
        screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                play.answer(json));
        assertEquals("[nativeOnPurchaseFinished(gems, " + json + ", " + PlayBillingService.sign(json) + ", payload)]",
                ShadowAppActivity.calls.toString());

        ShadowAppActivity.calls.clear();
        AppActivity.purchaseItem("coins", "payload");
        screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        // The expected calls are one failure for the cancelled coins purchase, then an error
        // message and a failure for buying gems again while the first gems purchase is still
        // owned.
        AppActivity.purchaseItem("gems", "payload");
        assertEquals("[nativeOnPurchaseFailure(), nativeOnPaymentErrorMessage(Payment Failed!, Payment Failed! "
                        + "If the problem persists please reboot your phone.), nativeOnPurchaseFailure()]",
                ShadowAppActivity.calls.toString());
        // The cancelled purchase leaves nothing owned.
        assertFalse(play.owns("coins"));
    }

    @Test
    public void consumeRemovesPurchaseFromPlay() throws Exception {
        String json = play.own("gems", "payload");
        StartApp.launch(null, play);
        ShadowAppActivity.calls.clear();

        AppActivity.consumePurchase(json, PlayBillingService.sign(json));
        // Consumption runs on a background thread, so the test waits until IabHelper has logged
        // its result from the main thread.
        StartApp.idleUntil(() -> !ShadowLog.getLogsForTag("IabHelper").isEmpty());
        assertEquals("Consume finished: IabResult: Consume gems (response: 0)",
                ShadowLog.getLogsForTag("IabHelper").get(0).msg);
        assertFalse(play.owns("gems"));
    }

    @Test
    public void handleActivityResultBranches() throws Exception {
        Activity activity = StartApp.launch(null, play).get();
        // A separate helper, so purchase results go to this test's listener rather than to the
        // game.
        IabHelper helper = new IabHelper(activity);
        IabResult[] last = new IabResult[1];
        helper.startSetup(result -> last[0] = result);
        StartApp.idleUntil(() -> last[0] != null);
        IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> last[0] = result;

        // No purchase is pending yet, so even the right request code is refused.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, null));
        helper.launchPurchaseFlow(activity, "gems", 7, listener, "");
        // While purchase 7 is pending, a different request code is not claimed.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, null));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, play.answer(play.pay(new Intent()
                .putExtra("sku", "gems")))));
        assertTrue(last[0].isSuccess());
        // No data, an empty intent, unparseable JSON and a non-zero RESPONSE_CODE must each end as
        // IABHELPER_BAD_RESPONSE.
        Intent[] badAnswers = {null, new Intent(), play.answer("{not json"),
                play.answer("{}").putExtra("RESPONSE_CODE", 6)};
        for (Intent answer : badAnswers) {
            helper.launchPurchaseFlow(activity, "coins", 7, listener, "");
            assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, answer));
            // Strips everything up to the last colon and space, leaving only the code and closing
            // parenthesis, for example -1002).
            assertEquals(IabHelper.IABHELPER_BAD_RESPONSE + ")", last[0].toString().replaceAll(".*: ", ""));
        }
        helper.launchPurchaseFlow(activity, "coins", 7, listener, "");
        helper.handleActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals("IabResult: User canceled (response: 1)", last[0].toString());
    }
}
