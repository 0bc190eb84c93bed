// Stand-in for the Facebook SDK: what a link share shows, kept as the extras of its screen.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent {
    private final Bundle parameters;

    private ShareLinkContent(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setContentTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            parameters.putString("description", description);
            return this;
        }

        /**
         * setImageUrl and setContentUrl throw on a null Uri here, while the SDK's builder just
         * stores null.
         */
        public Builder setImageUrl(Uri imageUrl) {
            parameters.putString("image_url", imageUrl.toString());
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            parameters.putString("content_url", contentUrl.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(parameters);
        }
    }
}
