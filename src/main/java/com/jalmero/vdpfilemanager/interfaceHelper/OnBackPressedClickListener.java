package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * The file manager's back arrow: open the given parent directory (a relative path; null when it
 * is not known).
 */
public interface OnBackPressedClickListener {
    void onBackPressedClick(String parentPath);
}
