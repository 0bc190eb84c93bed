// Stand-in for the Facebook SDK: the game request screen, started for result; its answer carries the request id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final String ACTION = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> new Result(data.getStringExtra("request")));
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(ACTION).putExtras(content.getParameters()), REQUEST_CODE);
    }

    /**
     * This stub's result holds only the request id; the SDK's result also lists the recipients.
     */
    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
