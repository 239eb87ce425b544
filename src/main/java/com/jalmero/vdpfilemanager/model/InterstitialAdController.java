package com.jalmero.vdpfilemanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of ads.json, which tells how the interstitial ad is to be displayed.
 */
public class InterstitialAdController {

    @SerializedName("display_mode")
    private String mDisplayMode;
}
