// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing; a timeline here is just the prepared playlist, one window per media item.
package com.google.android.exoplayer2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The windows of a prepared media source, in play order.
 */
public final class Timeline {

    public static final Timeline EMPTY = new Timeline(Collections.<Uri>emptyList());

    private final List<Uri> mWindowUris;

    Timeline(List<Uri> windowUris) {
        mWindowUris = Collections.unmodifiableList(new ArrayList<>(windowUris));
    }

    public int getWindowCount() {
        return mWindowUris.size();
    }

    /**
     * @return the Uri of the media that plays in that window
     */
    public Uri getWindowUri(int windowIndex) {
        return mWindowUris.get(windowIndex);
    }
}
