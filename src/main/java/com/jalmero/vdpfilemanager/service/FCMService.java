/*
 * Receives push messages and shows any message that has a notification payload as a local
 * notification. If the payload carries an image URL, the image is fetched over HTTP and used as
 * the large icon. Messages without a notification payload are ignored.
 */
package com.jalmero.vdpfilemanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalmero.vdpfilemanager.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the notification part is used; data-only messages produce nothing.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on API 26+, and the builder below uses the same
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("com.jalmero.vdpfilemanager","VDP news", importance);
            mChannel.setDescription("FCM notification");
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.jalmero.vdpfilemanager");
        // The two branches differ only in the large icon. getBitmapFromURL blocks until the image
        // is fetched.
        if (remoteMessage.getNotification().getImageUrl() != null){
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_splash_logo)
                    .setLargeIcon(getBitmapFromURL(remoteMessage.getNotification().getImageUrl().toString()))
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody()).setContentInfo("Content info");
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_splash_logo)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody()).setContentInfo("Content info");
        }

        // A random id gives each message its own notification rather than replacing the last one,
        // though two random ids can collide.
        mNotificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }

    /**
     * Downloads and decodes an image synchronously. It returns null on IOException, and
     * BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (IOException e) {
            return null;

        }
    }
}
