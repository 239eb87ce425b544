// Stand-in for the myTarget ads SDK, which no registry here serves. There is no ad server, so a
// load always answers that there is no ad, and nothing is ever shown.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad of an ad slot.
 */
public final class InterstitialAd {

    /**
     * Told how loading and showing the ad goes, on the main thread.
     */
    public interface InterstitialAdListener {

        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private final int mSlotId;
    private InterstitialAdListener mListener;

    public InterstitialAd(int slotId, Context context) {
        mSlotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * Asks for an ad of the slot; the answer, onNoAd, comes later on the main thread.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAd("No ad server for slot " + mSlotId, InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Shows the loaded ad in a dialog; no ad is ever loaded here, so there is nothing to show.
     */
    public void showDialog() {
    }
}
