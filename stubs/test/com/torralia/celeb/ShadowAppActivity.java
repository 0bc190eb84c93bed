// Stand-in for the game's native library (AppActivity's native methods): Robolectric hands each
// native call here; it prints "game <- name(args)" and is kept in calls for tests.
package com.torralia.celeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Replaces each of AppActivity's native methods with a Java body that runs no native code and
 * returns nothing to the caller: it only prints the call and appends it, as the name followed by
 * its arguments in parentheses, to the shared calls list.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void game(String name, Object... args) {
        String call = name + Arrays.deepToString(args).replaceFirst("^\\[(.*)]$", "($1)");
        System.out.println("game <- " + call);
        calls.add(call);
    }

    @Implementation
    protected static void nativeSetRequestInProgress(boolean inProgress) {
        game("nativeSetRequestInProgress", inProgress);
    }

    @Implementation
    protected static void nativeOnPaymentErrorMessage(String title, String message) {
        game("nativeOnPaymentErrorMessage", title, message);
    }

    @Implementation
    protected static void nativeOnPurchaseFailure() {
        game("nativeOnPurchaseFailure");
    }

    @Implementation
    protected static void nativeOnPurchaseFinished(String sku, String json, String signature, String payload) {
        game("nativeOnPurchaseFinished", sku, json, signature, payload);
    }

    @Implementation
    protected static void nativeSetPersonalizedFBData(boolean flag, int code, String token, String name,
            String lastName, String snuid, String id, String email, String mobile) {
        game("nativeSetPersonalizedFBData", flag, code, token, name, lastName, snuid, id, email, mobile);
    }

    @Implementation
    protected static void nativeOnFacebookLogin(boolean success) {
        game("nativeOnFacebookLogin", success);
    }

    @Implementation
    protected static void nativeVerifyPurchases(List<String> productIds, List<String> originalJsons,
            List<String> signatures, List<String> devPayloads) {
        game("nativeVerifyPurchases", productIds, originalJsons, signatures, devPayloads);
    }

    @Implementation
    protected static void nativeOnNotification(String json) {
        game("nativeOnNotification", json);
    }
}
