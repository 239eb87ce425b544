// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so no media is ever parsed.
package com.google.android.exoplayer2.extractor;

/**
 * The extractors of the usual containers (MP4, WebM, MP3, ...).
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
