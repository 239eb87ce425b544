/*
 * Extends ProgressBar so that each setProgress(int) call is also passed to one optional listener,
 * after the bar has stored the value; setting a new listener replaces the old one.
 */
package com.jalmero.vdpfilemanager.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnProgressChangedListener onProgressChangedListener;

    /**
     * The listener gets the argument as passed, not the clamped stored value: with max 100,
     * setProgress(150) reports 150. A null listener means no one is told.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(progress);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

}
