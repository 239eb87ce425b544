// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so it buffers nothing and this load control has nothing to decide.
package com.google.android.exoplayer2;

/**
 * Decides how much media the player buffers.
 */
public class DefaultLoadControl {
}
