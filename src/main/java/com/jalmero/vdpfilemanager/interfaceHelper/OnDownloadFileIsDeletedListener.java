package com.jalmero.vdpfilemanager.interfaceHelper;

import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * The user deleted the file that is downloading now.
 */
public interface OnDownloadFileIsDeletedListener {
    void onDownloadFileIsDeleted(DownloadObject downloadObject);
}
