package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * Every file left in the download queue is canceled, so nothing starts.
 */
public interface OnDownloadQueueIsAllCanceledFilesListener {
    void onDownloadQueueIsAllCanceled();
}
