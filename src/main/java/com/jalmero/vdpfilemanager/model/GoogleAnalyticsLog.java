package com.jalmero.vdpfilemanager.model;

/**
 * One recorded Google Analytics event, a row of the analytics screen: when it was sent, its
 * category, action and label, and the values of custom dimensions 2, 3 and 4, each null when the
 * event did not set that dimension.
 */
public class GoogleAnalyticsLog {
    private String mTime;
    private String mGACategory;
    private String mGAAction;
    private String mGALabel;
    private String mGACustomDimen2;
    private String mGACustomDimen3;
    private String mGACustomDimen4;

    public GoogleAnalyticsLog(String time, String gaCategory, String gaAction, String gaLabel,
                              String gaCustomDimen2, String gaCustomDimen3, String gaCustomDimen4) {
        this.mTime = time;
        this.mGACategory = gaCategory;
        this.mGAAction = gaAction;
        this.mGALabel = gaLabel;
        this.mGACustomDimen2 = gaCustomDimen2;
        this.mGACustomDimen3 = gaCustomDimen3;
        this.mGACustomDimen4 = gaCustomDimen4;
    }

    public String getTime() {
        return mTime;
    }

    public String getGACategory() {
        return mGACategory;
    }

    public String getGAAction() {
        return mGAAction;
    }

    public String getGALabel() {
        return mGALabel;
    }

    public String getGACustomDimen2() {
        return mGACustomDimen2;
    }

    public String getGACustomDimen3() {
        return mGACustomDimen3;
    }

    public String getGACustomDimen4() {
        return mGACustomDimen4;
    }
}
