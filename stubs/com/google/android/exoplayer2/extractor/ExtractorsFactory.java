// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so no media is ever parsed and this makes no extractors.
package com.google.android.exoplayer2.extractor;

/**
 * Makes the extractors that parse media containers.
 */
public interface ExtractorsFactory {
}
