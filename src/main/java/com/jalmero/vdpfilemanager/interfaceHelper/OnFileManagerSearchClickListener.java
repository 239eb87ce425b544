package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * The file manager's search icon was tapped.
 */
public interface OnFileManagerSearchClickListener {
    void onFileManagerSearchClick();
}
