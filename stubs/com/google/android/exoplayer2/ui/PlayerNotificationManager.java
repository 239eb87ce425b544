// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing. This posts the player's notification for the current item, with the title, text, large
// icon and tap intent its MediaDescriptionAdapter gives, and cancels it when the player goes idle or
// is removed. It has no playback buttons.
package com.google.android.exoplayer2.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Keeps a notification up to date with the player's current item while the player is not idle.
 */
public class PlayerNotificationManager {

    /**
     * Describes the current item of a player for the notification.
     */
    public interface MediaDescriptionAdapter {

        String getCurrentContentTitle(Player player);

        /**
         * @return what a tap on the notification sends, or null for nothing
         */
        @Nullable
        PendingIntent createCurrentContentIntent(Player player);

        @Nullable
        String getCurrentContentText(Player player);

        /**
         * @return the large icon, or null for none
         */
        @Nullable
        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    /**
     * Handed to getCurrentLargeIcon. The real library lets an adapter deliver an icon later
     * through it; here the icon is the one getCurrentLargeIcon returns.
     */
    public final class BitmapCallback {

        private BitmapCallback() {
        }
    }

    private final Context mContext;
    private final String mChannelId;
    private final int mNotificationId;
    private final MediaDescriptionAdapter mMediaDescriptionAdapter;
    @DrawableRes
    private int mSmallIconResourceId = android.R.drawable.ic_media_play;
    @Nullable
    private Player mPlayer;

    private final Player.EventListener mPlayerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            updateNotification();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateNotification();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateNotification();
        }
    };

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
                                      MediaDescriptionAdapter mediaDescriptionAdapter) {
        mContext = context.getApplicationContext();
        mChannelId = channelId;
        mNotificationId = notificationId;
        mMediaDescriptionAdapter = mediaDescriptionAdapter;
    }

    /**
     * Creates the notification channel (low importance) and a manager that posts its notification
     * there under notificationId.
     */
    public static PlayerNotificationManager createWithNotificationChannel(
            Context context, String channelId, @StringRes int channelName,
            @StringRes int channelDescription, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(channelName), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(channelDescription));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        return new PlayerNotificationManager(context, channelId, notificationId,
                mediaDescriptionAdapter);
    }

    public void setSmallIcon(@DrawableRes int smallIconResourceId) {
        mSmallIconResourceId = smallIconResourceId;
        if (mPlayer != null) {
            updateNotification();
        }
    }

    /**
     * Follows the given player, or with null stops following and cancels the notification.
     */
    public void setPlayer(@Nullable Player player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
        }
        mPlayer = player;
        if (player == null) {
            NotificationManagerCompat.from(mContext).cancel(mNotificationId);
        } else {
            player.addListener(mPlayerListener);
            updateNotification();
        }
    }

    /**
     * Posts the notification for the player's current item, or cancels it while the player is idle.
     */
    private void updateNotification() {
        if (mPlayer.getPlaybackState() == Player.STATE_IDLE) {
            NotificationManagerCompat.from(mContext).cancel(mNotificationId);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setSmallIcon(mSmallIconResourceId)
                .setContentTitle(mMediaDescriptionAdapter.getCurrentContentTitle(mPlayer))
                .setContentText(mMediaDescriptionAdapter.getCurrentContentText(mPlayer))
                .setLargeIcon(mMediaDescriptionAdapter.getCurrentLargeIcon(mPlayer, new BitmapCallback()))
                .setContentIntent(mMediaDescriptionAdapter.createCurrentContentIntent(mPlayer))
                .setOngoing(mPlayer.getPlayWhenReady())
                .setOnlyAlertOnce(true);
        NotificationManagerCompat.from(mContext).notify(mNotificationId, builder.build());
    }
}
