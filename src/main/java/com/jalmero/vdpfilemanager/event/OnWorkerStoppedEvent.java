package com.jalmero.vdpfilemanager.event;

/**
 * Posted when the download worker is stopped before the file is complete.
 */
public class OnWorkerStoppedEvent {
    private String mFileName;
    private int mLenght;

    public OnWorkerStoppedEvent(String fileName, int lenght) {
        this.mFileName = fileName;
        this.mLenght = lenght;
    }
}
