/*
 * Shows one folder of external storage as a list of files and folders, with a breadcrumb row of
 * parent folders above it, and carries out the folder creation, copy, move and delete work the
 * list asks for. The list and breadcrumb data arrive through the fragment arguments that init
 * stores, and onCreateView reads them before building the two RecyclerViews. Clicks are turned
 * into calls on the host activity, cast to one of several listener interfaces, so the activity
 * does the navigation and refreshes the UI. A copy or move runs on a background thread, with
 * copy-state notifications before and after. Every action also sends an analytics event through
 * AnalyticHelper.
 */
package com.jalmero.vdpfilemanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfilemanager.adapter.DirectoryPathRecyclerAdapter;
import com.jalmero.vdpfilemanager.adapter.FileManagerListRecyclerAdapter;
import com.jalmero.vdpfilemanager.helper.AnalyticHelper;
import com.jalmero.vdpfilemanager.helper.GetDirectoryMapHelper;
import com.jalmero.vdpfilemanager.interfaceHelper.OnBackPressedClickListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnCopyOrPasteModeDisabledListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileCopyOrMoveSelectListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileManagerSearchClickListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnPopBackStackClickListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnScrollRecyclerViewToNewFileListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnUpdateUIWhenCopyingAndPastingListener;
import com.jalmero.vdpfilemanager.model.DirectoryPathElement;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapters and the folder dialog call back into this fragment through the interfaces it
 * implements. The fragment in turn casts its host activity to OnPopBackStackClickListener,
 * OnDirectoryClickListener, OnBackPressedClickListener, OnFileManagerSearchClickListener,
 * OnUpdateUIWhenCopyingAndPastingListener, OnFileCopyOrMoveListener and OnFileCopyStateListener,
 * so the activity must implement each of them or the cast throws ClassCastException.
 */
public class FileManagerFragment extends Fragment implements
        View.OnClickListener,
        FileManagerListRecyclerAdapter.OnDirectoryClickListener,
        FileManagerListRecyclerAdapter.OnFileCopyOrMoveClickListener,
        OnFileCopyOrMoveSelectListener,
        FileManagerListRecyclerAdapter.OnAnalyticEventCallListener,
        OnScrollRecyclerViewToNewFileListener,
        FileManagerListRecyclerAdapter.OnDirectoryRenameListener,
        CreateDirectoryDialogFragment.OnNewDirectorySelectedNameListener,
        DirectoryPathRecyclerAdapter.OnDirectoryPathElementClickListener,
        OnCopyOrPasteModeDisabledListener,
        FileManagerListRecyclerAdapter.OnMenuHideListener {

    private static final String BUNDLE_ARRAY_LIST_FILE_MANAGER_ITEMS_KEY = "bundle_array_list_file_manager_items";
    private static final String BUNDLE_ARRAY_LIST_DIRECTORY_PATH_ELEMENTS_KEY = "bundle_array_list_directory_path_elements";
    private static final String CURRENT_FOLDER_KEY = "current_folder";
    private static final String CURRENT_CHAIN_KEY = "current_chain";
    private static final String CURRENT_PATH_KEY = "current_path";
    private static final String CURRENT_PARENT_PATH_KEY = "current_parent_path";
    private static final String HIDE_MENU_KEY = "hide_menu";
    /**
     * Name of the private SharedPreferences file that stores the last shown path under
     * SHARED_PREFS_CURRENT_PATH_KEY.
     */
    private static final String SHARED_PREFS_EVENTS_KEY = "shared_prefs_events";
    private static final String SHARED_PREFS_CURRENT_PATH_KEY = "shared_prefs_current_path";
    /**
     * Items whose extension equals this value are treated as folders, both when checking new
     * folder names for duplicates and when deciding whether a copy needs a map refresh.
     */
    private static final String FOLDER_END = "folder";
    private static final String DOWNLOADS_FOLDER_NAME = "VideoDownloaderPro";
    /**
     * Event keys that the list adapter passes to onAnalyticEventCall, and each is mapped to one
     * analytics call there.
     */
    private static final String ANALYTIC_EVENT_PLAY = "analytic_event_play";
    private static final String ANALYTIC_EVENT_DELETE = "analytic_event_delete";
    private static final String ANALYTIC_EVENT_RENAME = "analytic_event_rename";
    private static final String ANALYTIC_EVENT_COPY = "analytics_event_copy_to";
    private static final String ANALYTIC_EVENT_MOVE = "analytics_event_move_to";
    private static final String ANALYTIC_EVENT_SHARE = "analytic_event_share";
    private static final String ANALYTIC_EVENT_TUTORIAL_PLAY = "analytic_event_tutorial_play";
    private static final String ANALYTIC_EVENT_FILE_IN_DEFAULT_DIRECTORY_PLAY = "analytic_event_file_in_default_directory_play";

    private ConstraintLayout mClFileManager;
    private TextView mTvScreenName;
    private TextView mTvCurrentFolder;
    private ImageView mIvCreateDirectory;
    private ImageView mIvArrowPrevious;
    private ImageView mIvSearch;
    /**
     * Folder name shown in the header. It is null for the default directory.
     */
    private String mCurrentFolder;
    private String mCurrentChain;
    private RecyclerView mRvDirectoryPathElements;
    private RecyclerView mRvFileManagerItems;
    private ArrayList<FileManagerItem> mAlFileManagerItems = new ArrayList<>();
    private ArrayList<DirectoryPathElement> mAlDirectoryPathElements = new ArrayList<>();
    /**
     * Path of the shown folder, relative to the external storage root; new folders are created
     * under it.
     */
    private String mPath;
    /**
     * Maps a path to the path of its parent folder; getParentDirectory reads it when the back
     * arrow is pressed.
     */
    private HashMap<String, String> mHmDirectoryMap = new HashMap<>();
    private String mParentPath = "";
    private LinearLayoutManager mLinearLayoutManager;
    private AnalyticHelper mAnalyticHelper;
    private SharedPreferences mSharedPreferences;
    private CreateDirectoryDialogFragment mCreateDirectoryDialogFragment;
    private FileManagerListRecyclerAdapter mAdapter;
    /**
     * Whether the per-item menus are hidden, as during copy or paste mode. The adapter keeps it
     * current through onMenuHide.
     */
    private boolean mHideMenu;
    private OnFileManagerSearchClickListener onFileManagerSearchClickListener;
    private OnPopBackStackClickListener onPopBackStackClickListener;

    /**
     * Stores the values in the fragment's arguments under the keys that onCreateView reads back,
     * so it must be called before the fragment is added. The browserPath parameter is not written
     * to the bundle.
     */
    public static void init(ArrayList<FileManagerItem> mAlFileManagerItems,
                            Fragment fragment,
                            String currentFolder,
                            String currentChain,
                            String parentPath,
                            String browserPath,
                            String path,
                            ArrayList<DirectoryPathElement> mAlDirectoryPathElements,
                            boolean hideMenu) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_ARRAY_LIST_FILE_MANAGER_ITEMS_KEY, mAlFileManagerItems);
        args.putParcelableArrayList(BUNDLE_ARRAY_LIST_DIRECTORY_PATH_ELEMENTS_KEY, mAlDirectoryPathElements);
        args.putString(CURRENT_FOLDER_KEY, currentFolder);
        args.putString(CURRENT_CHAIN_KEY, currentChain);
        args.putString(CURRENT_PARENT_PATH_KEY, parentPath);
        args.putString(CURRENT_PATH_KEY, path);
        args.putBoolean(HIDE_MENU_KEY, hideMenu);
        fragment.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*Extract from arguments mAlFileManagerItems, folder path, current screen name*/
        View view = inflater.inflate(R.layout.fragment_file_manager, container, false);
        if(getArguments() != null) {
            // Values read here replace the field defaults, so a missing key leaves the field null,
            // including mParentPath, which otherwise starts as an empty string.
            mAlFileManagerItems = getArguments().getParcelableArrayList(BUNDLE_ARRAY_LIST_FILE_MANAGER_ITEMS_KEY);
            mAlDirectoryPathElements = getArguments().getParcelableArrayList(BUNDLE_ARRAY_LIST_DIRECTORY_PATH_ELEMENTS_KEY);
            mCurrentFolder = getArguments().getString(CURRENT_FOLDER_KEY);
            mCurrentChain = getArguments().getString(CURRENT_CHAIN_KEY);
            mParentPath = getArguments().getString(CURRENT_PARENT_PATH_KEY);
            mPath = getArguments().getString(CURRENT_PATH_KEY);
            mHideMenu = getArguments().getBoolean(HIDE_MENU_KEY);
        }

        mAnalyticHelper = new AnalyticHelper(getActivity());
        // This must run before getDirectoryMap and the adapter constructor, because it is what
        // assigns mSharedPreferences, which both receive. With no activity attached, the field
        // stays null.
        saveCurrentPath(mPath);

        /*Find views, apply appropriate visibility for them, assign listeners where necessary*/
        mTvScreenName = view.findViewById(R.id.text_view_screen_name);
        mTvCurrentFolder = view.findViewById(R.id.text_view_current_folder);
        mClFileManager = view.findViewById(R.id.constraint_layout_file_manager);
        mIvArrowPrevious = view.findViewById(R.id.image_view_arrow_previous);
        mIvArrowPrevious.setOnClickListener(this);
        mIvCreateDirectory = view.findViewById(R.id.image_view_create_directory);
        mIvCreateDirectory.setOnClickListener(this);
        mIvSearch = view.findViewById(R.id.image_view_search);
        mIvSearch.setOnClickListener(this);

        mHmDirectoryMap = GetDirectoryMapHelper.getDirectoryMap(mSharedPreferences, getActivity());

        /*If mCurrentFolder is not null we are not at the default directory: show the current folder name and the back arrow instead of the screen name*/
        if (mCurrentFolder != null) {
            mTvScreenName.setVisibility(View.GONE);
            mTvCurrentFolder.setVisibility(View.VISIBLE);
            mIvArrowPrevious.setVisibility(View.VISIBLE);
            mTvCurrentFolder.setText(mCurrentFolder);

            // With the header showing a folder, the file list's top is attached to the bottom of
            // the breadcrumb row with a margin of 16, which ConstraintSet takes in pixels, so the
            // list sits below the path elements.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mClFileManager);
            constraintSet.connect(R.id.recycler_view_files, ConstraintSet.TOP, R.id.recycler_view_directory_path_elements, ConstraintSet.BOTTOM, 16);
            constraintSet.applyTo(mClFileManager);
        }

        /*If mAlDirectoryPathElements is not null and has elements make directory path elements recyclerview visible and fill it with directory path elements*/
        if(mAlDirectoryPathElements != null && mAlDirectoryPathElements.size() != 0){
            // This RecyclerView is only looked up and shown when there are breadcrumb elements, so
            // mRvDirectoryPathElements stays null on the default directory.
            mRvDirectoryPathElements = view.findViewById(R.id.recycler_view_directory_path_elements);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRvDirectoryPathElements.setLayoutManager(linearLayoutManager);
            mRvDirectoryPathElements.setAdapter(new DirectoryPathRecyclerAdapter(mAlDirectoryPathElements, this));
            mRvDirectoryPathElements.setVisibility(View.VISIBLE);
        }

        /*Initialize, fill file manager recyclerView and set it LinearLayoutOrientation*/
        mRvFileManagerItems = view.findViewById(R.id.recycler_view_files);
        // Item animations are turned off, so changing the list redraws rows without animated
        // moves.
        mRvFileManagerItems.setItemAnimator(null);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRvFileManagerItems.setLayoutManager(mLinearLayoutManager);
        // The fragment is passed once for each listener role the adapter needs, along with the
        // saved menu-hiding state, so rebuilt views keep menus hidden in copy or paste mode.
        mAdapter = new FileManagerListRecyclerAdapter(mAlFileManagerItems, this, getActivity(), getFragmentManager(), this, this, mSharedPreferences, this, mHideMenu, this);
        mRvFileManagerItems.setAdapter(mAdapter);

        /*Send "file_section_open" analytical event with 1 param*/
        int numberOfFiles = mAlFileManagerItems.size();
        mAnalyticHelper.sendDataAnalytics("file_section_open", String.valueOf(numberOfFiles), "number_of_files", "file_section", "open", String.valueOf(numberOfFiles), null, 0);

        // Hands the activity the parent path and the new adapter each time the view is built, so
        // it can refer to the adapter now shown.
        onPopBackStackClickListener = (OnPopBackStackClickListener) getActivity();
        if (onPopBackStackClickListener != null) {
            onPopBackStackClickListener.onPopBackStackClick(mParentPath, mAdapter);
        }

        return view;
    }

    private void saveCurrentPath(String path) {
        // The path is written with apply, which saves it in the background, so a read right after
        // may already see the new value.
        if (getActivity() != null) {
            mSharedPreferences = getActivity().getSharedPreferences(SHARED_PREFS_EVENTS_KEY, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString(SHARED_PREFS_CURRENT_PATH_KEY, path).apply();
        }
    }

    @Override
    public void onDirectoryClick(String nextFolder) {
        OnDirectoryClickListener onDirectoryClickListener = (OnDirectoryClickListener) getActivity();
        if (onDirectoryClickListener != null)
            onDirectoryClickListener.onDirectoryClick(nextFolder);
    }

    @Override
    public void onVideoClick(List<FileManagerItem> mFiles, int videoPosition) {
        // The cast needs the list to be an ArrayList at runtime. The player gets the whole list
        // plus the index of the clicked video.
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putParcelableArrayListExtra("files", (ArrayList<? extends Parcelable>) mFiles);
        intent.putExtra("videoPosition", videoPosition);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_arrow_previous:
                OnBackPressedClickListener onBackPressedClickListener = (OnBackPressedClickListener) getActivity();
                if(onBackPressedClickListener != null){
                    // The parent comes from the directory map keyed by the current path, so it is
                    // null when mPath has no entry.
                    onBackPressedClickListener.onBackPressedClick(getParentDirectory(mPath));
                }
                break;
            case R.id.image_view_search:
                onFileManagerSearchClickListener = (OnFileManagerSearchClickListener)getActivity();
                if(onFileManagerSearchClickListener != null){
                    onFileManagerSearchClickListener.onFileManagerSearchClick();
                }
                break;
            case R.id.image_view_create_directory:
                // The dialog reference is kept because onNewDirectorySelectedName later dismisses
                // it or reads its activity.
                mCreateDirectoryDialogFragment = CreateDirectoryDialogFragment.init(getFragmentManager());
                mCreateDirectoryDialogFragment.setOnNewDirectorySelectedNameListener(this);
                break;
        }
    }

    /*Create directory and update directory map*/
    private void createDirectoryAndUpdateDirectoryMap(String folderName) {
        // mPath is relative, so the root of external storage is prefixed. mkdir creates only the
        // last folder level, so the folder under mPath must already exist.
        File newFolder = new File(Environment.getExternalStorageDirectory() + "/" + mPath + "/" + folderName);
        if(!newFolder.exists())
            newFolder.mkdir();

        OnUpdateUIWhenCopyingAndPastingListener onUpdateUIWhenCopyingAndPastingListener = (OnUpdateUIWhenCopyingAndPastingListener) getActivity();
        if(onUpdateUIWhenCopyingAndPastingListener != null)
            onUpdateUIWhenCopyingAndPastingListener.onUpdateUIWhenCopyingAndPasting(mPath, folderName);

        /*Get new updated dictionary with new folder*/
        updateDirectoryPathInDirectoryMap();

        /*Send analytic event*/
        mAnalyticHelper.sendDataAnalytics("file_section_create_folder", "true", "true", "file_section", "file", "create_folder", null, 0);
    }

    private String getParentDirectory(String path) {
        return mHmDirectoryMap.get(path);
    }

    /**
     * Deletes a file, or a folder and everything under it. The children go first because
     * File.delete does not remove a folder that still has entries. The fragment argument picks
     * which activity's private file store the fallback uses.
     */
    private void deleteFile(String path, Fragment fragment) {
        File file = new File(path);
        if (file.isDirectory()) {
            String[] children = file.list();

            for (int i = 0; i < children.length; i++) {
                deleteFile(new File(file, children[i]).getPath(), fragment);
            }

            file.delete();
        } else {
            file.delete();

            // Fallbacks when a plain delete leaves the file in place: first the canonical path,
            // then the app's private file store by bare name, for a file that lies there. The
            // private-store attempt uses the given fragment's activity, or this fragment's when
            // none is given.
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists() && file.getParentFile().equals((fragment != null ? fragment.getActivity() : getActivity()).getFilesDir())) {
                    if (fragment != null) {
                        fragment.getActivity().getApplicationContext().deleteFile(file.getName());
                    } else {
                        getActivity().getApplicationContext().deleteFile(file.getName());
                    }
                }
            }
        }
    }

    @Override
    public void onFileCopyOrMoveClick(boolean isCopy, FileManagerItem fileManagerItem) {
        OnFileCopyOrMoveListener onFileCopyOrMoveListener = (OnFileCopyOrMoveListener) getActivity();
        if (onFileCopyOrMoveListener != null)
            onFileCopyOrMoveListener.onFileCopyOrMove(isCopy, fileManagerItem);
    }

    @Override
    public void onFileCopyOrMoveSelected(final boolean isCopy, final FileManagerItem fileManagerItem, final String path, final FileManagerListRecyclerAdapter adapter, final Fragment fragment) {
        /*Notify that copying has started*/
        final OnFileCopyStateListener onFileCopyStateListener = (OnFileCopyStateListener) fragment.getActivity();
        if (onFileCopyStateListener != null)
            onFileCopyStateListener.onFileCopyState(true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String newFileName = "";
                String externalStorageDirectory = "" + Environment.getExternalStorageDirectory();
                // The callbacks below run on the worker thread, not the UI thread, so receivers
                // must switch threads before touching views.
                final OnUpdateUIWhenCopyingAndPastingListener onUpdateUIWhenCopyingAndPastingListener = (OnUpdateUIWhenCopyingAndPastingListener) getActivity();
                if (isCopy) {
                    newFileName = copyFileOrDirectory(fileManagerItem.getPath(), path);
                } else {
                    // A move is a copy followed by deleting the source, which stays when the copy
                    // failed.
                    newFileName = copyFileOrDirectory(fileManagerItem.getPath(), path);
                    if (newFileName != null) {
                        deleteFile(fileManagerItem.getPath(), fragment);
                    }
                }
                // Only a copied or moved folder changes the folder tree, so only then is the
                // directory map refreshed.
                if (fileManagerItem.getExtension().equals(FOLDER_END)) { //if it folder need to update directory dictionary with it
                    updateDirectoryPathInDirectoryMap();
                }
                if (onUpdateUIWhenCopyingAndPastingListener != null)
                    onUpdateUIWhenCopyingAndPastingListener.onUpdateUIWhenCopyingAndPasting(path.substring(externalStorageDirectory.length() + 1), newFileName);
                if (onFileCopyStateListener != null)
                    onFileCopyStateListener.onFileCopyState(false);
            }
        });
        thread.start();
    }

    /*Update directory path in map*/
    private void updateDirectoryPathInDirectoryMap(){
        new GetDirectoryMapHelper(getActivity());
    }

    /**
     * Copies a file, or a folder recursively, into dstDir and returns the name chosen for the
     * top-level copy, or null when any part of the copy failed.
     */
    public static String copyFileOrDirectory(String srcDir, String dstDir) {
        // Each level of the recursion picks its own free name inside its destination, so only the
        // top-level item can get a numbered suffix. Children of a new copy land in a folder that
        // starts empty.
        String newFileName = "";
        try {
            File src = new File(srcDir);
            newFileName = getFileName(dstDir, src);
            File dst = new File(dstDir, newFileName);

            if (src.isDirectory()) {
                String files[] = src.list();
                int filesLength = files.length;
                // An empty folder has to be made explicitly. A non-empty one is created as a side
                // effect, when its first child is written, because copyFile and mkdirs create
                // missing parents.
                if (filesLength == 0) {
                    /*Create folder only if its doesnt exist*/
                    if(!dst.exists())
                        dst.mkdirs();
                } else {
                    for (int i = 0; i < filesLength; i++) {
                        String childPath = (new File(src, files[i]).getPath());
                        String dstPath = dst.getPath();
                        // A child's null result is turned into an exception, so one failure
                        // anywhere makes the whole call return null. Parts copied before the
                        // failure remain at the destination.
                        if (copyFileOrDirectory(childPath, dstPath) == null) {
                            throw new IOException("Not copied: " + childPath);
                        }
                    }
                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            newFileName = null;
        }
        return newFileName;  //Return name of the copied file or directory
    }

    /**
     * Counts the entries in dstDir whose name without the extension contains src's name without
     * the extension. For example, with clip.mp4 and clip(1).mp4 already present, copying clip.mp4
     * counts 2 and then returns clip(2).mp4, since that name is not taken. A name like myclip.mp4
     * also matches and raises the count.
     */
    private static String getFileName(String dstDir, File src) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(src).toString());
        int counter = 0;
        File dir = new File(dstDir);
        String[] list = dir.list();
        if(list != null){
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (getFileNameWithoutExtension(files[i], extension).contains(src.getName().substring(0, src.getName().length() - (extension.length() + 1)))) {
                    counter++;
                }
            }

        }
        // A zero count keeps the original name, so the first copy into a folder never gets a
        // numbered suffix. A numbered name that is already taken, as after an earlier copy was
        // deleted, moves on to the next number.
        if (counter > 0) {
            if (src.isDirectory()) {
                while (new File(dstDir, src.getName() + "(" + counter + ")" + extension).exists()) counter++;
                return src.getName() + "(" + counter + ")" + extension;
            } else {
                while (new File(dstDir, getFileNameWithoutExtension(src, extension) + "(" + counter + ")." + extension).exists()) counter++;
                return getFileNameWithoutExtension(src, extension) + "(" + counter + ")." + extension;
            }
        } else {
            return src.getName();
        }
    }

    private static String getFileNameWithoutExtension(File file, String extension) {
        // The extension and its dot are removed only when the name is more than two characters
        // longer than the extension. For example, clip.mp4 (8 characters against mp4 plus 2)
        // becomes clip, while a name of five characters or fewer with mp4 is returned whole.
        if(file.getName().length() > extension.length() + 2){
            return file.getName().substring(0, file.getName().length() - (extension.length() + 1));
        }else{
            return file.getName();
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        // Missing parent folders are created here, which is how a copied folder with contents gets
        // its own directory made.
        if(!dst.getParentFile().exists()){
            dst.getParentFile().mkdirs();
        }
        if(!dst.exists()){
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            // FileOutputStream truncates an existing destination, and transferFrom then writes
            // from offset 0 for the source's size. Both channels are closed in finally even when
            // the transfer throws.
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    private void writeToFile(String data) {
        try {
            // Writes into a test_log folder inside the downloads folder. mkdir creates only that
            // last level, so the downloads folder must already exist.
            File root = new File(Environment.getExternalStorageDirectory() + "/" + DOWNLOADS_FOLDER_NAME, "test_log");

            if (!root.exists()) {
                root.mkdir();
            }
            File gpxfile = new File(root, "test_log.txt");
            // FileWriter is opened without append mode, so each call replaces the earlier contents
            // of test_log.txt.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnalyticEventCall(String analyticEvent) {
        // A key that matches no case sends nothing.
        switch (analyticEvent) {
            case ANALYTIC_EVENT_PLAY: //SEND PLAY EVENT
                /*Send "file_section_play_file"*/
                mAnalyticHelper.sendDataAnalytics("file_section_play_file", "true", "true", "file_section", "file", "play", null, 0);
                break;
            case ANALYTIC_EVENT_DELETE:
                /*Send "file_section_delete_file"*/
                mAnalyticHelper.sendDataAnalytics("file_section_delete_file", "true", "true", "file_section", "file", "delete", null, 0);
                break;
            case ANALYTIC_EVENT_RENAME:
                /*Send "file_section_rename_file"*/
                mAnalyticHelper.sendDataAnalytics("file_section_rename_file", "true", "true", "file_section", "file", "rename", null, 0);
                break;
            case ANALYTIC_EVENT_COPY:
                /*Send "file_section_copy_file"*/
                mAnalyticHelper.sendDataAnalytics("file_section_copy_file", "true", "true", "file_section", "file", "copy", null, 0);
                break;
            case ANALYTIC_EVENT_MOVE:
                /*Send "file_section_move_file"*/
                mAnalyticHelper.sendDataAnalytics("file_section_move_file", "true", "true", "file_section", "file", "move", null, 0);
                break;
            case ANALYTIC_EVENT_SHARE:  //SEND SHARE EVENT
                /*Send "file_section_share"*/
                mAnalyticHelper.sendDataAnalytics("file_section_share", "true", "true", "file_section", "file", "share", null, 0);
                break;
            case ANALYTIC_EVENT_TUTORIAL_PLAY: //SEND STEP_4 EVENT
                /*Send "tutorial_step_4"*/
                mAnalyticHelper.sendDataAnalytics("tutorial_step_4", "true", "true", "tutorial", "step_4", "true", null, 0);
                break;
            case ANALYTIC_EVENT_FILE_IN_DEFAULT_DIRECTORY_PLAY:
                /*Send "browser_play"*/
                mAnalyticHelper.sendDataAnalytics("browser_play", "true", "true", "browser", "play", "true", null, 0);
                break;
        }
    }

    @Override
    public void onScrollRecyclerViewToNewFile(final String newDirectoryName, final Fragment fragment) {
        if (fragment.getActivity() != null) {
            // The scroll is moved to the UI thread and then posted to the RecyclerView, so it runs
            // after pending layout passes. Rows added by the refresh that triggered this are in
            // place before the search.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRvFileManagerItems.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first item with an exactly equal name is scrolled to. With no
                            // match, nothing scrolls.
                            for (int i = 0; i < mAlFileManagerItems.size(); i ++){
                                if(mAlFileManagerItems.get(i).getName().equals(newDirectoryName)){
                                    mRvFileManagerItems.smoothScrollToPosition(i);
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true when the name is free. Only folder items are compared, by exact, case-sensitive
     * equality, so a file with the same name does not block a new folder.
     */
    private boolean checkNewDirectoryNameForRepeat(String name, ArrayList<FileManagerItem> mAlFileManagerItems){
        for (int i = 0; i < mAlFileManagerItems.size(); i++){
            if(mAlFileManagerItems.get(i).getExtension().equals(FOLDER_END)){
                if(mAlFileManagerItems.get(i).getName().equals(name)){
                    return false;   //Return false if directory name already in file manager item list
                }
            }
        }
        return true;
    }

    @Override
    public void onDirectoryRename(String newName) {
        OnUpdateUIWhenCopyingAndPastingListener onUpdateUIWhenCopyingAndPastingListener = (OnUpdateUIWhenCopyingAndPastingListener) getActivity();
        if(onUpdateUIWhenCopyingAndPastingListener != null)
            onUpdateUIWhenCopyingAndPastingListener.onUpdateUIWhenCopyingAndPasting(mPath, newName);
    }

    @Override
    public void onNewDirectorySelectedName(String newDirectoryName) {
        // mCreateDirectoryDialogFragment was assigned in onClick when the dialog was opened. The
        // dialog is dismissed only after a successful create, so on a duplicate it stays open for
        // another name.
        if(checkNewDirectoryNameForRepeat(newDirectoryName, mAlFileManagerItems)){
            /*Create directory and update its values in the directory map*/
            createDirectoryAndUpdateDirectoryMap(newDirectoryName);
            mCreateDirectoryDialogFragment.dismiss();
        }else{
            if (mCreateDirectoryDialogFragment != null && mCreateDirectoryDialogFragment.getActivity() != null) {
                // The toast is posted to the UI thread through the dialog's activity, so this
                // callback may come from any thread. No toast is shown when the dialog is gone or
                // detached.
                mCreateDirectoryDialogFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String toast = mCreateDirectoryDialogFragment.getActivity().getResources().getString(R.string.such_directory_name_already_exists);
                        Toast.makeText(mClFileManager.getContext(), toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onDirectoryPathElementClick(DirectoryPathElement mDirectoryPathElement) {
        // A breadcrumb click takes the same navigation path as a folder click, with the element's
        // stored path as the target.
        OnDirectoryClickListener onDirectoryClickListener = (OnDirectoryClickListener) getActivity();
        if(onDirectoryClickListener != null)
            onDirectoryClickListener.onDirectoryClick(mDirectoryPathElement.getPath());
    }

    @Override
    public void onCopyOrPasteModeDisabled() {
        // Leaving copy or paste mode shows the item menus again. The flag is cleared as well, so
        // the next onCreateView builds the adapter with menus visible.
        mAdapter.hideItemMenu(false);
        mHideMenu = false;
    }

    @Override
    public void onMenuHide(boolean hideMenu) {
        mHideMenu = hideMenu;
    }

    /**
     * Implemented by the host activity, which opens the given folder for both list and breadcrumb
     * clicks.
     */
    public interface OnDirectoryClickListener {
        void onDirectoryClick(String directory);
    }

    /**
     * Implemented by the host activity, which receives the item picked for a copy when isCopy is
     * true, or for a move when it is false.
     */
    public interface OnFileCopyOrMoveListener {
        void onFileCopyOrMove(boolean isCopy, FileManagerItem selectedFileToCopyOrMove);
    }

    /**
     * Receives true when a copy or move begins and false once it ends. The false call arrives on
     * the worker thread.
     */
    public interface OnFileCopyStateListener {
        void onFileCopyState(boolean state);
    }
}
