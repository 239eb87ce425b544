package com.jalmero.vdpfilemanager.event;

import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * Posted while downloading: count is the number of 1024-byte blocks written so far, lenght the
 * file size in bytes and downloadTime the estimated time left in milliseconds.
 */
public class UpdateWorkerProgressEvent {
    private int mCount;
    private DownloadObject mDownloadObject;
    private int mLenght;
    private long mDownloadTime;

    public UpdateWorkerProgressEvent(int count, DownloadObject downloadObject, int lenght, long downloadTime) {
        this.mCount = count;
        this.mDownloadObject = downloadObject;
        this.mLenght = lenght;
        this.mDownloadTime = downloadTime;
    }

    public int getCount() {
        return mCount;
    }

    public DownloadObject getDownloadObject() {
        return mDownloadObject;
    }

    public int getLenght() {
        return mLenght;
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }
}
