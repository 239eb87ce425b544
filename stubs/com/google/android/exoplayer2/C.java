// Stand-in for the ExoPlayer library, which no registry here serves: the constants the app uses.
package com.google.android.exoplayer2;

/**
 * Constants of the player.
 */
public final class C {

    /**
     * A time that is not set; as a seek position it means the window's default position.
     */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /**
     * An index that is not set.
     */
    public static final int INDEX_UNSET = -1;

    private C() {
    }
}
