// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing; it reads no media, so the tracks it reports are always this empty array.
package com.google.android.exoplayer2.source;

/**
 * The track groups of the current window.
 */
public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    private TrackGroupArray() {
    }
}
