// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing. Its speed never changes, so no parameters are ever made or reported.
package com.google.android.exoplayer2;

/**
 * The playback speed and pitch, which the stand-in does not change.
 */
public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
