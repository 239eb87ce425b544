package com.jalmero.vdpfilemanager.interfaceHelper;

import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * The user removed a waiting or canceled file from the download queue.
 */
public interface OnFileInQueueDeletedListener {
    void onFileInQueueDeleted(DownloadObject downloadObject);
}
