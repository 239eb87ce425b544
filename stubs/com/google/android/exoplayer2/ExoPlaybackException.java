// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so it never fails and never makes this error.
package com.google.android.exoplayer2;

/**
 * An error of playback, given to Player.EventListener.onPlayerError.
 */
public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException() {
    }
}
