package com.jalmero.vdpfilemanager.interfaceHelper;

import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * The user restarted the canceled file at the given position of the download queue.
 */
public interface OnFileInQueueRestartedListener {
    void onFileInQueueRestarted(DownloadObject downloadObject, int position);
}
