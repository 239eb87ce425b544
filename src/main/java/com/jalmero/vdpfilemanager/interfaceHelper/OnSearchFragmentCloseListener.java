package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * The search screen was closed.
 */
public interface OnSearchFragmentCloseListener {
    void onSearchFragmentClose();
}
