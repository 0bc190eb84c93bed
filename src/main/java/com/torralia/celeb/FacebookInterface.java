/*
 * Bridges the Facebook Android SDK to native game code through static methods and JNI natives.
 * registerLoginCallback hooks the login result, fetches the user's profile with a Graph request
 * and hands it to AppActivity, or reports a failed login. getFbFriends builds up to two Graph
 * requests, one for friends who use the app and one for invitable friends, and sends them together
 * as a batch. Each request's callback merges and dedups the returned entries through createFBData,
 * then setAppFriendsData or setInvitableFriendsData posts the JSON text to the GL thread. Friend
 * data needs a current token holding the user_friends permission and a live AppActivity instance.
 */
package com.torralia.celeb;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterface
{
    private static final String TAG = "Cocos2dxFacebookInterface";
    /**
     * Receives the app-friends list as JSON array text; it is called only from the GL thread,
     * through setAppFriendsData.
     */
    private native static void nativeSetAppFriends(String dataArray);
    /**
     * Receives the invitable-friends list as JSON array text, through setInvitableFriendsData on
     * the GL thread.
     */
    private native static void nativeSetInvitableFriends(String dataArray);

    /**
     * Register a callback to the login manager
     */
    public static void registerLoginCallback()
    {
        // The outcome reaches this callback only through AppActivity.callbackManager, so the
        // callback has to be registered before a login flow starts.
        LoginManager.getInstance().registerCallback(AppActivity.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        Log.d(TAG, "Android FB Login got access token");
                        // On success the new token is already current, so a /me request is built
                        // with it; its callback runs later, after onSuccess has returned.
                        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {

                                        // Re-reads the token when the response arrives; a token
                                        // that is null by then, or a missing profile body, is
                                        // reported as a failed login.
                                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                        if (object != null && accessToken != null)
                                        {
                                            Log.d(TAG, "Android FB Login successfull");
                                            // optString returns "" for absent keys, so a missing
                                            // id or name reaches AppActivity as an empty string
                                            // rather than null.
                                            String snuid = object.optString("id");
                                            String name = object.optString("first_name");
                                            String lastname = object.optString("last_name");
                                            String email = "";
                                            String mobile = "";
                                            if (object.optString("email") != null) {
                                                email = object.optString("email");
                                            }
                                            Log.e("Tavrin", snuid + " "+ name + " " + email);
                                            // Passes the Facebook user id in two argument
                                            // positions and an empty mobile value; what the false
                                            // and 1 arguments mean is decided inside AppActivity.
                                            AppActivity.getInstance().setPersonalizedFBData(false,
                                                    1,
                                                    accessToken.getToken(),
                                                    name,
                                                    lastname,
                                                    snuid,
                                                    snuid,
                                                    email,
                                                    mobile);
                                        }
                                        else
                                        {
                                            AppActivity act = AppActivity.getInstance();
                                            act.onFacebookLogin(false);
                                        }
                                    }
                                });
                        Bundle params = new Bundle();
                        // Limits the profile to these fields; the callback reads only id,
                        // first_name, last_name and email from them.
                        params.putString("fields", "id,first_name,last_name,link,gender,birthday,email");
                        request.setParameters(params);
                        request.executeAsync();
                        // Clears the native in-progress flag as soon as the profile request is
                        // dispatched, not when its response arrives, so the flag is already false
                        // while the profile is still pending.
                        AppActivity.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                AppActivity.nativeSetRequestInProgress(false);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Android FB Login cancelled");
                        // Cancel and error end in the same onFacebookLogin(false) call, so the
                        // receiver cannot tell them apart.
                        AppActivity act = AppActivity.getInstance();
                        act.onFacebookLogin(false);
                    }
                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "Android FB Login error "+error.toString());
                        AppActivity act = AppActivity.getInstance();
                        act.onFacebookLogin(false);

                    }
                });
    }

    /**
     * Builds both friend requests on the UI thread. A builder that cannot make its request posts
     * an empty list itself, so each list still gets a reply even when nothing is sent. Without an
     * AppActivity nothing is requested or posted.
     */
    public static void getFbFriends() {
        Log.d(TAG, "getFbFriends -> ");
        if(AppActivity.getInstance() != null)
        {

            AppActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The batch sends both requests in one network round trip, and each response
                    // is still delivered to its own callback.
                    GraphRequestBatch batch = new GraphRequestBatch();
                    boolean ifExecuteAsyncNeeded = false;
                    GraphRequest appFriendsReq = getAppFriends();
                    if(appFriendsReq != null)
                    {
                        Log.d(TAG, "getFbFriends -> getAppFriends is not null");
                        batch.add(appFriendsReq);
                        ifExecuteAsyncNeeded = true;
                    }
                    GraphRequest invitableFriendsReq = getInvitableFriends();
                    if(invitableFriendsReq != null)
                    {
                        Log.d(TAG, "getFbFriends -> getInvitableFriends is not null");
                        batch.add(invitableFriendsReq);
                        ifExecuteAsyncNeeded = true;
                    }
                    // An empty batch is never executed; in that case both builders have already
                    // posted empty arrays.
                    if(ifExecuteAsyncNeeded)
                    {
                        Log.d(TAG, "getFbFriends -> will execute batch");
                        batch.executeAsync();
                    }
                }
            });
        }
        else
        {
            Log.e(TAG, "AppActivity instance not initialized");
        }
    }

    /**
     * Builds the invitable-friends request without sending it; dataArray starts empty and is
     * filled only by that request's callback.
     */
    static private GraphRequest getInvitableFriends() {
        Log.d(TAG, "getInvitableFriends -> ");
        final JSONArray dataArray = new JSONArray();
        GraphRequest request = null;
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a token or the user_friends grant, an empty array is posted at once and null is
        // returned, which getFbFriends treats as nothing to add to the batch.
        if(accessToken != null && accessToken.getPermissions().contains("user_friends")) {
            Log.d(TAG, "getInvitableFriends -> valid accessToken");
            String graphPath = "/me/invitable_friends";
            // false makes the request come back unsent with its parameters set, so it can join the
            // batch.
            request = paginateInvitableFriends(graphPath, accessToken, dataArray, false);
        }
        else{
            Log.e(TAG, "getInvitableFriends -> accessToken invalid or no permissions");
            setInvitableFriendsData(dataArray);
        }
        return request;
    }

    /**
     * Creates a Graph request for graphPath whose callback merges the response's "data" entries
     * into dataArray, with name filtering on, then posts the whole array as invitable friends.
     * With ifExecute true it is sent immediately and gets no parameters. With false it gets a
     * field list and a limit of 2000, and the caller must execute it.
     */
    static private GraphRequest paginateInvitableFriends(final String graphPath,
                                                         final AccessToken accessToken,
                                                         final JSONArray dataArray, boolean ifExecute){
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken,graphPath,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if(response != null)
                        {
                            Log.d(TAG, "paginateInvitableFriends -> got response");
                            FacebookRequestError requestError = response.getError();
                            // Every branch of this callback ends by posting dataArray, so the
                            // native side gets a result on error, token change or null response
                            // too, holding whatever entries were already collected.
                            if(requestError != null){
                                Log.e(TAG,"Facebook paginateInvitableFriends: -> " + requestError.toString());
                                setInvitableFriendsData(dataArray);
                            }
                            else{
                                // Reference comparison: the response is used only if the token
                                // that started the request is still the current token object.
                                // After a logout or a new login the response is ignored and the
                                // array is posted without it.
                                if(accessToken == AccessToken.getCurrentAccessToken()) {
                                    Log.d(TAG, "paginateInvitableFriends -> accessToken match");
                                    JSONObject respObject = response.getJSONObject();
                                    // A body without a "data" array is logged, and the array is
                                    // posted unchanged.
                                    if(respObject.optJSONArray("data") != null){
                                        JSONArray respData = respObject.optJSONArray("data");
                                        // true adds filtering of repeated first-plus-last names on
                                        // top of the id check.
                                        createFBData(respData, dataArray, true);
                                    }
                                    else{
                                        Log.e(TAG, "Facebook paginateInvitableFriends -> no data found -" +
                                                ">" + respObject.toString());
                                    }
                                    setInvitableFriendsData(dataArray);
                                }
                                else{
                                    Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                                    setInvitableFriendsData(dataArray);
                                }
                            }
                        }
                        else{
                            Log.e(TAG, "Facebook getInvitableFriends -> response is null");
                            setInvitableFriendsData(dataArray);
                        }
                    }
                });

        if(ifExecute)
        {
            request.executeAsync();
        }
        else
        {
            Bundle params = new Bundle();
            params.putString("fields", "id,first_name,last_name,picture");
            // Asks for up to 2000 entries in one page; the callback reads no paging information,
            // so no follow-up page is requested.
            params.putString("limit", "2000");
            request.setParameters(params);
        }
        return request;
    }

    /**
     * Builds the request for friends who also use the app without sending it. Like
     * getInvitableFriends, it posts an empty array and returns null when the token or the
     * user_friends grant is missing.
     */
    static private GraphRequest getAppFriends() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final JSONArray dataArray = new JSONArray();
        GraphRequest request = null;
        Log.d(TAG, "getAppFriends ->");
        if(accessToken != null && accessToken.getPermissions().contains("user_friends")) {
            Log.d(TAG, "getAppFriends -> valid accessToken");
            // This request hands its callback the friend array directly, so no "data" lookup is
            // needed; entries are merged with name filtering off.
            request = GraphRequest.newMyFriendsRequest(accessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(
                                JSONArray array,
                                GraphResponse response) {
                            Log.d(TAG, "getAppFriends -> completed request");
                            if (response != null) {
                                FacebookRequestError requestError = response.getError();
                                if(requestError != null){
                                    Log.e(TAG, "Facebook getAppFriends -> error -> " + requestError.toString());
                                    setAppFriendsData(dataArray); // We send the partial data which andorid has obtained
                                }
                                else{
                                    AccessToken curToken = AccessToken.getCurrentAccessToken();
                                    // Uses the same token identity check as the invitable path; on
                                    // a mismatch the still-empty array is posted.
                                    if(accessToken == curToken)
                                    {
                                        // A null array with no error still posts the empty array,
                                        // so this callback posts a value on every branch.
                                        if(array != null) {
                                            Log.d(TAG, "getAppFriends -> dataArray is not null");
                                            createFBData(array, dataArray, false);
                                        }
                                        setAppFriendsData(dataArray);
                                    }
                                    else{
                                        Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                                        setAppFriendsData(dataArray);
                                    }
                                }
                            }
                            else{
                                Log.e(TAG, "Facebook getInvitableFriends ->  null response");
                                setAppFriendsData(dataArray);
                            }
                        }
                    });

            Bundle params = new Bundle();
            // Sets only a page limit of 2000, with no field list.
            params.putString("limit", "2000");
            request.setParameters(params);
        }
        else{
            Log.e(TAG,"Facebook getAppFriends-> accessToken is null or user_friends permission not set");
            setAppFriendsData(dataArray);
        }
        return request;
    }

    /**
     * Sends a Graph request for graphPath at once, merges its "data" entries into dataArray
     * without name filtering, and posts the array as app friends. Its callback follows the same
     * branches as paginateInvitableFriends and posts on every outcome.
     */
    static private void paginateAppFriends(final String graphPath, final AccessToken accessToken,
                                           final JSONArray dataArray){
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken,graphPath,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if(response != null)
                        {
                            Log.d(TAG, "paginateAppFriends -> got response");
                            FacebookRequestError requestError = response.getError();
                            if(requestError != null){
                                Log.e(TAG,"Facebook paginateAppFriends: -> " + requestError.toString());
                                setAppFriendsData(dataArray);
                            }
                            else{
                                if(accessToken == AccessToken.getCurrentAccessToken()) {
                                    Log.d(TAG, "paginateAppFriends -> accessToken match");
                                    JSONObject respObject = response.getJSONObject();
                                    if(respObject.optJSONArray("data") != null){
                                        JSONArray respData = respObject.optJSONArray("data");
                                        createFBData(respData, dataArray, false);
                                    }
                                    else{
                                        Log.e(TAG, "Facebook paginateAppFriends -> no data found -" +
                                                ">" + respObject.toString());
                                    }
                                    setAppFriendsData(dataArray);
                                }
                                else{
                                    Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                                    setAppFriendsData(dataArray);
                                }
                            }
                        }
                        else{
                            Log.e(TAG, "paginateAppFriends -> response is null");
                            setAppFriendsData(dataArray);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Appends one object per usable friend in respData to dataArray, keeping id, first_name,
     * last_name and image_path. Both dedup maps are local, so duplicates are caught only within
     * one respData, not against entries already in dataArray.
     */
    public static void createFBData(JSONArray respData, JSONArray dataArray,
                                     boolean filterRepeatedFirstLastName) {
        HashMap<String, Boolean> alreadyFound = new HashMap<String, Boolean>();
        HashMap<String, Boolean> nameHash = new HashMap<String, Boolean>();
        for(int i = 0; i < respData.length(); ++i){
            // Entries that are not JSON objects are skipped.
            JSONObject friend = respData.optJSONObject(i);
            if(friend == null)
                continue;
            String firstName = friend.optString("first_name");
            String lastName = friend.optString("last_name");
            // The name key joins the two names with no separator, e.g. "Ann" and "Lee" give
            // "AnnLee". Missing names count as "", so two friends with no names share the key "".
            String fullname = firstName + lastName;
            String id = friend.optString("id");
            // Skips entries with no id, ids already taken from this respData, and, when filtering,
            // names already taken. For example, two "Ann Lee" entries with ids 1 and 2 keep only
            // the first when filtering is on, but both when it is off.
            if(id.equals("") || alreadyFound.containsKey(id) ||
                    (filterRepeatedFirstLastName && nameHash.containsKey(fullname))) {
                continue;
            }
            JSONObject j  = new JSONObject();
            try {
                // Uses first_name when present and otherwise falls back to the single "name"
                // field; last_name is added only when it is non-empty.
                if(!friend.optString("first_name").equals("")) {
                    j.putOpt("first_name", friend.optString("first_name"));
                }
                else if(!friend.optString("name").equals("")){
                    j.putOpt("first_name", friend.optString("name"));
                }
                if(!friend.optString("last_name").equals("")){
                    j.putOpt("last_name", friend.optString("last_name"));
                }
                j.putOpt("id", id);
                // The image URL comes from picture.data.url; entries without one get no image_path
                // key.
                JSONObject picture = friend.optJSONObject("picture");
                if(picture != null){
                    JSONObject data = picture.optJSONObject("data");
                    if(data != null){
                        String imageurl = data.optString("url");
                        j.putOpt("image_path", imageurl);
                    }

                }
                // Keys are recorded only after the object is built, so an entry whose put throws
                // is not marked, and a later copy of it can still be added.
                alreadyFound.put(id, true);
                nameHash.put(fullname, true);
                dataArray.put(j);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "FacebookInterface.createFBData -> error -> " +
                        e.getMessage());
            }
        }
    }

    /**
     * Calls dataArray.toString() when the GL-thread runnable runs, not at this call. Without an
     * AppActivity, the data is dropped after a log line.
     */
    static private void setAppFriendsData(final JSONArray dataArray)
    {
        AppActivity currInstance = AppActivity.getInstance();
        if(currInstance != null) {
            currInstance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeSetAppFriends(dataArray.toString());
                }
            });
        }
        else{
            Log.e(TAG, "AppActivity instance not initialized");
        }
    }

    /**
     * Works like setAppFriendsData but feeds nativeSetInvitableFriends.
     */
    static private void setInvitableFriendsData(final JSONArray dataArray)
    {
        AppActivity currInstance = AppActivity.getInstance();
        if(currInstance != null) {
            currInstance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeSetInvitableFriends(dataArray.toString());
                }
            });
        }
        else{
            Log.e(TAG, "AppActivity instance not initialized");
        }
    }
}
