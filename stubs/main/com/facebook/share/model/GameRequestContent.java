// Stand-in for the Facebook SDK: what a game request shows, kept as the extras of its screen.
package com.facebook.share.model;

import android.os.Bundle;

public class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    public enum Filters { APP_USERS, APP_NON_USERS }

    /**
     * Content is kept only as a Bundle of strings; the SDK's class exposes a getter for each field
     * instead.
     */
    private final Bundle parameters;

    private GameRequestContent(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            parameters.putString("message", message);
            return this;
        }

        public Builder setTo(String to) {
            parameters.putString("to", to);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            parameters.putString("action_type", actionType.name());
            return this;
        }

        public Builder setObjectId(String objectId) {
            parameters.putString("object_id", objectId);
            return this;
        }

        public Builder setData(String data) {
            parameters.putString("data", data);
            return this;
        }

        public Builder setFilters(Filters filters) {
            parameters.putString("filters", filters.name());
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(parameters);
        }
    }
}
