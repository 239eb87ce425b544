// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so a media source here is just the media it plays, one window per item.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

/**
 * Media that a player can be prepared with.
 */
public interface MediaSource {

    /**
     * @return the Uri of each window of this source, in play order
     */
    List<Uri> getWindowUris();
}
