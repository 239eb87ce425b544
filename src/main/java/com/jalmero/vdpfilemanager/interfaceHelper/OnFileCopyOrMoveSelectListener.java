package com.jalmero.vdpfilemanager.interfaceHelper;

import androidx.fragment.app.Fragment;

import com.jalmero.vdpfilemanager.adapter.FileManagerListRecyclerAdapter;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

/**
 * The user chose the target of a copy (isCopy) or move: the item goes to path; adapter and
 * fragment are the listing shown.
 */
public interface OnFileCopyOrMoveSelectListener {
    void onFileCopyOrMoveSelected(boolean isCopy, FileManagerItem fileManagerItem, String path,
                                  FileManagerListRecyclerAdapter adapter, Fragment fragment);
}
