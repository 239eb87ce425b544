// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing; this source plays other sources one after the other.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows of its sources, in the order the sources were added.
 */
public class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> mMediaSources = new ArrayList<>();

    public ConcatenatingMediaSource() {
    }

    public void addMediaSource(MediaSource mediaSource) {
        mMediaSources.add(mediaSource);
    }

    @Override
    public List<Uri> getWindowUris() {
        List<Uri> windowUris = new ArrayList<>();
        for (MediaSource mediaSource : mMediaSources) {
            windowUris.addAll(mediaSource.getWindowUris());
        }
        return windowUris;
    }
}
