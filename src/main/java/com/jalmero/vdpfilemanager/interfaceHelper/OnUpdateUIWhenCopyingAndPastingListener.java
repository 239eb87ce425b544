package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * Reload the listing of parentPath (relative path) and scroll to startUploadedFile.
 */
public interface OnUpdateUIWhenCopyingAndPastingListener {
    void onUpdateUIWhenCopyingAndPasting(String parentPath, String startUploadedFile);
}
