package com.jalmero.vdpfilemanager.helper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows a short pressed state on a button: its background switches to the pressed drawable and
 * back to the normal one a moment later.
 */
public class ButtonAnimatorHelper {

    private static final long PRESSED_STATE_DURATION_MILLIS = 150;

    /**
     * Returns at once; the normal background comes back on the main thread after
     * PRESSED_STATE_DURATION_MILLIS, even if the view is no longer shown by then.
     */
    public void initial(final View view, Drawable pressedDrawable, final Drawable normalDrawable) {
        view.setBackground(pressedDrawable);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackground(normalDrawable);
            }
        }, PRESSED_STATE_DURATION_MILLIS);
    }
}
