// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so no media bytes are ever read.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Data sources for local files, content Uris and http with the given user agent.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
