// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing; it selects no tracks, so the selections it reports are empty.
package com.google.android.exoplayer2.trackselection;

/**
 * The tracks selected for the current window: none in the stand-in.
 */
public final class TrackSelectionArray {

    public TrackSelectionArray() {
    }
}
