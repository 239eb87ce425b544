// Stand-in for Firebase Cloud Messaging, which no registry here serves: a received push message,
// read from the bundle Firebase delivers it in.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message. Its bundle holds the data pairs as String extras, and, for a message with a
 * notification, "gcm.n.e" = "1" with "gcm.n.title", "gcm.n.body" and "gcm.n.image" (an image URL).
 * Keys starting with "google." or "gcm." and the keys "from", "message_type" and "collapse_key"
 * belong to Firebase, not to the data.
 */
public final class RemoteMessage {

    private final Bundle mBundle;

    /**
     * @param bundle the message as Firebase delivers it, the extras of the service's Intent
     */
    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * @return the data pairs of the message
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type")
                    && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * @return the notification of the message, or null for a data-only message
     */
    @Nullable
    public Notification getNotification() {
        if ("1".equals(mBundle.getString("gcm.n.e"))) {
            return new Notification(mBundle);
        }
        return null;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String mTitle;
        private final String mBody;
        private final String mImageUrl;

        private Notification(Bundle bundle) {
            mTitle = bundle.getString("gcm.n.title");
            mBody = bundle.getString("gcm.n.body");
            mImageUrl = bundle.getString("gcm.n.image");
        }

        @Nullable
        public String getTitle() {
            return mTitle;
        }

        @Nullable
        public String getBody() {
            return mBody;
        }

        @Nullable
        public Uri getImageUrl() {
            return mImageUrl != null ? Uri.parse(mImageUrl) : null;
        }
    }
}
