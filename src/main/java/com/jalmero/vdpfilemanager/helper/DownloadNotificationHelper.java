package com.jalmero.vdpfilemanager.helper;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.model.Constants;
import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * The notification of one running download, titled with the file name, on the channel that
 * DownloadWorker creates. Every state of the download replaces the same notification, whose id is
 * the download object's id.
 */
public class DownloadNotificationHelper {

    private Context mContext;
    private DownloadObject mDownloadObject;
    private NotificationCompat.Builder mBuilder;

    public DownloadNotificationHelper(Context context, DownloadObject downloadObject, String fileName) {
        mContext = context;
        mDownloadObject = downloadObject;
        mBuilder = new NotificationCompat.Builder(context, Constants.ARGS_KEY_NOTIF_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_splash_logo)
                .setContentTitle(fileName)
                .setOnlyAlertOnce(true);
    }

    /**
     * Shown before the file length is known: an ongoing notification with an indeterminate
     * progress bar.
     */
    public void setPreDownloadNotification() {
        mBuilder.setContentText(mContext.getString(R.string.download_in_progress))
                .setProgress(0, 0, true)
                .setOngoing(true);
        NotificationManagerCompat.from(mContext).notify(mDownloadObject.getId(), mBuilder.build());
    }

    /**
     * count is the number of 1024-byte blocks written so far and lenght the file length in bytes,
     * so the percent is count * 100 / (lenght / 1024). A length under 1024 bytes counts as one
     * block.
     */
    public void updateDownloadNotification(int lenght, int count, NotificationManagerCompat notificationManagerCompat) {
        int progress = count * 100 / Math.max(1, lenght / 1024);
        mBuilder.setContentText(mContext.getString(R.string.download_in_progress))
                .setProgress(100, progress, false)
                .setOngoing(true);
        notificationManagerCompat.notify(mDownloadObject.getId(), mBuilder.build());
    }

    /**
     * Removes the progress bar and leaves a dismissable "complete" notification.
     */
    public void finishDownloadNotification(NotificationManagerCompat notificationManagerCompat, int lenght) {
        mBuilder.setContentText(mContext.getString(R.string.download_complete))
                .setProgress(0, 0, false)
                .setOngoing(false);
        notificationManagerCompat.notify(mDownloadObject.getId(), mBuilder.build());
    }

    /**
     * Called when the download's work is stopped: removes the progress bar and leaves a
     * dismissable "canceled" notification.
     */
    public void stopDownloadNotification(NotificationManagerCompat notificationManagerCompat, int lenght) {
        mBuilder.setContentText(mContext.getString(R.string.canceled))
                .setProgress(0, 0, false)
                .setOngoing(false);
        notificationManagerCompat.notify(mDownloadObject.getId(), mBuilder.build());
    }
}
