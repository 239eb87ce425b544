/*
 * Ties a text field to background searches and a broadcast receiver back to the results list. Each
 * edit either enqueues unique work or clears the list. Each result that arrives replaces the whole
 * list held by the adapter. The receiver lives from onCreateView to onDestroyView, so results that
 * arrive while no view exists are lost. Close, go-to-folder and video clicks go to the host
 * activity or to VideoPlayerActivity.
 */
package com.jalmero.vdpfilemanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfilemanager.adapter.FoundedFilesListRecyclerAdapter;
import com.jalmero.vdpfilemanager.helper.HideKeyboardUtil;
import com.jalmero.vdpfilemanager.interfaceHelper.OnSearchFragmentCloseListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnShowFileInDirectoryListener;
import com.jalmero.vdpfilemanager.model.FileManagerItem;
import com.jalmero.vdpfilemanager.service.SearchFilesWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the whole external storage for names containing the typed text. Each query of two or
 * more characters runs as a SearchFilesWorker, whose result arrives as a broadcast while the
 * fragment's view exists. Rename, delete, share and open are handled by the results adapter.
 */
public class SearchFragment extends Fragment implements
        View.OnClickListener,
        FoundedFilesListRecyclerAdapter.OnGoToFolderEventClickListener,
        FoundedFilesListRecyclerAdapter.OnVideoClickListener {

    /**
     * Input Data key for the query; the worker has to read the query under this same key.
     */
    private static final String SEARCH_COMBINATION_KEY = "search_combination";
    /**
     * One unique-work name shared by all queries, so at most one search request is waiting at any
     * time.
     */
    private static final String SEARCH_WORK_NAME = "search_files";
    /**
     * Action the receiver filters on; a broadcast with any other action never reaches it.
     */
    private static final String INTENT_FILTER_FOUNDED_FILES = "intent_filter_broadcast_founded_files";
    private static final String FOUNDED_FILES_KEY = "founded_files";
    /**
     * Shorter text clears the list instead of searching: "a" clears, "ab" starts a search.
     */
    private static final int MIN_SEARCH_COMBINATION_LENGTH = 2;

    private EditText mEtSearch;
    private ImageView mIvClose;
    private RecyclerView mRvFoundedFiles;
    private FoundedFilesListRecyclerAdapter mAdapter;
    /**
     * Replaced, never changed in place, whenever new results arrive, and each new list is handed
     * to the adapter through updateAdapter.
     */
    private ArrayList<FileManagerItem> mAlFoundedFiles = new ArrayList<>();
    private BroadcastReceiver mBrFoundedFiles;

    public SearchFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Every opening starts with an empty query and no results.
        mAlFoundedFiles = new ArrayList<>();

        //init
        mEtSearch = view.findViewById(R.id.edit_text_search);
        mIvClose = view.findViewById(R.id.image_view_close);
        mRvFoundedFiles = view.findViewById(R.id.recycler_view_founded_files);

        mRvFoundedFiles.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This fragment acts as both the go-to-folder listener and the video listener; the parent
        // fragment manager is passed for the adapter's own use.
        mAdapter = new FoundedFilesListRecyclerAdapter(mAlFoundedFiles, getActivity(), this, getParentFragmentManager(), this);
        mRvFoundedFiles.setAdapter(mAdapter);

        //listener
        mIvClose.setOnClickListener(this);
        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, deletions included, so shortening the text below the
                // limit also clears the list.
                if (s.length() >= MIN_SEARCH_COMBINATION_LENGTH) {
                    startSearch(s.toString());
                } else {
                    // Short text empties the list at once and enqueues no work.
                    mAlFoundedFiles = new ArrayList<>();
                    mAdapter.updateAdapter(mAlFoundedFiles);
                }
            }
        });

        createBroadcastReceiverFoundedFiles();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView.
        requireContext().unregisterReceiver(mBrFoundedFiles);
    }

    /**
     * Enqueued as unique work, so each new query cancels the previous request. A search that has
     * already started still finishes and sends its result; the last result to arrive is shown.
     */
    private void startSearch(String searchCombination) {
        Data inputData = new Data.Builder()
                .putString(SEARCH_COMBINATION_KEY, searchCombination)
                .build();
        OneTimeWorkRequest searchFilesWorkRequest = new OneTimeWorkRequest.Builder(SearchFilesWorker.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(requireContext()).enqueueUniqueWork(SEARCH_WORK_NAME, ExistingWorkPolicy.REPLACE, searchFilesWorkRequest);
    }

    private void createBroadcastReceiverFoundedFiles() {
        mBrFoundedFiles = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra, or one of the wrong type, gives null, and then the results on
                // screen stay as they are.
                ArrayList<FileManagerItem> alFoundedFiles = intent.getParcelableArrayListExtra(FOUNDED_FILES_KEY);
                if (alFoundedFiles != null) {
                    // A receiver registered through Context without a handler runs onReceive on
                    // the main thread, so the adapter can be updated directly here.
                    mAlFoundedFiles = alFoundedFiles;
                    mAdapter.updateAdapter(mAlFoundedFiles);
                }
            }
        };
        IntentFilter filterBrFoundedFiles = new IntentFilter(INTENT_FILTER_FOUNDED_FILES);
        // NOT_EXPORTED limits delivery to broadcasts sent from this app. The flag exists from
        // API 33 on; earlier versions take the receiver without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(mBrFoundedFiles, filterBrFoundedFiles, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(mBrFoundedFiles, filterBrFoundedFiles);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon has this listener; any other id falls through and nothing happens.
        switch (v.getId()) {
            case R.id.image_view_close:
                // Hides the keyboard before the host closes the search.
                HideKeyboardUtil.hideKeyboard(requireActivity());
                // Casting the host throws ClassCastException if it does not implement the
                // listener; a null activity is only skipped.
                OnSearchFragmentCloseListener onSearchFragmentCloseListener = (OnSearchFragmentCloseListener) getActivity();
                if (onSearchFragmentCloseListener != null) {
                    onSearchFragmentCloseListener.onSearchFragmentClose();
                }
                break;
        }
    }

    @Override
    public void onGoToFolderEventClick(String path, String nameFileForSearch) {
        HideKeyboardUtil.hideKeyboard(requireActivity());
        // The same cast rule applies: the host must implement OnShowFileInDirectoryListener.
        OnShowFileInDirectoryListener onShowFileInDirectoryListener = (OnShowFileInDirectoryListener) getActivity();
        if (onShowFileInDirectoryListener != null) {
            onShowFileInDirectoryListener.onShowFileInDirectory(path, nameFileForSearch);
        }
    }

    @Override
    public void onVideoClick(List<FileManagerItem> mFiles, int videoPosition) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // The list must really be an ArrayList, or this cast fails. The sending and receiving
        // sides look up the extras by the names "files" and "videoPosition", so both must use the
        // same strings.
        intent.putParcelableArrayListExtra("files", (ArrayList<? extends Parcelable>) mFiles);
        intent.putExtra("videoPosition", videoPosition);
        startActivity(intent);
    }
}
