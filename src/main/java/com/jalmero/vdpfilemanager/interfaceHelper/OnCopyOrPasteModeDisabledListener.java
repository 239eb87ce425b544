package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * The copy or move mode was left.
 */
public interface OnCopyOrPasteModeDisabledListener {
    void onCopyOrPasteModeDisabled();
}
