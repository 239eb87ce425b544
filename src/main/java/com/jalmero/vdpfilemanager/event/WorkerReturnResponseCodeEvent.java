package com.jalmero.vdpfilemanager.event;

/**
 * Posted when the download server answers with a code other than 200.
 */
public class WorkerReturnResponseCodeEvent {
    private int mResponseCode;

    public WorkerReturnResponseCodeEvent(int responseCode) {
        this.mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
