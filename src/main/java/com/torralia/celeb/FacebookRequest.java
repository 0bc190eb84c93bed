/*
 * Shows Facebook game-request and link-share dialogs for the game. initRequestFlow must run first,
 * because it creates the single static GameRequestDialog that sendFacebookRequest shows; its
 * callback only logs the request id, a cancel or an error. Both show methods treat "" as "leave
 * unset" and call equals on every string argument, so none of those arguments may be null.
 */
package com.torralia.celeb;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

public class FacebookRequest {

    /**
     * Shared by all calls and replaced each time initRequestFlow runs.
     */
    private static GameRequestDialog requestDialog;
    private static String TAG = "Cocos2dxFacebookRequest";


    /**
     * Initilizes the facebook request dialog and registers a callback to listen for
     * request responses
     */
    public static void initRequestFlow(Activity activity, CallbackManager callbackManager)
    {
        requestDialog  = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
        {
            public void onSuccess(GameRequestDialog.Result result) {
                String id = result.getRequestId();
                Log.d(TAG, "Got callback from request "+id);
            }
            public void onCancel() {
                Log.d(TAG, "Request cancelled");
            }
            public void onError(FacebookException error) {
                Log.d(TAG, "Got error "+error.toString());
            }
        });
    }

    /**
     * Builds a link-share post from the non-empty arguments and shows it over AppActivity. When
     * the dialog cannot show link content, nothing is shown and nothing is reported.
     */
    public static void openShareDialog(String title, String message, String imagePath, String contentURL)
    {
        ShareDialog shareDialog = new ShareDialog(AppActivity.getInstance());
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder slcBuilder = new ShareLinkContent.Builder();
            if(!title.equals(""))
                slcBuilder.setContentTitle(title);
            if(!message.equals(""))
                slcBuilder.setContentDescription(message);
            if(!imagePath.equals("")) {
                // The image path is passed to the builder as a parsed URI.
                slcBuilder.setImageUrl(Uri.parse(imagePath));
                Log.d("FacebookRequest", "Sharing Image: " + imagePath);
            }
            if(!contentURL.equals("")) {
                slcBuilder.setContentUrl(Uri.parse(contentURL));
                Log.d("FacebookRequest", "Sharing link: " + contentURL);
            }
            ShareLinkContent shareLinkContent = slcBuilder.build();

            shareDialog.show(shareLinkContent);
        }
    }

    /**
     * Sends a facebook request
     */
    public static void sendFacebookRequest(
            String title, String message,String toString, int actionType, String objectId,
            String strData)
    {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        if(!title.equals("")) {
            builder.setTitle(title);
        }
        if(!message.equals("")) {
            builder.setMessage(message);
        }
        if(!toString.equals("")) {
            // The recipient string is passed to setTo as given.
            builder.setTo(toString);
        }
        // Codes: 1 gives ASKFOR, 2 gives TURN, any other value gives SEND. SEND is set only with
        // an object id, which it needs; without one the builder keeps its default.
        GameRequestContent.ActionType type = GameRequestContent.ActionType.SEND;
        if(actionType == 1) {
            type = GameRequestContent.ActionType.ASKFOR;
        }
        else if(actionType == 2)
        {
            type = GameRequestContent.ActionType.TURN;
        }
        // For example, actionType 1 with no object id still sets ASKFOR, while actionType 0 with
        // no object id sets no action type.
        if (type != GameRequestContent.ActionType.SEND || !objectId.equals(""))
        {
            builder.setActionType(type);
        }
        if(!objectId.equals("")) {
            builder.setObjectId(objectId);
        }
        if(!strData.equals(""))
        {
            builder.setData(strData);
        }
        // Limits the recipient picker to people who do not use the app yet.
        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        GameRequestContent content = builder.build();
        // Throws NullPointerException if initRequestFlow has not run, because requestDialog is
        // still null.
        FacebookRequest.requestDialog.show(content);
    }
}
