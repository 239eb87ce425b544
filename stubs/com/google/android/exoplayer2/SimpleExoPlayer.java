// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing. It keeps the playlist, the current window, play/pause, the volume and the listeners, and
// tells the listeners what the real player would when it is prepared, seeks or moves on.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player. Changes made through its methods are seen at once by its getters; what the real
 * player learns from loading the media (the timeline, the ready state, the tracks of the current
 * window) is reported on the next turn of the player's looper.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mHandler;
    private final CopyOnWriteArraySet<Player.EventListener> mListeners = new CopyOnWriteArraySet<>();

    private Timeline mTimeline = Timeline.EMPTY;
    private int mWindowIndex;
    /**
     * The window whose tracks the listeners were last told about, or C.INDEX_UNSET.
     */
    private int mTracksWindowIndex = C.INDEX_UNSET;
    private boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;
    private float mVolume = 1f;

    SimpleExoPlayer(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        mHandler.removeCallbacksAndMessages(null);
        mTimeline = new Timeline(mediaSource.getWindowUris());
        if (resetPosition) {
            mWindowIndex = 0;
        }
        mTracksWindowIndex = C.INDEX_UNSET;
        setPlaybackState(STATE_BUFFERING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : mListeners) {
                    listener.onTimelineChanged(mTimeline, null, TIMELINE_CHANGE_REASON_PREPARED);
                }
                setPlaybackState(STATE_READY);
                reportTracks();
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return mPlaybackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            for (Player.EventListener listener : mListeners) {
                listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        mWindowIndex = windowIndex;
        for (Player.EventListener listener : mListeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : mListeners) {
                    listener.onSeekProcessed();
                }
                reportTracks();
            }
        });
    }

    @Override
    public void next() {
        if (mWindowIndex + 1 < mTimeline.getWindowCount()) {
            seekTo(mWindowIndex + 1, C.TIME_UNSET);
        }
    }

    @Override
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mTracksWindowIndex = C.INDEX_UNSET;
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mTimeline = Timeline.EMPTY;
        mWindowIndex = 0;
        mTracksWindowIndex = C.INDEX_UNSET;
        mPlaybackState = STATE_IDLE;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return mTimeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return mWindowIndex;
    }

    /**
     * @param volume 0 is silent, 1 is full volume
     */
    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mVolume;
    }

    private void setPlaybackState(int playbackState) {
        if (mPlaybackState != playbackState) {
            mPlaybackState = playbackState;
            for (Player.EventListener listener : mListeners) {
                listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
            }
        }
    }

    /**
     * Once the media is loaded, tells the listeners about the tracks of the current window when
     * they have not heard of that window yet. The stand-in reads no media, so the tracks are empty.
     */
    private void reportTracks() {
        if (mPlaybackState == STATE_READY && mTracksWindowIndex != mWindowIndex) {
            mTracksWindowIndex = mWindowIndex;
            for (Player.EventListener listener : mListeners) {
                listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
            }
        }
    }
}
