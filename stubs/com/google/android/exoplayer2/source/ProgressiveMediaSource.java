// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing; this source is one media file, a single window.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * One media file, played as one window.
 */
public final class ProgressiveMediaSource implements MediaSource {

    private final Uri mUri;

    private ProgressiveMediaSource(Uri uri) {
        mUri = uri;
    }

    @Override
    public List<Uri> getWindowUris() {
        return Collections.singletonList(mUri);
    }

    /**
     * Makes sources. The real one reads the media through the data source and extractors; the
     * stand-in reads nothing, so it only takes them.
     */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
