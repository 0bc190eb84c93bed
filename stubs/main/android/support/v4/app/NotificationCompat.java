// Stand-in for the Android support library's NotificationCompat: hands each call on to
// android.app.Notification.Builder and its styles.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * A null style throws NullPointerException in this stub, while the support library's
         * Builder accepts null and clears the style.
         */
        public Builder setStyle(Style style) {
            builder.setStyle(style.platformStyle());
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style platformStyle();
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle picture = new Notification.BigPictureStyle();

        @Override
        Notification.Style platformStyle() {
            return picture;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            picture.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            picture.setSummaryText(text);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap bitmap) {
            picture.bigPicture(bitmap);
            return this;
        }
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle text = new Notification.BigTextStyle();

        @Override
        Notification.Style platformStyle() {
            return text;
        }

        public BigTextStyle bigText(CharSequence bigText) {
            text.bigText(bigText);
            return this;
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            text.setBigContentTitle(title);
            return this;
        }
    }
}
