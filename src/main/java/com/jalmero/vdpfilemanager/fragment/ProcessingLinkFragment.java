package com.jalmero.vdpfilemanager.fragment;

import androidx.fragment.app.Fragment;

import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * The link-processing screen is no longer shown by the host. What remains are the callbacks the
 * host activity implements to start a download of the chosen format.
 */
public class ProcessingLinkFragment extends Fragment {

    public interface OnDownloadClickListener {
        void onDownloadClick(DownloadObject downloadObject, String host);
    }

    /**
     * Called when another quality of the same media item is picked for download.
     */
    public interface OnQualityChangedListener {
        void onQualityChanged(DownloadObject downloadObject, String host);
    }
}
