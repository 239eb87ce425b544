package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * A canceled download has finished stopping, so the queue can go on.
 */
public interface OnCanceledFileFinishedListener {
    void onCanceledFileFinished();
}
