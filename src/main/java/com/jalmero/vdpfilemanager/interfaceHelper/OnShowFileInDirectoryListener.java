package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * Show the directory at currentPath in the file manager, scrolled to fileName.
 */
public interface OnShowFileInDirectoryListener {
    void onShowFileInDirectory(String currentPath, String fileName);
}
