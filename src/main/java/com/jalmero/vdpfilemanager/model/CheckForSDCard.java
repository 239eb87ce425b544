package com.jalmero.vdpfilemanager.model;

import android.os.Environment;

public class CheckForSDCard {

    /**
     * True when external storage is mounted with read and write access.
     */
    public boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
