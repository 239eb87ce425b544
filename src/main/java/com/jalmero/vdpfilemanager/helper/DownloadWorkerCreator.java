package com.jalmero.vdpfilemanager.helper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalmero.vdpfilemanager.model.Constants;
import com.jalmero.vdpfilemanager.model.DownloadObject;
import com.jalmero.vdpfilemanager.service.DownloadWorker;

import java.util.UUID;

/**
 * Starts the download of one DownloadObject as a DownloadWorker. The worker rebuilds the object
 * from the input Data under the same "worker_params_*" keys.
 */
public class DownloadWorkerCreator {

    /**
     * Enqueues the download and returns the id of its work request, with which it can be
     * cancelled. WorkManager must have been initialised by the app before this call.
     */
    public UUID createWorker(DownloadObject downloadObject) {
        Data inputData = new Data.Builder()
                .putString(Constants.ARGS_KEY_WORKER_PARAMS_URL, downloadObject.getUrl())
                .putString(Constants.ARGS_KEY_WORKER_PARAMS_NAME, downloadObject.getName())
                .putString(Constants.ARGS_KEY_WORKER_PARAMS_SUBNAME, downloadObject.getSubname())
                .putBoolean(Constants.ARGS_KEY_WORKER_PARAMS_NO_AUDIO, downloadObject.isNoAudio())
                .putString(Constants.ARGS_KEY_WORKER_PARAMS_TITLE, downloadObject.getTitle())
                .putString(Constants.ARGS_KEY_WORKER_PARAMS_IMAGE, downloadObject.getImage())
                .putLong(Constants.ARGS_KEY_WORKER_PARAMS_FILESIZE, downloadObject.getFilesize())
                .putString(Constants.ARGS_KEY_WORKER_PARAMS_DURATION, downloadObject.getDuration())
                .putBoolean(Constants.ARGS_KEY_WORKER_PARAMS_IS_CANCELED, downloadObject.isCanceled())
                .build();

        OneTimeWorkRequest downloadWorkRequest = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance().enqueue(downloadWorkRequest);

        return downloadWorkRequest.getId();
    }
}
