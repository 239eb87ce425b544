package com.jalmero.vdpfilemanager.interfaceHelper;

import androidx.fragment.app.Fragment;

/**
 * Scroll the listing to the named file or folder; fragment is the fragment shown.
 */
public interface OnScrollRecyclerViewToNewFileListener {
    void onScrollRecyclerViewToNewFile(String newFileName, Fragment fragment);
}
