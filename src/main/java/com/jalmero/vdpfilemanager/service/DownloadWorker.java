/*
 * Runs one file download as background work. doWork rebuilds the download description from the
 * work input and derives a file name that has certain characters removed and does not clash with
 * names in the app's download folder. It then streams the HTTP body to that file in 1 KB reads and
 * reports progress through the notification helper, bus events and broadcasts limited to this
 * app's package. The fields carry state shared by doWork, getDownloadTime and onStopped: the
 * content length, the read counter and the speed-sampling counters. A shared-preference "download
 * in progress" flag is cleared on success, in the catch block and in onStopped.
 */
package com.jalmero.vdpfilemanager.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalmero.vdpfilemanager.event.NoSDCardEvent;
import com.jalmero.vdpfilemanager.event.OnWorkerStoppedEvent;
import com.jalmero.vdpfilemanager.event.SaveCurrentDownloadObjectEvent;
import com.jalmero.vdpfilemanager.event.UpdateWorkerProgressEvent;
import com.jalmero.vdpfilemanager.event.WorkerDownloadFinishedEvent;
import com.jalmero.vdpfilemanager.event.WorkerReturnResponseCodeEvent;
import com.jalmero.vdpfilemanager.helper.DownloadNotificationHelper;
import com.jalmero.vdpfilemanager.helper.FileManagerItemHelper;
import com.jalmero.vdpfilemanager.model.Bus;
import com.jalmero.vdpfilemanager.model.CheckForSDCard;
import com.jalmero.vdpfilemanager.model.Constants;
import com.jalmero.vdpfilemanager.model.DownloadObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadWorker extends Worker {

    private Context mContext;
    private DownloadNotificationHelper mDownloadNotificationHelper;
    private NotificationManagerCompat mNotificationManagerCompat;
    private DownloadObject mDownloadObject;
    private String newFileName;
    private long filesize;
    /**
     * Milliseconds from the last 512-read checkpoint to the current read. It is only updated once
     * mLastUpdateTime is non-zero, and getDownloadTime reads it as one sample.
     */
    private long mMillisSinceLastUpdate;
    /**
     * Time of the last checkpoint; 0 means no checkpoint has happened yet.
     */
    private long mLastUpdateTime;
    /**
     * Content length in bytes from the response headers, or -1 when the server sends none.
     */
    private int lenght;
    private String downloadFileName;
    /**
     * Read count at the previous checkpoint. getDownloadTime treats it as KB already fetched, and
     * the finish broadcast and event report it.
     */
    private long mCounterFromTimeLogic;
    /**
     * Names found in the download folder. They are filled just before a name is chosen and cleared
     * right after.
     */
    private ArrayList<String> mAlFileNames = new ArrayList<>();
    private ArrayList<String> mAlCopyNames;
    private long mTimeToDownloadInMillis;
    /**
     * Running sum of the sampled checkpoint intervals. speed is that sum divided by the number of
     * samples, in milliseconds per 512 reads.
     */
    private long testTime;
    private long speed;
    /**
     * Counts calls to getDownloadTime. It decides whether a call is still warming up, is sampling
     * speed, or reuses the last speed.
     */
    private int testCount;


    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Runs first so the notification channel exists on API 26+ and mNotificationManagerCompat
        // is set before any helper call uses it.
        createNotificationChannel();
        try {
            mDownloadObject = collectDownloadObject();
            // Title with apostrophes removed, followed by the extension that FileManagerItemHelper
            // derives from the download object.
            downloadFileName = getDownloadFileTitle(mDownloadObject.getTitle()) + new FileManagerItemHelper().getFormat(mDownloadObject);
            filesize = mDownloadObject.getFilesize();
            // Over-long names are rebuilt from the first 90 characters of the raw title plus the
            // extension. For example, a 150-character title becomes 90 characters plus the
            // extension. Any apostrophes that come back in this way are removed on the next line.
            if (downloadFileName.length() > 100) {
                downloadFileName = mDownloadObject.getTitle().substring(0, 90) + new FileManagerItemHelper().getFormat(mDownloadObject);
            }
            downloadFileName = checkDownloadName(downloadFileName);
            mDownloadNotificationHelper = new DownloadNotificationHelper(mContext, mDownloadObject, downloadFileName);
            mDownloadNotificationHelper.setPreDownloadNotification();
            // Resets speed sampling so this run starts its estimate from the warm-up phase.
            testCount = 1;
            testTime = 0;
            URL url = new URL(mDownloadObject.getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Set before getContentLength connects: a connected request's method cannot be reset.
            urlConnection.setRequestMethod("GET");
            lenght = urlConnection.getContentLength();
            // Sent before the -1 check, so receivers are told about the download even when no
            // length is known.
            sendBroadcastReceiverPreDownload(lenght, mDownloadObject, 0L);
            if (lenght == -1) {
                urlConnection.disconnect();
                // Without a length nothing is downloaded, so the work fails rather than finishes.
                throw new IOException("No content length: " + mDownloadObject.getUrl());
            } else {
                // getContentLength has already opened the connection, and a repeated connect on an
                // open HttpURLConnection is ignored.
                urlConnection.connect();
                Bus.post(new SaveCurrentDownloadObjectEvent(mDownloadObject.getTitle(), mDownloadObject.getName(), mDownloadObject.isNoAudio(), lenght));
                if (urlConnection.getResponseCode() != 200) {
                    Bus.post(new WorkerReturnResponseCodeEvent(urlConnection.getResponseCode()));
                    // The download is aborted: the error page is not the file.
                    throw new IOException("Response code " + urlConnection.getResponseCode());
                }
                File SDCardRoot;
                // The target folder is the external storage root plus Utils.downloadDirectory.
                if (new CheckForSDCard().isSDCardPresent()) {
                    SDCardRoot = new File(android.os.Environment.getExternalStorageDirectory() + Utils.downloadDirectory);
                } else {
                    Bus.post(new NoSDCardEvent());
                    SDCardRoot = null;
                }
                if (!SDCardRoot.exists()) {
                    SDCardRoot.mkdir();
                }
                File[] files = SDCardRoot.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    mAlFileNames.add(file.getName());
                }
                // The stored file can receive a "(n)" copy suffix. downloadFileName keeps the
                // unsuffixed name for notifications and events.
                newFileName = getDownloadFileName(mAlFileNames);

                File outputFile = new File(SDCardRoot, newFileName);
                // Rejects a name whose canonical path leaves the folder, such as one containing
                // "../".
                if (!outputFile.getCanonicalPath().startsWith(SDCardRoot.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + newFileName);
                }
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
                mAlCopyNames.clear();
                mAlFileNames.clear();
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = urlConnection.getInputStream();

                // count counts reads, not bytes, and each read is treated as one KB against
                // lenght. A read can return fewer than 1024 bytes.
                int count = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                mLastUpdateTime = 0;

                while ((bufferLength = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bufferLength);
                    count++;
                    if (mLastUpdateTime != 0) {
                        mMillisSinceLastUpdate = (System.currentTimeMillis() - mLastUpdateTime);
                    }
                    // The first read reports at once, so listeners see the download start before
                    // the first 512-read checkpoint.
                    if (count == 1) {
                        mDownloadNotificationHelper.updateDownloadNotification(lenght, count, mNotificationManagerCompat);

                        // getDownloadTime is called twice per report, here and in the broadcast.
                        // Each call advances testCount and, while sampling, adds the interval to
                        // testTime.
                        Bus.post(new UpdateWorkerProgressEvent(count, mDownloadObject, lenght, getDownloadTime(lenght, mCounterFromTimeLogic)));
                        sendBroadcastReceiverDownloadProgress(count, lenght, mDownloadObject, getDownloadTime(lenght, mCounterFromTimeLogic));

                    }
                    // Every 512 reads (about 512 KB) is a checkpoint. The time is stamped first,
                    // then the notification, event and broadcast are sent.
                    if (count % 512 == 0) {
                        mLastUpdateTime = System.currentTimeMillis();
                        mDownloadNotificationHelper.updateDownloadNotification(lenght, count, mNotificationManagerCompat);
                        Bus.post(new UpdateWorkerProgressEvent(count, mDownloadObject, lenght, getDownloadTime(lenght, mCounterFromTimeLogic)));
                        sendBroadcastReceiverDownloadProgress(count, lenght, mDownloadObject, getDownloadTime(lenght, mCounterFromTimeLogic));
                        // Stored after the reports, so the estimates at this checkpoint still
                        // subtract the previous checkpoint's count.
                        mCounterFromTimeLogic = count;
                    }
                    // Cancellation is checked after each write. The partial file stays on disk,
                    // and onStopped updates the notification and the flag.
                    if (isStopped()) {
                        fos.close();
                        is.close();
                        return Result.failure();
                    }
                }
                fos.close();
                is.close();
            }
            testCount = 1;
            mDownloadNotificationHelper.finishDownloadNotification(mNotificationManagerCompat, lenght);
            setDownloadInProgress(false);
            sendBroadcastReceiverDownloadFinished(mDownloadObject.getSubname(), mDownloadObject, lenght, mCounterFromTimeLogic);

            Bus.post(new WorkerDownloadFinishedEvent(mDownloadObject, downloadFileName, lenght, mCounterFromTimeLogic, false, newFileName));
            // Reset only after the finish broadcast and event have carried the value.
            mCounterFromTimeLogic = 0;
            return Result.success();
        } catch (Exception ex) {
            ex.printStackTrace();
            setDownloadInProgress(false);
            return Result.failure();
        }
    }

    /**
     * Removes every ', !, * and ~ and keeps all other characters; for example "Don't stop!"
     * becomes "Dont stop".
     */
    private String checkDownloadName(String downloadFileName) {
        if (downloadFileName.contains("'")) {
            downloadFileName = downloadFileName.replace("'", "");
        }
        if (downloadFileName.contains("!")) {
            downloadFileName = downloadFileName.replace("!", "");
        }
        if (downloadFileName.contains("*")) {
            downloadFileName = downloadFileName.replace("*", "");
        }
        if (downloadFileName.contains("~")) {
            downloadFileName = downloadFileName.replace("~", "");
        }
        return downloadFileName;
    }

    /**
     * WorkManager calls this when the work is cancelled. downloadFileName is null and lenght is 0
     * if doWork had not reached them yet.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        // The helper is made once doWork has read its input; work stopped before has no notification.
        if (mDownloadNotificationHelper != null) {
            mDownloadNotificationHelper.stopDownloadNotification(mNotificationManagerCompat, lenght);
        }
        setDownloadInProgress(false);
        Bus.post(new OnWorkerStoppedEvent(downloadFileName, lenght));
    }

    private void setDownloadInProgress(boolean isInProgress) {
        // apply writes the flag to the "shared_prefs_events" file in the background; readers in
        // the same process see the new value at once.
        mContext.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.ARGS_KEY_SHARED_IS_DOWNLOAD_IN_PROGRESS, isInProgress).apply();
    }

    /**
     * Only apostrophes are removed here; the other characters are handled by checkDownloadName.
     */
    private String getDownloadFileTitle(String title) {
        if (title.contains("'")) {
            title = title.replace("'", "");
        }
        return title;
    }

    private DownloadObject collectDownloadObject() {
        // Keys must match those the enqueuing code put into the input Data. A missing string comes
        // back as null, filesize as 0 and the booleans as false.
        return new DownloadObject(getInputData().getString("worker_params_url"),
                getInputData().getString("worker_params_name"),
                getInputData().getString("worker_params_subname"),
                getInputData().getBoolean("worker_params_no_audio", false),
                getInputData().getString("worker_params_title"),
                getInputData().getString("worker_params_image"),
                getInputData().getLong("worker_params_filesize", 0),
                getInputData().getString("worker_params_duration"),
                getInputData().getBoolean("worker_params_is_canceled", false));
    }

    /**
     * Every folder name that contains the base name (downloadFileName without its extension)
     * counts as a copy, including the plain name itself. Matching is by substring, so "myclip.mp4"
     * also counts for the base "clip". With no match, downloadFileName is returned unchanged.
     */
    private String getDownloadFileName(ArrayList<String> alFileName) {
        mAlCopyNames = new ArrayList<>();
        for (int i = 0; i < alFileName.size(); i++) {
            String fileNameWithoutFormat = getDownloadFileNameWithoutFormat(downloadFileName);
            if (alFileName.get(i).contains(fileNameWithoutFormat)) {
                mAlCopyNames.add(alFileName.get(i));
            }
        }

        if (mAlCopyNames.size() > 0) {
            // A number already taken, as after an earlier copy was deleted, moves on to the next one.
            int copyNumber = mAlCopyNames.size();
            while (alFileName.contains(getFileNameWithCopyNumber(copyNumber, getDownloadFileNameWithoutFormat(downloadFileName)))) {
                copyNumber++;
            }
            return getFileNameWithCopyNumber(copyNumber, getDownloadFileNameWithoutFormat(downloadFileName));
        }

        return downloadFileName;
    }

    /**
     * Appends "(size)" and the download's extension; for example "clip" with 2 gives "clip(2).mp4"
     * when the format is ".mp4".
     */
    private String getFileNameWithCopyNumber(int size, String downloadFileName) {
        String copyNumber = "(" + size + ")";
        downloadFileName = downloadFileName + copyNumber + new FileManagerItemHelper().getFormat(mDownloadObject);
        return downloadFileName;
    }

    private String getDownloadFileNameWithoutFormat(String downloadFileName) {
        String fileNameWithoutFormat;
        // Uses contains, not endsWith. ".3gpp" and ".webm" have five characters; any other name is
        // assumed to end in a four-character extension such as ".mp4", so "song.webm" gives "song"
        // and "clip.mp4" gives "clip".
        if (downloadFileName.contains(".3gpp") || downloadFileName.contains(".webm")) {
            fileNameWithoutFormat = downloadFileName.substring(0, downloadFileName.length() - 5);
        } else {
            fileNameWithoutFormat = downloadFileName.substring(0, downloadFileName.length() - 4);
        }
        return fileNameWithoutFormat;
    }

    private void sendBroadcastReceiverDownloadFinished(String subname, DownloadObject downloadObject, int fileSize, long fileDownloadTime) {
        // setPackage limits delivery to this app's receivers. The action and extra keys must match
        // what those receivers read.
        Intent intent = new Intent("intent_filter_broadcast_download_finished");
        intent.putExtra("subname", subname);
        intent.putExtra("download_object", downloadObject);
        intent.putExtra("file_lenght", fileSize);
        intent.putExtra("file_download_time", fileDownloadTime);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void sendBroadcastReceiverDownloadProgress(int count, int lenght, DownloadObject downloadObject, long fileDownloadTime) {
        Intent intent = new Intent("intent_filter_broadcast_download_progress");
        // count is the number of reads, each treated as one KB, and file_lenght is in bytes.
        intent.putExtra("count", count);
        intent.putExtra("file_lenght", lenght);
        intent.putExtra("download_object", downloadObject);
        intent.putExtra("file_download_time", fileDownloadTime);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void sendBroadcastReceiverPreDownload(int lenght, DownloadObject downloadObject, long fileDownloadTime) {
        Intent intent = new Intent("intent_filter_broadcast_pre_download");
        intent.putExtra("download_object", downloadObject);
        intent.putExtra("file_lenght", lenght);
        intent.putExtra("file_download_time", fileDownloadTime);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the estimated milliseconds left, or Constants.CALCULATING_MARKER while warming up.
     * The size bands read the field lenght with exclusive bounds, so exactly 500000000 keeps the
     * defaults of 16 and 100. Until speed is non-zero, the previous estimate (initially 0) is
     * returned.
     */
    private long getDownloadTime(long fileLength, long counter) {
        int secondKbScansInTest = 16;
        int testRate = 100;
        if (lenght > 200000000 && lenght < 500000000) {
            secondKbScansInTest = 30;
        } else if (lenght > 500000001 && lenght < 2000000000) {
            secondKbScansInTest = 40;
            testRate = 110;
        } else if (lenght > 2000000001) {
            secondKbScansInTest = 60;
            testRate = 130;
        }

        // With the defaults, calls made while testCount is 1 to 15 return the marker. The call at
        // 16 divides testTime by 16 - 15 = 1 sample. From testCount 100 on, speed stays fixed.
        if (testCount < testRate) {
            if (testCount < secondKbScansInTest) {
                testCount++;
                // speed is not measured yet, report a marker value instead of a time
                return Constants.CALCULATING_MARKER;
            } else {
                testTime = testTime + mMillisSinceLastUpdate;
                speed = testTime / (testCount - (secondKbScansInTest - 1));
                testCount++;
            }
        }
        if (speed != 0) {
            // Remaining KB divided into 512-read blocks, times milliseconds per block, all with
            // integer division. For example, fileLength 100000000 gives 97656 KB; minus counter
            // 51200 that is 46456, /512 is 90, and at speed 2000 the result is 180000 ms.
            mTimeToDownloadInMillis = (((fileLength / 1024) - counter) / 512) * speed;
        }
        return mTimeToDownloadInMillis;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Re-creating a channel with the same id
        // does not duplicate it, so calling this on every run is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("125674", Constants.ARGS_KEY_NOTIF_CHANNEL_NAME, importance);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
        mNotificationManagerCompat = NotificationManagerCompat.from(mContext);
    }
}
