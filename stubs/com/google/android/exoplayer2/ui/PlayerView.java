// Stand-in for the ExoPlayer library, which no registry here serves: a plain player that renders
// nothing, so this view draws no video. It holds the player it is given and the shown/hidden state
// of its (invisible) controls, which a touch toggles and a timeout hides.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

/**
 * The view of a player and of its playback controls.
 */
public class PlayerView extends FrameLayout {

    /**
     * Told when the controls are shown (View.VISIBLE) or hidden (View.GONE).
     */
    public interface ControllerVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    private static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    @Nullable
    private Player mPlayer;
    private boolean mUseArtwork = true;
    private int mControllerShowTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    private boolean mControllerHideOnTouch = true;
    private boolean mControllerVisible;
    @Nullable
    private ControllerVisibilityListener mControllerVisibilityListener;

    private final Runnable mHideAction = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * Shows the given player; the controls show when a player is set and hide when it is removed.
     */
    public void setPlayer(@Nullable Player player) {
        if (mPlayer == player) {
            return;
        }
        mPlayer = player;
        if (player != null) {
            showController();
        } else {
            hideController();
        }
    }

    /**
     * Whether the audio's artwork is shown; the stand-in shows none either way.
     */
    public void setUseArtwork(boolean useArtwork) {
        mUseArtwork = useArtwork;
    }

    public boolean getUseArtwork() {
        return mUseArtwork;
    }

    public int getControllerShowTimeoutMs() {
        return mControllerShowTimeoutMs;
    }

    /**
     * @param controllerShowTimeoutMs how long the controls stay shown; 0 or less keeps them shown
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        mControllerShowTimeoutMs = controllerShowTimeoutMs;
        if (mControllerVisible) {
            showController();
        }
    }

    public boolean getControllerHideOnTouch() {
        return mControllerHideOnTouch;
    }

    /**
     * @param controllerHideOnTouch whether a touch hides the shown controls
     */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        mControllerHideOnTouch = controllerHideOnTouch;
    }

    public void setControllerVisibilityListener(@Nullable ControllerVisibilityListener listener) {
        mControllerVisibilityListener = listener;
    }

    public boolean isControllerVisible() {
        return mControllerVisible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlayer == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        return performClick();
    }

    /**
     * Shows the hidden controls, or hides the shown ones when a touch may hide them.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (!mControllerVisible) {
            showController();
        } else if (mControllerHideOnTouch) {
            hideController();
        }
        return true;
    }

    private void showController() {
        removeCallbacks(mHideAction);
        if (!mControllerVisible) {
            mControllerVisible = true;
            if (mControllerVisibilityListener != null) {
                mControllerVisibilityListener.onVisibilityChanged(VISIBLE);
            }
        }
        if (mControllerShowTimeoutMs > 0) {
            postDelayed(mHideAction, mControllerShowTimeoutMs);
        }
    }

    private void hideController() {
        removeCallbacks(mHideAction);
        if (mControllerVisible) {
            mControllerVisible = false;
            if (mControllerVisibilityListener != null) {
                mControllerVisibilityListener.onVisibilityChanged(GONE);
            }
        }
    }
}
