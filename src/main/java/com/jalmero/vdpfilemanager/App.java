package com.jalmero.vdpfilemanager;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.jalmero.vdpfilemanager.activity.videoPlayer.player.MediaPlayer;
import com.jalmero.vdpfilemanager.activity.videoPlayer.player.MediaPlayerImpl;

/**
 * The application. It holds the one media player of the process, so VideoPlayerActivity can
 * reattach the same player after a rotation, and it starts WorkManager for the download workers.
 */
public class App extends Application {

    /**
     * Shared by every VideoPlayerActivity instance; it outlives the activity across configuration
     * changes.
     */
    public static final MediaPlayer mediaPlayer = new MediaPlayerImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        WorkManager.initialize(this, new Configuration.Builder().build());
    }
}
