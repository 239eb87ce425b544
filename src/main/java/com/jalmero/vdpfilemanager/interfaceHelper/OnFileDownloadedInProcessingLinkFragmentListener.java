package com.jalmero.vdpfilemanager.interfaceHelper;

/**
 * A download started from the link screen finished; isFile and isPlayList tell what was downloaded.
 */
public interface OnFileDownloadedInProcessingLinkFragmentListener {
    void onFileDownloadedInProcessingLinkFragment(boolean isFile, boolean isPlayList);
}
