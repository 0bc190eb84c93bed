/*
 * An unchangeable pair of a billing response code and a message. Only code 0 counts as success, so
 * every negative local code and every other Play code is a failure.
 */
package com.torralia.celeb.billing.util;

/**
 * The outcome of an in-app billing operation: Google Play's response code and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isItemAlreadyOwned() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
    }

    @Override
    public String toString() {
        // Used in logs and tests, for example IabResult: User canceled (response: 1).
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
