// Stand-in for the Facebook SDK and its Graph service: a request answers at once, on the calling thread, from
// the in-memory graph that a run or a test fills; a path it lacks, or no token, is an error.
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    /** The graph: a path such as "me/friends", without its leading slash, to the JSON it answers. */
    public static final Map<String, JSONObject> graph = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.replaceFirst("^/", "");
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /** The graph answers whole objects, so fields and limits change nothing here. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        JSONObject answer = accessToken == null ? null : graph.get(graphPath);
        callback.onCompleted(new GraphResponse(answer,
                answer == null ? new FacebookRequestError("no answer for " + graphPath) : null));
    }
}
