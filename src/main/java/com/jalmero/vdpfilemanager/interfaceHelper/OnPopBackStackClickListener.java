package com.jalmero.vdpfilemanager.interfaceHelper;

import com.jalmero.vdpfilemanager.adapter.FileManagerListRecyclerAdapter;

/**
 * A file manager listing is shown: its path and adapter, the target of a later copy or move.
 */
public interface OnPopBackStackClickListener {
    void onPopBackStackClick(String currentPath, FileManagerListRecyclerAdapter adapter);
}
