package com.jalmero.vdpfilemanager.interfaceHelper;

import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * The user canceled the file that is downloading now; the object is already marked canceled.
 */
public interface OnDownloadFileIsCanceledListener {
    void onDownloadFileIsCanceled(DownloadObject downloadObject);
}
