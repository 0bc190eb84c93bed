// Stand-in for the Facebook SDK: the share screen, started for result, which shows link shares.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(ACTION).putExtras(content.getParameters()), REQUEST_CODE);
    }
}
