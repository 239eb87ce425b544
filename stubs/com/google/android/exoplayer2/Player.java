// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing; this is the player interface the app, PlayerView and PlayerNotificationManager use.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A player of a playlist of windows (one per media item), with play/pause and listeners.
 */
public interface Player {

    /**
     * Not prepared, stopped or released.
     */
    int STATE_IDLE = 1;
    /**
     * Prepared, the media is not loaded yet.
     */
    int STATE_BUFFERING = 2;
    /**
     * The media is loaded and can play.
     */
    int STATE_READY = 3;

    /**
     * The position jumped because of a seek (also to another window).
     */
    int DISCONTINUITY_REASON_SEEK = 1;

    /**
     * The timeline came from preparing a media source.
     */
    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    /**
     * Receives the player's events, on the thread that made the player.
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        /**
         * Called when the tracks of the current window become known, so also each time the current
         * window changes.
         */
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /**
     * @return one of the STATE_ constants
     */
    int getPlaybackState();

    /**
     * Plays when true, pauses when false.
     */
    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /**
     * Makes windowIndex the current window. The stand-in keeps no position within a window, so
     * positionMs (C.TIME_UNSET for the default position) is not kept.
     */
    void seekTo(int windowIndex, long positionMs);

    /**
     * Moves to the next window of the playlist, as the controls' next button or the end of an item
     * would; does nothing on the last window.
     */
    void next();

    /**
     * Stops playback; the player goes idle and keeps its playlist.
     */
    void stop();

    /**
     * Releases the player: the playlist and the listeners are dropped, and no event follows.
     */
    void release();

    /**
     * @return the playlist that was prepared, or Timeline.EMPTY
     */
    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();
}
