// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so no media bytes are ever read.
package com.google.android.exoplayer2.upstream;

/**
 * Where media bytes are read from.
 */
public interface DataSource {

    /**
     * Makes data sources.
     */
    interface Factory {
    }
}
