/*
 * Runs a file search in the background. It reads the search text from the work input, gives it to
 * GetDirectoryHelper, and broadcasts the found items to this app.
 */
package com.jalmero.vdpfilemanager.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalmero.vdpfilemanager.helper.GetDirectoryHelper;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

import java.util.ArrayList;

public class SearchFilesWorker extends Worker {

    private Context mContext;
    private ArrayList<FileManagerItem> mAlFoundedFiles = new ArrayList<>();
    private String mSearchCombination;

    public SearchFilesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        // Null when the input has no "search_combination" key; the value is passed to
        // GetDirectoryHelper unchanged.
        mSearchCombination = getInputData().getString("search_combination");
        GetDirectoryHelper getDirectoryHelper = new GetDirectoryHelper(mSearchCombination);
        mAlFoundedFiles = getDirectoryHelper.startSearchFiles(mSearchCombination);
        sendBroadcastReceiverFoundedFiles(mAlFoundedFiles);

        // Reports success whatever the search found; the results travel only by the broadcast.
        return Result.success();
    }

    private void sendBroadcastReceiverFoundedFiles(ArrayList<FileManagerItem> mAlFoundedFiles) {
        Intent intent = new Intent("intent_filter_broadcast_founded_files");
        // The list is put as a Serializable extra, so every FileManagerItem in it must serialize.
        intent.putExtra("founded_files", mAlFoundedFiles);
        // Only this app receives the user's found files.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
