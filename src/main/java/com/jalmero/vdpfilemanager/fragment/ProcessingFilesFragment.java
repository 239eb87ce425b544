/*
 * Displays the download in progress and the queue of waiting files. When the view is created, it
 * restores the current download's title, format, size and no-audio flag from SharedPreferences,
 * and takes the initial queue from the arguments. After that, callbacks declared by MainActivity
 * push progress, queue changes and completion. These switch the screen between the
 * current-download block, the queue list and an empty-state picture with text. Cancel and delete
 * from the overflow menu, and delete or restart from queue rows, are forwarded to the hosting
 * activity, which must implement the matching listener interfaces.
 */
package com.jalmero.vdpfilemanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.activity.AnalyticsActivity;
import com.jalmero.vdpfilemanager.activity.MainActivity;
import com.jalmero.vdpfilemanager.adapter.ProcessingFilesRecyclerAdapter;
import com.jalmero.vdpfilemanager.interfaceHelper.OnDownloadFileIsCanceledListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnDownloadFileIsDeletedListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnDownloadQueueIsAllCanceledFilesListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileInQueueDeletedListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileInQueueRestartedListener;
import com.jalmero.vdpfilemanager.model.Constants;
import com.jalmero.vdpfilemanager.model.CustomProgressBar;
import com.jalmero.vdpfilemanager.model.DownloadObject;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Objects;

public class ProcessingFilesFragment extends Fragment implements
        CustomProgressBar.OnProgressChangedListener,
        MainActivity.OnDownloadProgressUpdateListener,
        MainActivity.OnDownloadQueueChangeListener,
        MainActivity.OnAllFilesDownloadedListener,
        OnDownloadQueueIsAllCanceledFilesListener,
        OnFileInQueueDeletedListener,
        OnFileInQueueRestartedListener{

    private TextView mTvFormat;
    private TextView mTvSize;
    private TextView mTvTime;
    private TextView mTvDownloadObjectTitle;
    private TextView mTvNoProcessingLinks;
    private TextView mTvQueue;
    /**
     * Set only by onDownloadProgressUpdate while progress is below 100, and cleared when a
     * download ends with the argument queue empty. The menu actions do nothing while it is null.
     */
    private DownloadObject mCurrentDownloadObject;
    private CustomProgressBar mPbDownloadProcess;
    private RecyclerView mRvDownloadQueue;
    private ConstraintLayout mClCurrentDownloadBlock;
    private ImageView mIvNoFiles;
    private ImageView mIvArrow;
    private ImageView mIvIsNoSound;
    private ImageView mIvTypeIcon;
    private ImageView mIvMenu;
    private Button mBtnIntercomTest;
    private Button mBtnAnalytic;

    /**
     * Taken from the arguments once. onDownloadQueueChange passes new lists only to the adapter,
     * so this field keeps the initial list, and onDownloadProgressUpdate checks its size.
     */
    private ArrayList<DownloadObject> mAlDownloadQueue;

    private ProcessingFilesRecyclerAdapter adapter;

    /**
     * Holds the stored state of the current download and the analytics-button flag, which are read
     * in onCreateView and showAnalyticButton.
     */
    private SharedPreferences mSharedPreferences;

    public ProcessingFilesFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onProgressChanged(int progress) {
        //get progress update from custom progress bar
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_processing_files, container, false);

        if (getActivity() != null) {
            // Later reads of mSharedPreferences in onCreateView are not guarded, so creating the
            // view assumes the fragment is attached to an activity.
            mSharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        }

        //init
        mTvDownloadObjectTitle = view.findViewById(R.id.text_view_title);
        mTvFormat = view.findViewById(R.id.text_view_format);
        mTvQueue = view.findViewById(R.id.text_view_queue);
        mTvSize = view.findViewById(R.id.text_view_size);
        mTvNoProcessingLinks = view.findViewById(R.id.text_view_no_processing_links);
        mTvTime = view.findViewById(R.id.text_view_time);

        mIvNoFiles = view.findViewById(R.id.image_view_no_files);
        mIvArrow = view.findViewById(R.id.image_view_arrow);
        mIvIsNoSound = view.findViewById(R.id.image_view_no_sound);
        mIvTypeIcon = view.findViewById(R.id.image_view_type_icon);
        mIvMenu = view.findViewById(R.id.image_view_menu);


        mClCurrentDownloadBlock = view.findViewById(R.id.constraint_layout_current_download_block);

        //Intercom test
        mBtnIntercomTest = view.findViewById(R.id.button_intercom_test);
        // Opens the Intercom messenger screen.
        mBtnIntercomTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intercom.client().displayMessenger();
            }
        });

        //analytics screen
        mBtnAnalytic = view.findViewById(R.id.button_analytic);
        mBtnAnalytic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AnalyticsActivity.class);

                startActivity(intent);
            }
        });

        mPbDownloadProcess = view.findViewById(R.id.progress_bar_download);
        mPbDownloadProcess.setOnProgressChangedListener(this);

        mRvDownloadQueue = view.findViewById(R.id.recycler_view_download_queue);

        //check current download file data
        if (mSharedPreferences.getBoolean("shared_prefs_is_download_in_progress", false)){
            mIvArrow.setVisibility(View.GONE);
            mIvNoFiles.setVisibility(View.GONE);
            mTvNoProcessingLinks.setVisibility(View.GONE);

            mTvDownloadObjectTitle.setText(mSharedPreferences.getString("shared_prefs_current_download_file_title", ""));
            // The stored type code, such as "MP4", is shown as "video/mp4"; an unrecognised code
            // gives the default label from getMimeType.
            mTvFormat.setText(getMimeType(Objects.requireNonNull(mSharedPreferences.getString("shared_prefs_current_download_file_type", ""))));

            if (mSharedPreferences.getBoolean("shared_prefs_current_download_file_is_no_audio", false)){
                mIvIsNoSound.setVisibility(View.VISIBLE);
            } else {
                mIvIsNoSound.setVisibility(View.GONE);
            }

            // Bytes shown as megabytes to one decimal place: 2,345,678 becomes 2.345678, times 10
            // is 23.45678, which rounds to 23, shown as 2.3. The fallback of 10000 bytes shows
            // 0.0.
            mTvSize.setText(String.valueOf(Math.round((double)mSharedPreferences.getLong("shared_prefs_current_download_file_size", 10000L) / 1000000 * 10.0) / 10.0));

            // Glide.with(this) needs the fragment to be attached, so loading the icon is skipped
            // otherwise.
            if (isAdded()) {
                Glide.with(this).load(getTypeIcon(Objects.requireNonNull(mSharedPreferences.getString("shared_prefs_current_download_file_type", "")))).into(mIvTypeIcon);
            }

            mClCurrentDownloadBlock.setVisibility(View.VISIBLE);
        }

        // A non-empty list shows the queue and its header and hides the empty state. An empty list
        // hides the queue but leaves the empty-state views as they were. A missing list changes
        // nothing.
        if (getArguments() != null) {
            mAlDownloadQueue = getArguments().getParcelableArrayList("array_list_download_queue");

            if (mAlDownloadQueue != null) {
                if (mAlDownloadQueue.size() != 0) {
                    mRvDownloadQueue.setVisibility(View.VISIBLE);
                    mIvArrow.setVisibility(View.GONE);
                    mIvNoFiles.setVisibility(View.GONE);
                    mTvNoProcessingLinks.setVisibility(View.GONE);
                    mTvQueue.setVisibility(View.VISIBLE);
                } else {
                    mRvDownloadQueue.setVisibility(View.GONE);
                    mTvQueue.setVisibility(View.GONE);
                }
            }
        }

        // The activity is cast to each listener interface, so it must implement them or the cast
        // throws ClassCastException.
        mIvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch(item.getItemId()){
                                case  R.id.action_cancel:{
                                    if (getActivity() != null) {
                                        OnDownloadFileIsCanceledListener onDownloadFileIsCanceledListener = (OnDownloadFileIsCanceledListener) getActivity();
                                        if (mCurrentDownloadObject != null) {
                                            // The object is flagged as canceled before it is
                                            // handed over, so the listener sees the flag already
                                            // set.
                                            mCurrentDownloadObject.setCanceled(true);
                                            onDownloadFileIsCanceledListener.onDownloadFileIsCanceled(mCurrentDownloadObject);
                                        }
                                    }
                                    return true;
                                }
                                case  R.id.action_delete: {
                                    if (getActivity() != null) {
                                        OnDownloadFileIsDeletedListener onDownloadFileIsDeletedListener = (OnDownloadFileIsDeletedListener) getActivity();
                                        if (mCurrentDownloadObject != null) {
                                            onDownloadFileIsDeletedListener.onDownloadFileIsDeleted(mCurrentDownloadObject);
                                        }
                                    }
                                    return true;
                                }
                                default: return false;
                            }
                        }
                    });

                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.download_file_kebab_menu, popupMenu.getMenu());
                    popupMenu.show();
                }
            }
        });

        //layout manager for RecyclerView
        mRvDownloadQueue.setLayoutManager(new LinearLayoutManager(getActivity()));

        //init
        adapter = new ProcessingFilesRecyclerAdapter(mAlDownloadQueue, this, this, this);

        //set adapter
        mRvDownloadQueue.setAdapter(adapter);

        // Can only make the button visible; it never hides it.
        showAnalyticButton();

        return view;
    }

    /**
     * A null mPbDownloadProcess means the views are not created yet, and the update is dropped.
     * The size is in bytes and uses the same rounding as onCreateView; the time is in
     * milliseconds.
     */
    @Override
    public void onDownloadProgressUpdate(int progress, String title, boolean isNoSound, String type, long size, long time, DownloadObject currentDownloadObject) {
        if (mPbDownloadProcess != null){
            mClCurrentDownloadBlock.setVisibility(View.VISIBLE);
            mIvNoFiles.setVisibility(View.GONE);
            mTvNoProcessingLinks.setVisibility(View.GONE);
            mIvArrow.setVisibility(View.GONE);

            mPbDownloadProcess.setProgress(progress);

            mTvDownloadObjectTitle.setText(title);

            if (isNoSound){
                mIvIsNoSound.setVisibility(View.VISIBLE);
            } else {
                mIvIsNoSound.setVisibility(View.GONE);
            }

            mTvFormat.setText(getMimeType(type));

            if (isAdded()) {
                Glide.with(this).load(getTypeIcon(type)).into(mIvTypeIcon);
            }

            //calculate size
            mTvSize.setText(String.valueOf(Math.round((double)size / 1000000 * 10.0) / 10.0));

            //calculate time
            if (getActivity() != null) {
                // Constants.CALCULATING_MARKER is a sentinel that shows a placeholder text instead
                // of a time.
                if (time != Constants.CALCULATING_MARKER){
                    // Up to 60,000 ms the time is shown in whole seconds, so 45,900 shows as 45,
                    // and negative values show as 0. Above that it is shown as minutes plus
                    // leftover seconds: 135,500 gives 2 minutes and (135,500 − 120,000) / 1000 =
                    // 15 seconds.
                    if (time <= 60000){
                        long timeInSeconds = time / 1000;

                        if (timeInSeconds < 0) {
                            mTvTime.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(0)));
                        } else {
                            mTvTime.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(timeInSeconds)));
                        }

                    } else if (time > 60000){
                        int timeInMinutes = (int) (time / 60000);
                        mTvTime.setText(getResources().getString(R.string.time_in_minutes, String.valueOf(timeInMinutes), String.valueOf((time - (timeInMinutes * 60000))/1000)));
                    }
                } else if (time == Constants.CALCULATING_MARKER){
                    mTvTime.setText(getResources().getString(R.string.calculate_the_time));
                }
            }

            // At 100 the reported object is not stored, so the previous one stays unless the check
            // below clears it.
            if (progress != 100) {
                mCurrentDownloadObject = currentDownloadObject;
            }

            // The empty-state views come back here, but the current-download block stays visible;
            // onAllFilesDownloaded hides it.
            if (progress == 100 && mAlDownloadQueue.size() == 0){
                mIvNoFiles.setVisibility(View.VISIBLE);
                mTvNoProcessingLinks.setVisibility(View.VISIBLE);
                mIvArrow.setVisibility(View.VISIBLE);
                mCurrentDownloadObject = null;
            }
        }
    }

    /**
     * Matching is case-sensitive, so "mp4" falls to the default. A null type throws
     * NullPointerException in the switch on String.
     */
    private String getMimeType(String type){
        switch (type) {
            case "3GP":
                return "video/3gp";
            case "MP4":
                return "video/mp4";
            case "MP3":
                return "audio/mpeg";
            case "WEBM":
                return "video/webm";
            case "JPG":
                return "image/jpg";
            default:
                return "";
        }
    }

    /**
     * Codes that are not recognised fall back to the video icon.
     */
    private int getTypeIcon(String type){
        switch (type) {
            case "3GP":
                return R.drawable.ic_noun_video_folder_1;
            case "MP4":
                return R.drawable.ic_noun_video_folder_1;
            case "MP3":
                return R.drawable.ic_noun_audio_folder_1;
            case "WEBM":
                return R.drawable.ic_noun_video_folder_1;
            case "JPG":
                return R.drawable.ic_noun_image_folder_1;
            default:
                return R.drawable.ic_noun_video_folder_1;
        }
    }

    private void showAnalyticButton(){
        if (mSharedPreferences.getBoolean("shared_prefs_show_analytic_logs", false)){
            mBtnAnalytic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadQueueChange(ArrayList<DownloadObject> downloadQueue) {
        //get downloaded files in download queue and update our recycler
        if (adapter != null) {
            // Only the adapter receives the new list; mAlDownloadQueue keeps the list from the
            // arguments.
            adapter.changeDownloadQueue(downloadQueue);
        }
        // A null mTvNoProcessingLinks is taken to mean the views are not created yet. The
        // adapter is updated regardless.
        if (downloadQueue.size() == 0){
            if (mTvNoProcessingLinks != null) {
                mRvDownloadQueue.setVisibility(View.GONE);
                mTvQueue.setVisibility(View.GONE);
            }
        } else {
            if (mTvNoProcessingLinks != null) {
                mRvDownloadQueue.setVisibility(View.VISIBLE);
                mIvArrow.setVisibility(View.GONE);
                mTvQueue.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAllFilesDownloaded() {
        // The check drops the call if it arrives before the view exists.
        if (mClCurrentDownloadBlock != null) {
            mClCurrentDownloadBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadQueueIsAllCanceled() {
        // Hides the current-download block. Unlike onAllFilesDownloaded, it does not check that
        // the view exists.
        mClCurrentDownloadBlock.setVisibility(View.GONE);
    }

    @Override
    public void onFileInQueueDeleted(DownloadObject deletedDownloadObject) {
        if (getActivity() != null) {
            // Row delete events from the adapter are relayed unchanged to the activity, which must
            // implement the same interface; when the fragment is detached the event is dropped.
            OnFileInQueueDeletedListener onFileInQueueDeletedListener = (OnFileInQueueDeletedListener) getActivity();
            onFileInQueueDeletedListener.onFileInQueueDeleted(deletedDownloadObject);
        }
    }

    @Override
    public void onFileInQueueRestarted(DownloadObject downloadObject, int position) {
        if (getActivity() != null) {
            // The same relay is used for restarts, with the row position passed along.
            OnFileInQueueRestartedListener onFileInQueueRestartedListener = (OnFileInQueueRestartedListener) getActivity();
            onFileInQueueRestartedListener.onFileInQueueRestarted(downloadObject, position);
        }
    }
}
