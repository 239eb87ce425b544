/*
 * Rebuilds saved playlist state from a Bundle and hands it to a listener in a single call. run
 * reads the playlist count, the current URL, one parcelable list per index and a restore flag,
 * then calls onGetBundleData on whichever thread ran it.
 */
package com.jalmero.vdpfilemanager.helper;

import android.os.Bundle;

import com.jalmero.vdpfilemanager.model.DownloadObject;

import java.util.ArrayList;

public class GetBundleDataRunnable implements Runnable {

    private OnGetBundleDataListener listener;

    private Bundle mSavedState;

    private int mArrayListResultCount;
    private String mCurrentUrl;
    private ArrayList<ArrayList<DownloadObject>> mAlPlaylistDownloadObjects = new ArrayList<>();
    private boolean isRestoreState;

    public interface OnGetBundleDataListener {
        void onGetBundleData(ArrayList<ArrayList<DownloadObject>> alPlaylistDownloadObjects, String currentUrl,
                             boolean isRestoreState);
    }

    public GetBundleDataRunnable(Bundle savedState, OnGetBundleDataListener listener) {
        mSavedState = savedState;
        this.listener = listener;
    }

    @Override
    public void run() {

        mArrayListResultCount = mSavedState.getInt("array_list_result_count");
        mCurrentUrl = mSavedState.getString("current_url");

        mAlPlaylistDownloadObjects = new ArrayList<>();

        // Восстановить данные из Bundle
        for (int i =0; i < mArrayListResultCount; i++) {
            mAlPlaylistDownloadObjects.add(mSavedState.getParcelableArrayList("array_list_result" + i));
        }

        isRestoreState = mSavedState.getBoolean("is_restore_state");

        listener.onGetBundleData(mAlPlaylistDownloadObjects, mCurrentUrl, isRestoreState);
    }
}
