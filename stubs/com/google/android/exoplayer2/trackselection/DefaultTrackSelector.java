// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so this track selector has no tracks to choose from.
package com.google.android.exoplayer2.trackselection;

/**
 * Chooses the tracks the player renders.
 */
public class DefaultTrackSelector {
}
