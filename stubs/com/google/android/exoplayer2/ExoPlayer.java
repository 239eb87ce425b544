// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing; this is the player that is prepared with media sources.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * A player that plays what a media source holds.
 */
public interface ExoPlayer extends Player {

    /**
     * Same as prepare(mediaSource, true, true).
     */
    void prepare(MediaSource mediaSource);

    /**
     * Makes the source's windows the playlist and starts loading it.
     *
     * @param resetPosition true to start at the first window, false to keep the current window index
     * @param resetState    true to drop the old playlist first; the stand-in replaces it either way
     */
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
