/*
 * Checks the Facebook side of the game through its entry points. The tests cover what profile data
 * or failure reaches the game after login, and friend lists with and without the user_friends
 * permission. They also check how createFBData filters and reshapes friend entries, and which
 * extras the game request and share screens receive. Before each test, graph answers are cleared,
 * the current access token is reset, and recorded native calls are cleared after launch, so each
 * test sees only its own calls.
 */
package com.torralia.celeb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private ShadowActivity screen;

    @Before
    public void launch() throws Exception {
        GraphRequest.graph.clear();
        AccessToken.setCurrentAccessToken(null);
        screen = shadowOf(StartApp.launch(null, new PlayBillingService()).get());
        ShadowAppActivity.calls.clear();
    }

    /**
     * Starts a login through AppActivity, answers the screen it opened with the given result, and
     * returns that screen's intent so tests can inspect the request.
     */
    private Intent answerLogin(int resultCode, Intent answer) {
        AppActivity.loginToFacebook();
        Intent login = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(login, resultCode, answer);
        return login;
    }

    /**
     * A login answer that grants the listed permissions with the token tok.
     */
    private static Intent grant(String... permissions) {
        return new Intent().putExtra("access_token", "tok")
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(permissions)));
    }

    @Test
    public void loginSendsProfileToGame() throws Exception {
        GraphRequest.graph.put("me", new JSONObject("{id:'42',first_name:'Ann',last_name:'Lee',email:'ann@x.org'}"));
        Intent login = answerLogin(Activity.RESULT_OK, grant("public_profile", "email", "user_friends"));

        // The login must ask for exactly the three permissions that loginToFacebook passes.
        assertEquals("[public_profile, email, user_friends]", login.getStringArrayListExtra("permissions").toString());
        // The profile id is expected in two arguments, and mobile is empty because the graph
        // answer has none.
        assertEquals("[nativeSetPersonalizedFBData(false, 1, tok, Ann, Lee, 42, 42, ann@x.org, ), "
                + "nativeSetRequestInProgress(false)]", ShadowAppActivity.calls.toString());
    }

    @Test
    public void loginCancelErrorOrNoProfileTellsGameItFailed() {
        // A cancel without data, a cancel with an error, and an OK answer with no profile in the
        // graph each count as a failed login; a single nativeSetRequestInProgress(false) is
        // expected after all three.
        answerLogin(Activity.RESULT_CANCELED, null);
        answerLogin(Activity.RESULT_CANCELED, new Intent().putExtra("error", "network"));
        answerLogin(Activity.RESULT_OK, grant("public_profile"));
        assertEquals("[nativeOnFacebookLogin(false), nativeOnFacebookLogin(false), nativeOnFacebookLogin(false), "
                + "nativeSetRequestInProgress(false)]", ShadowAppActivity.calls.toString());
    }

    @Test
    public void friendsAreCleanedOrEmptyWithoutPermission() throws Exception {
        GraphRequest.graph.put("me/friends", new JSONObject("{data:[{id:'1',first_name:'Bo'}]}"));
        GraphRequest.graph.put("me/invitable_friends", new JSONObject(
                "{data:[{id:'2',name:'Cy',picture:{data:{url:'http://pic/2'}}}]}"));
        // Three rounds: with user_friends both lists are filled, without it both are empty, and
        // with no invitable answer only the app friends list is filled.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", Arrays.asList("user_friends")));
        FacebookInterface.getFbFriends();
        AccessToken.setCurrentAccessToken(new AccessToken("tok", Arrays.asList("email")));
        FacebookInterface.getFbFriends();
        GraphRequest.graph.remove("me/invitable_friends");
        AccessToken.setCurrentAccessToken(new AccessToken("tok", Arrays.asList("user_friends")));
        FacebookInterface.getFbFriends();

        // Invitable friends carry their picture URL as image_path; the slashes appear escaped
        // because JSONObject.toString escapes them.
        assertEquals("[nativeSetAppFriends([{\"first_name\":\"Bo\",\"id\":\"1\"}]), nativeSetInvitableFriends("
                + "[{\"first_name\":\"Cy\",\"id\":\"2\",\"image_path\":\"http:\\/\\/pic\\/2\"}]), "
                + "nativeSetAppFriends([]), nativeSetInvitableFriends([]), "
                + "nativeSetAppFriends([{\"first_name\":\"Bo\",\"id\":\"1\"}]), nativeSetInvitableFriends([])]",
                ShadowAppActivity.calls.toString());
    }

    @Test
    public void createFBDataRules() throws Exception {
        // Expected results: entries that are not objects or have an empty id are dropped, a
        // repeated id keeps its first entry, name fills in for a missing first_name, and a picture
        // without url gives an empty image_path. With true, the id 2 entry, whose names repeat
        // those of id 1, is left out as well.
        JSONArray friends = new JSONArray("[7, {id:''}, {id:'1',first_name:'A',last_name:'B'}, {id:'1',first_name:'Z'},"
                + "{id:'2',first_name:'A',last_name:'B'}, {id:'3',name:'Nick',picture:{data:{}}}]");
        JSONArray app = new JSONArray(), invitable = new JSONArray();
        FacebookInterface.createFBData(friends, app, false);
        FacebookInterface.createFBData(friends, invitable, true);

        assertEquals("[{\"first_name\":\"A\",\"last_name\":\"B\",\"id\":\"1\"},{\"first_name\":\"A\",\"last_name\":\"B\","
                + "\"id\":\"2\"},{\"first_name\":\"Nick\",\"id\":\"3\",\"image_path\":\"\"}]", app.toString());
        assertEquals("[{\"first_name\":\"A\",\"last_name\":\"B\",\"id\":\"1\"},{\"first_name\":\"Nick\",\"id\":\"3\","
                + "\"image_path\":\"\"}]", invitable.toString());
    }

    @Test
    public void gameRequestShowsContentAndLogsAnswer() {
        // Type 1, with a title, recipients, an object and data, is expected to show as action_type
        // ASKFOR, and every request carries the APP_NON_USERS filter.
        FacebookRequest.sendFacebookRequest("Help", "Send a life", "7,8", 1, "obj", "d");
        Intent request = screen.getNextStartedActivityForResult().intent;
        assertEquals("action_type=ASKFOR, data=d, filters=APP_NON_USERS, message=Send a life, object_id=obj, "
                + "title=Help, to=7,8", sorted(request.getExtras()));
        screen.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("request", "99"));

        // Empty strings are expected to be left out, and type 3 adds no action_type.
        FacebookRequest.sendFacebookRequest("", "Hi", "", 3, "", "");
        request = screen.getNextStartedActivityForResult().intent;
        assertEquals("filters=APP_NON_USERS, message=Hi", sorted(request.getExtras()));
        screen.receiveResult(request, Activity.RESULT_CANCELED, null);

        // Type 0 with an object is expected to give action_type SEND.
        FacebookRequest.sendFacebookRequest("", "Take", "", 0, "obj", "");
        assertEquals("action_type=SEND, filters=APP_NON_USERS, message=Take, object_id=obj",
                sorted(screen.getNextStartedActivityForResult().intent.getExtras()));
        // The request id from the OK answer and then the cancellation are expected in the request
        // log, in that order.
        assertEquals("Got callback from request 99", ShadowLog.getLogsForTag("Cocos2dxFacebookRequest").get(0).msg);
        assertEquals("Request cancelled", ShadowLog.getLogsForTag("Cocos2dxFacebookRequest").get(1).msg);
    }

    @Test
    public void shareShowsOnlyNonEmptyFields() {
        // The empty description is expected to be left out of the share extras.
        FacebookRequest.openShareDialog("Play", "", "http://x/i.png", "http://x");
        assertEquals("content_url=http://x, image_url=http://x/i.png, title=Play",
                sorted(screen.getNextStartedActivityForResult().intent.getExtras()));
    }

    /**
     * Prints extras in key order so the assertions do not depend on the Bundle's order.
     */
    private static String sorted(Bundle extras) {
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(extras.keySet())) {
            text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(extras.get(key));
        }
        return text.toString();
    }
}
