/*
 * Hosts a single fragment container that a bottom navigation bar switches between a browser tab, a
 * downloads-in-progress tab and a file manager tab. A download chosen in a fragment is copied with
 * a random id and held while storage permission is requested (code 1). On a grant it joins an
 * in-memory queue, and checkDownloadQueueAndStartDownload starts one worker at a time, guarded by
 * a flag in shared preferences. Progress reaches ProcessingFilesFragment through three broadcast
 * receivers and the onEventMainThread handlers. The "shared_prefs_events" preferences hold state
 * several methods share: the current tab key that back-press routing reads, the in-progress flag,
 * the last work id and the finished-files badge count. File listings come back from
 * GetDirectoryHelper through onGetFileManagerItems, which builds a new FileManagerFragment every
 * time.
 */
package com.jalmero.vdpfilemanager.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.adapter.FileManagerListRecyclerAdapter;
import com.jalmero.vdpfilemanager.event.NoSDCardEvent;
import com.jalmero.vdpfilemanager.event.OnWorkerStoppedEvent;
import com.jalmero.vdpfilemanager.event.SaveCurrentDownloadObjectEvent;
import com.jalmero.vdpfilemanager.event.UpdateWorkerProgressEvent;
import com.jalmero.vdpfilemanager.event.WorkerDownloadFinishedEvent;
import com.jalmero.vdpfilemanager.event.WorkerReturnResponseCodeEvent;
import com.jalmero.vdpfilemanager.fragment.BrowserFragment;
import com.jalmero.vdpfilemanager.fragment.FileManagerFragment;
import com.jalmero.vdpfilemanager.fragment.ProcessingFilesFragment;
import com.jalmero.vdpfilemanager.fragment.ProcessingLinkFragment;
import com.jalmero.vdpfilemanager.fragment.SearchFragment;
import com.jalmero.vdpfilemanager.fragment.UpdateApkDialogFragment;
import com.jalmero.vdpfilemanager.helper.AnalyticHelper;
import com.jalmero.vdpfilemanager.helper.DownloadWorkerCreator;
import com.jalmero.vdpfilemanager.helper.GetCurrentVersionHelper;
import com.jalmero.vdpfilemanager.helper.GetDirectoryHelper;
import com.jalmero.vdpfilemanager.helper.GetDirectoryMapHelper;
import com.jalmero.vdpfilemanager.interfaceHelper.OnBackPressedClickListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnCanceledFileFinishedListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnCopyOrPasteModeDisabledListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnDownloadFileIsCanceledListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnDownloadFileIsDeletedListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnDownloadQueueIsAllCanceledFilesListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileCopyOrMoveSelectListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileDownloadedInProcessingLinkFragmentListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileInQueueDeletedListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileInQueueRestartedListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileManagerSearchClickListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnPopBackStackClickListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnScrollRecyclerViewToNewFileListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnSearchFragmentCloseListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnShowFileInDirectoryListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnUpdateUIWhenCopyingAndPastingListener;
import com.jalmero.vdpfilemanager.model.CurrentVersionObject;
import com.jalmero.vdpfilemanager.model.DirectoryPathElement;
import com.jalmero.vdpfilemanager.model.DownloadObject;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the callback interfaces of its fragments and helpers, so they all report back here.
 * Each callback either changes the download queue, asks GetDirectoryHelper for a new listing, or
 * switches a UI mode such as the guide overlay or copy/move mode.
 */
public class MainActivity extends BusActivity implements ProcessingLinkFragment.OnDownloadClickListener, ProcessingLinkFragment.OnQualityChangedListener, OnCanceledFileFinishedListener,
        OnDownloadFileIsDeletedListener, OnFileInQueueDeletedListener, OnFileInQueueRestartedListener,
        GetDirectoryHelper.OnGetFileManagerItemsListener, FileManagerFragment.OnDirectoryClickListener,
        FileManagerFragment.OnFileCopyOrMoveListener, FileManagerFragment.OnFileCopyStateListener,
        OnPopBackStackClickListener, OnBackPressedClickListener, OnFileDownloadedInProcessingLinkFragmentListener,
        OnUpdateUIWhenCopyingAndPastingListener, OnDownloadFileIsCanceledListener, GetCurrentVersionHelper.OnGetCurrentVersionObjectListener,
        UpdateApkDialogFragment.OnUpdateClickListener, BrowserFragment.BrowserFragmentListener,
        OnFileManagerSearchClickListener, OnSearchFragmentCloseListener, OnShowFileInDirectoryListener {

    /**
     * True from onCreate until the user picks the downloading or browser tab. While it is true,
     * granting storage permission for the file manager neither clears the badge nor forces the
     * download folder open.
     */
    private boolean isFirstRun;

    /**
     * mClCreator is the root layout whose constraint set is rewritten to pin the progress bar
     * above whichever bar is visible: copy, move or bottom navigation. mClTitleCopyMode carries
     * the title shown during copy/move mode.
     */
    private ConstraintLayout mClCreator, mClTitleCopyMode, mClCopyTo, mClMoveTo;
    /**
     * One browser instance is reused across tab switches; setFragment compares against it by
     * identity.
     */
    private Fragment browserFragment;
    /**
     * State saved by the browser through saveWebViewBundle. It is handed back under the key "true"
     * each time the browser tab opens, and is null until the browser first saves it.
     */
    private Bundle browserBundle;

    /**
     * When set, the next grant of permission code 2 opens the "VideoDownloaderPro" folder instead
     * of the last saved path; openDirectoryVideoDownloaderPro resets it to false when it acts.
     */
    private boolean isDirectoryVideoDownloaderProToOpen = false;

    /**
     * isGuideMode blocks every tab change.
     */
    private boolean isGuideMode = false;
    /**
     * isGuideLastStep blocks the downloading and browser tabs but still lets the files tab
     * through.
     */
    private boolean isGuideLastStep = false;

    // LIST FOR FILES
    private ArrayList<DownloadObject> mAlDownloadQueue = new ArrayList<>();
    /**
     * Set only by onPopBackStackClick; passed on when a copy or move is confirmed.
     */
    private FileManagerListRecyclerAdapter mAdapter;
    /**
     * Holds the object waiting for the permission result, and later the object handed to the
     * running worker.
     */
    private DownloadObject mCurrentDownloadObject;
    /**
     * Id of the last worker started. It is also persisted under "work_request_id", so cancelling
     * still works when this field is null.
     */
    private UUID mWorkRequestId;
    /**
     * New file name from the last finished-download event, used to scroll the file list to that
     * file.
     */
    private String mCurrentDownloadedFileName;
    /**
     * Path reported by onPopBackStackClick; null until that callback has run.
     */
    private String mParentPath;
    /**
     * Created once in onCreate and reused; it receives the queue listeners cast below.
     */
    private Fragment mProcessingFilesFragment;
    /**
     * Replaced by a new instance on every onGetFileManagerItems, so any reference to it is only
     * good until the next listing arrives.
     */
    private Fragment mFileManagerFragment;
    private Fragment mSearchFragment;
    /**
     * The fragment last placed in the container through setFragment or its variants. It lets them
     * skip a replace when the same instance is already current.
     */
    private Fragment mCurrentFragment;

    /**
     * The "shared_prefs_events" file. It backs the tab state, the download flags and the badge
     * count read across this class.
     */
    private SharedPreferences mSharedPreferences;
    private AnalyticHelper mAnalyticHelper;
    private BottomNavigationView mBnvNavigationBar;

    private ProgressBar mPbDownload;
    private ImageView mIvArrowPrevious;

    private CurrentVersionObject mCurrentVersionObject;

    /**
     * Implemented by ProcessingFilesFragment; onCreate casts it to this type, so a fragment that
     * does not implement it fails there with ClassCastException.
     */
    public interface OnDownloadQueueChangeListener {
        /**
         * Receives the live queue list itself, not a copy, after each change.
         */
        void onDownloadQueueChange(ArrayList<DownloadObject> al);
    }

    public interface OnDownloadProgressUpdateListener {
        /**
         * progress is a percent from 0 to 100: 0 from the pre-download broadcast, 100 from the
         * finished broadcast and a computed value in between.
         */
        void onDownloadProgressUpdate(int progress, String title, boolean isNoAudio, String ext, long fileLenght, long downloadTime, DownloadObject downloadObject);
    }

    public interface OnAllFilesDownloadedListener {
        void onAllFilesDownloaded();
    }

    /**
     * True while copy/move mode is on. It is passed into FileManagerFragment.init, so a listing
     * rebuilt during that time knows the menu is hidden.
     */
    private boolean mHideMenu = false;

    private OnDownloadQueueChangeListener onDownloadQueueChangeListener;
    private OnDownloadProgressUpdateListener onDownloadProgressUpdateListener;
    private OnAllFilesDownloadedListener onAllFilesDownloadedListener;
    /**
     * Both file-manager listeners are repointed to the newest FileManagerFragment on each listing,
     * so the copy/move click handlers reach whichever fragment is current at click time.
     */
    private OnFileCopyOrMoveSelectListener onFileCopyOrMoveSelectListener;
    private OnCopyOrPasteModeDisabledListener onCopyOrPasteModeDisabledListener;
    private OnDownloadQueueIsAllCanceledFilesListener onDownloadQueueIsAllCanceledFilesListener;

    /**
     * All three receivers are registered in createBroadcastReceiverDownloadFinished and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mBrDownloadFinished;
    private BroadcastReceiver mBrPreDownload;
    private BroadcastReceiver mBrDownloadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: views are found and the queue listeners cast before openStartTab
        // and the receivers can use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerIntercom();
        mAnalyticHelper = new AnalyticHelper(this);
        new GetDirectoryMapHelper(this);
        mBnvNavigationBar = findViewById(R.id.bottom_navigation_bar);
        mPbDownload = findViewById(R.id.progress_bar_download);
        mClCopyTo = findViewById(R.id.constraint_layout_copy);
        mClMoveTo = findViewById(R.id.constraint_layout_paste);
        mClCreator = findViewById(R.id.constraint_layout_creator);
        mClTitleCopyMode = findViewById(R.id.constraint_layout_title_copy);
        mPbDownload.setVisibility(View.GONE);
        // All preference keys read in this class live in this one file, opened privately.
        mSharedPreferences = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        browserFragment = new BrowserFragment();
        mProcessingFilesFragment = new ProcessingFilesFragment();
        mSearchFragment = new SearchFragment();
        // The four casts tie queue, progress and cancellation updates to this one fragment
        // instance for the life of the activity.
        onDownloadProgressUpdateListener = (OnDownloadProgressUpdateListener) mProcessingFilesFragment;
        onDownloadQueueChangeListener = (OnDownloadQueueChangeListener) mProcessingFilesFragment;
        onAllFilesDownloadedListener = (OnAllFilesDownloadedListener) mProcessingFilesFragment;
        onDownloadQueueIsAllCanceledFilesListener = (OnDownloadQueueIsAllCanceledFilesListener) mProcessingFilesFragment;
        // Resets the tab key on every creation, so back-press routing starts from the browser
        // state until a tab changes it.
        mSharedPreferences.edit().putString("current_fragment", "fragment_processing").apply();
        isFirstRun = true;
        // Runs before the navigation listener is attached a few lines below. Its setSelectedItemId
        // calls therefore only highlight a tab, and openStartTab shows fragments or requests
        // permission itself.
        openStartTab();
        // Registers the receivers before any download can start, so no progress broadcast is
        // missed.
        createBroadcastReceiverDownloadFinished();
        Log.d("AAAAA", "open start tab");
        setOnNavigationItemSelectedListenerToBottomNavBar(mBnvNavigationBar);
        // Shows a badge on the first tab from the stored count that carries over from earlier
        // sessions.
        initBottomNavigationBarBadges();
        // The answer arrives asynchronously through onGetCurrentVersionObject.
        checkCurrentVersionApk();
    }

    /**
     * Returning false leaves the current tab selected; returning true lets the bar highlight the
     * tapped tab.
     */
    private void setOnNavigationItemSelectedListenerToBottomNavBar(BottomNavigationView bottomNavigationView) {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // navigation is locked while the guide is shown
                if (isGuideMode) {
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.action_downloading: {
                        if (isGuideLastStep) {
                            return false;
                        }
                        // Clears the first-run state, so a later files-tab grant may clear the
                        // badge and open the download folder.
                        isFirstRun = false;
                        // setFragment commits asynchronously, so the arguments set just after are
                        // in place before the fragment is created.
                        setFragment(mProcessingFilesFragment);
                        // "fragment_progress" makes back press finish the activity.
                        mSharedPreferences.edit().putString("current_fragment", "fragment_progress").apply();
                        Bundle mBundle = new Bundle();
                        // Hands over the live queue and the object now downloading, under the keys
                        // the fragment reads.
                        mBundle.putParcelableArrayList("array_list_download_queue", mAlDownloadQueue);
                        mBundle.putParcelable("current_download_object", mCurrentDownloadObject);
                        mProcessingFilesFragment.setArguments(mBundle);
                        mAnalyticHelper.sendDataAnalytics("bottom_menu_download_section_click", "true", "true", "bottom_menu", "download_section", "click", null, 0);
                        return true;
                    }
                    case R.id.action_finished:
                        // This tab does not switch fragments itself; it asks for storage
                        // permission with code 2, and onRequestPermissionsResult builds the file
                        // listing. The tab is highlighted even if the user later denies.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        mAnalyticHelper.sendDataAnalytics("bottom_menu_file_section_click", "true", "true", "bottom_menu", "file_section", "click", null, 0);
                        return true;
                    case R.id.action_processing_link: {
                        if (isGuideLastStep) {
                            return false;
                        }
                        isFirstRun = false;
                        Bundle mBundle = new Bundle();
                        // The saved browser state travels under the key "true" and is null when
                        // nothing has been saved yet.
                        mBundle.putBundle("true", browserBundle);
                        browserFragment.setArguments(mBundle);
                        // When the file manager was shown, the replace is committed allowing state
                        // loss; from other tabs a normal commit is used.
                        if (mSharedPreferences.getString("current_fragment", "").equals("fragment_file_manager")) {
                            setFragmentAllowingStateLoss(browserFragment);
                        } else {
                            setFragment(browserFragment);
                        }
                        // "fragment_processing" makes back press finish the activity.
                        mSharedPreferences.edit().putString("current_fragment", "fragment_processing").apply();
                        mAnalyticHelper.sendDataAnalytics("browser_show", "true", "true", "browser", "show", "true", "true", 5);
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; each receiver is unregistered once, here.
        super.onDestroy();
        // Logs out the anonymous Intercom user registered in onCreate.
        Intercom.client().logout();
        unregisterReceiver(mBrDownloadFinished);
        unregisterReceiver(mBrPreDownload);
        unregisterReceiver(mBrDownloadProgress);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processingNewIntent(intent);
    }

    /**
     * Acts only on intents carrying EXTRA_TEXT. If the browser is already shown, the text is
     * loaded as a page at once; otherwise the browser opens with the text in its arguments.
     */
    private void processingNewIntent(Intent intent) {
        if(intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
            if(currentFragment instanceof BrowserFragment) {
                ((BrowserFragment) currentFragment).loadPage(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT));
                setFragment(browserFragment);
                // The arguments are set after the transaction is queued; the commit is
                // asynchronous, so they are in place before the fragment is created.
                browserFragment.setArguments(mBundle);
                mBnvNavigationBar.setSelectedItemId(R.id.action_processing_link);
                // The tab's listener replaces the arguments with the saved browser state; the
                // shared link joins them there.
                browserFragment.getArguments().putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    /**
     * Builds the three download receivers: pre-download reports 0 percent, progress reports a
     * computed percent, and finished reports 100 and then tries the next queued item.
     */
    private void createBroadcastReceiverDownloadFinished() {
        mBrDownloadFinished = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "subname" carries the file format, which is sent as the analytics value.
                String format = intent.getStringExtra("subname");
                DownloadObject downloadObject = intent.getParcelableExtra("download_object");
                mAnalyticHelper.sendDataAnalytics("vidacha_download_finished", format, "quality", "vidacha", "download_finished", format, null, 0);
                // A missing length reads as 0 and a missing time as 1.
                onDownloadProgressUpdateListener.onDownloadProgressUpdate(100, downloadObject.getTitle(), downloadObject.isNoAudio(), downloadObject.getName(), intent.getIntExtra("file_lenght", 0), intent.getLongExtra("file_download_time", 1), downloadObject);
                // Finishing one file is what moves the queue on, unless the in-progress flag is
                // still set.
                checkDownloadQueueAndStartDownload();
            }
        };
        mBrPreDownload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadObject downloadObject = intent.getParcelableExtra("download_object");
                onDownloadProgressUpdateListener.onDownloadProgressUpdate(0, downloadObject.getTitle(), downloadObject.isNoAudio(), downloadObject.getName(), intent.getIntExtra("file_lenght", 0), intent.getLongExtra("file_download_time", 1), downloadObject);
            }
        };
        mBrDownloadProgress = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int count = intent.getIntExtra("count", 0);
                // Defaults to 1 so a missing length still gives a nonzero divisor.
                int lenght = intent.getIntExtra("file_lenght", 1);
                DownloadObject downloadObject = intent.getParcelableExtra("download_object");
                // Progress percent is count * 100 over the length in 1024-byte units. For a length
                // of 2,048,000 bytes (2000 units) and a count of 500, this gives 25. A length under
                // 1024 bytes counts as one unit.
                onDownloadProgressUpdateListener.onDownloadProgressUpdate(count * 100 / Math.max(1, lenght / 1024), downloadObject.getTitle(), downloadObject.isNoAudio(), downloadObject.getName(), lenght, intent.getLongExtra("file_download_time", 1), downloadObject);
            }
        };
        IntentFilter filterBrDownload = new IntentFilter("intent_filter_broadcast_download_finished");
        IntentFilter filterBrDownloadProgress = new IntentFilter("intent_filter_broadcast_download_progress");
        IntentFilter filterBrPreDownload = new IntentFilter("intent_filter_broadcast_pre_download");
        // Registered as not exported, so only broadcasts sent from within this app reach them.
        ContextCompat.registerReceiver(this, mBrDownloadFinished, filterBrDownload, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBrDownloadProgress, filterBrDownloadProgress, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBrPreDownload, filterBrPreDownload, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Writes data to VideoDownloaderPro/test_log/test_log.txt on external storage. FileWriter
     * opens the file without append, so each call replaces its contents; IOException is only
     * printed.
     */
    private void writeToFile(String data) {
        try {
            File root = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro", "test_log");
            if (!root.exists()) {
                root.mkdir(); // this will create folder.
            }
            File filepath = new File(root, "test_log.txt");  // file path to save
            FileWriter writer = new FileWriter(filepath);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        // While the browser is shown, back closes its guide or goes to its previous page. When it
        // has neither, canGoBack returns true and handling falls through to the switch below.
        if (currentFragment instanceof BrowserFragment && !((BrowserFragment) currentFragment).canGoBack()) {
            return;
        }
        switch (mSharedPreferences.getString("current_fragment", "")) {
            case "fragment_processing":
                // The browser and progress tabs both close the activity on back.
                finish();
                break;
            case "fragment_progress":
                finish();
                break;
            case "fragment_file_manager":
                // In the file manager, back climbs one directory, or leaves the activity at the
                // root.
                openParentDirectoryOrFinishApp();
                break;
            case "fragment_search":
                // Leaving search re-requests permission code 2, which rebuilds the file listing.
                onSearchFragmentClose();
                break;
            default:
                super.onBackPressed();
        }
    }

    /**
     * Reads "current_path" from the current file manager's arguments. An empty path is the root
     * and takes the default back action. Otherwise the parent is looked up in the directory map
     * and loaded; a path missing from the map gives null, which onBackPressedClick ignores.
     */
    private void openParentDirectoryOrFinishApp() {
        String mCurrentPath = null;
        if (mFileManagerFragment.getArguments() != null) {
            mCurrentPath = mFileManagerFragment.getArguments().get("current_path").toString();
        }
        if (mCurrentPath.equals("")) {
            super.onBackPressed();
        } else {
            onBackPressedClick(getParentDirectory(mCurrentPath, GetDirectoryMapHelper.getDirectoryMap(mSharedPreferences, this)));
        }
    }

    /**
     * Registers an anonymous Intercom user with 88 of bottom padding; onDestroy logs it out.
     */
    private void registerIntercom() {
        Intercom.client().setBottomPadding(88);
        Intercom.client().registerUnidentifiedUser();
    }

    private void checkCurrentVersionApk() {
        new GetCurrentVersionHelper().checkCurrentVersionApk(this);
    }

    /**
     * Returns the parent stored for currentPath in the map, or null when the path is not a key.
     */
    private String getParentDirectory(String currentPath, HashMap<String, String> directoryMap) {
        return directoryMap.get(currentPath);
    }

    /**
     * Chooses the first screen. Shared text opens the browser with the link. A stored "start_tab"
     * of 3 opens the browser with the saved bundle, which is still null during onCreate. Any other
     * value, 1 by default, goes to the files tab through permission code 2.
     */
    private void openStartTab() {
        if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
            processingNewIntent(getIntent());
            mAnalyticHelper.sendDataAnalytics("system_session_start_share", "true", "true", "system", "session_start_share", "true", null, 0);
        } else if(mSharedPreferences.getInt("start_tab", 1) == 3) {
            Bundle mBundle = new Bundle();
            mBundle.putBundle("true", browserBundle);
            browserFragment.setArguments(mBundle);
            setFragment(browserFragment);
            mBnvNavigationBar.setSelectedItemId(R.id.action_processing_link);
            mAnalyticHelper.sendDataAnalytics("browser_show", "true", "true", "browser", "show", "true", "true", 5);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            mBnvNavigationBar.setSelectedItemId(R.id.action_finished);
            mAnalyticHelper.sendDataAnalytics("bottom_menu_file_section_click", "true", "true", "bottom_menu", "file_section", "click", null, 0);
        }
    }

    @Override
    public void onDownloadClick(DownloadObject downloadObject, String host) {
        DownloadObject mDownloadObject = new DownloadObject(downloadObject.getUrl(), downloadObject.getName().replace("!", "").replace("'", "").replace("*", "").replace("~", ""),
                downloadObject.getSubname(), downloadObject.isNoAudio(), downloadObject.getTitle(), downloadObject.getImage(),
                downloadObject.getFilesize(), downloadObject.getDuration(), downloadObject.isCanceled());
        // Math.random() * 100000 + 1 lies in [1, 100001), so the int cast gives an id from 1 to
        // 100000; a draw of 0.5 gives 50001.
        mDownloadObject.setId((int) (Math.random() * 100000 + 1));
        getPermissionAndStartDownload(mDownloadObject, host);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // storage permission requested before a download
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: the waiting object joins the end of the queue and starts at once
                    // only if no download is in progress. Denied: it stays in
                    // mCurrentDownloadObject but is never queued.
                    mAlDownloadQueue.add(mCurrentDownloadObject);
                    checkDownloadQueueAndStartDownload();
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
                    if(currentFragment instanceof BrowserFragment) {
                        ((BrowserFragment) currentFragment).downloadStarted();
                    }
                    mAnalyticHelper.sendDataAnalytics("system_push_allowed", "true", "true", "system", "push_allowed", "true", null, 0);
                    mAnalyticHelper.sendDataAnalytics("system_storage_permitted", "true", "true", "system", "storage_permitted", "true", null, 0);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied_to_read_your_external_storage), Toast.LENGTH_SHORT).show();
                }
                break;
            // storage permission requested before opening the file manager
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Acts only when the file manager is not already current, so tapping the files
                    // tab again does not rebuild the listing.
                    if (!mSharedPreferences.getString("current_fragment", "").equals("fragment_file_manager")) {
                        mSharedPreferences.edit().putString("current_fragment", "fragment_file_manager").apply();
                        // Ensures the download folder exists before anything is listed or opened.
                        createDirectorySaveFrom();
                        // With badges pending after the first run, the badge is cleared and the
                        // download folder is chosen as the next listing.
                        if(mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0 && !isFirstRun) {
                            removeBadge(mBnvNavigationBar, 0);
                            isDirectoryVideoDownloaderProToOpen = true;
                        }
                        // The listing request runs on a new thread, not on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDirectoryVideoDownloaderProToOpen) {
                                    // Reopens the last saved path; an empty string is the default
                                    // when none is saved.
                                    String mCurrentPath = mSharedPreferences.getString("shared_prefs_current_path", "");
                                    // The helper reports back through onGetFileManagerItems.
                                    new GetDirectoryHelper(mCurrentPath, MainActivity.this, MainActivity.this, false, false, false, null);
                                } else {
                                    openDirectoryVideoDownloaderPro();
                                }
                            }
                        }).start();
                    }
                    mAnalyticHelper.sendDataAnalytics("system_push_allowed", "true", "true", "system", "push_allowed", "true", null, 0);
                    mAnalyticHelper.sendDataAnalytics("system_storage_permitted", "true", "true", "system", "storage_permitted", "true", null, 0);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied_to_read_your_external_storage), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the state-loss commit, then highlights the downloading tab, whose listener runs because
     * it is attached by then.
     */
    private void openProcessingFilesFragment() {
        setFragmentAllowingStateLoss(mProcessingFilesFragment);
        mBnvNavigationBar.setSelectedItemId(R.id.action_downloading);
    }

    /**
     * mkdir creates only the final folder, under the external storage root.
     */
    private void createDirectorySaveFrom() {
        File mCurrentFolder = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro");
        if (!mCurrentFolder.exists()) {
            mCurrentFolder.mkdir();
        }
    }

    /**
     * Sends the first-download tracking event once; the stored flag stops it on later downloads.
     */
    private void initAdjustEventFirstDownload() {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("shared_prefs_event_first_download", false)) {
            AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
            Adjust.trackEvent(adjustEvent);
            sharedPreferences.edit().putBoolean("shared_prefs_event_first_download", true).apply();
        }
    }

    /**
     * Stores the object before asking, so the code-1 result can queue it. Permission is requested
     * for every download; when it is already granted, the result callback still arrives with a
     * grant.
     */
    private void getPermissionAndStartDownload(DownloadObject downloadObject, String host) {
        mCurrentDownloadObject = downloadObject;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        initAdjustEventFirstDownload();
        mAnalyticHelper.sendDataAnalytics("vidacha_download_button_pressed", host, "host", "vidacha", "download_button_pressed", host, null, 0);
    }

    @Override
    public void onQualityChanged(DownloadObject downloadObject, String host) {
        DownloadObject mDownloadObject = new DownloadObject(downloadObject.getUrl(), downloadObject.getName(),
                downloadObject.getSubname(), downloadObject.isNoAudio(), downloadObject.getTitle(), downloadObject.getImage(),
                downloadObject.getFilesize(), downloadObject.getDuration(), downloadObject.isCanceled());
        mDownloadObject.setId((int) (Math.random() * 100000 + 1));
        getPermissionAndStartDownload(mDownloadObject, host);
    }

    /**
     * commit() is asynchronous, while mCurrentFragment is updated at once, so checks against it
     * see the new fragment before the container does.
     */
    private void setFragmentWithoutCheck(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_fragment_container, fragment).commit();
        mCurrentFragment = fragment;
    }

    /**
     * Skips the replace when the fragment is already added or is the one last set, so tapping the
     * current tab does nothing.
     */
    private void setFragment(Fragment fragment) {
        if(!fragment.isAdded() && mCurrentFragment != fragment) {
            setFragmentWithoutCheck(fragment);
        }
    }

    /**
     * Same guard as setFragment, but commits allowing state loss, so it can run after the activity
     * state is saved.
     */
    private void setFragmentAllowingStateLoss(Fragment fragment) {
        if(!fragment.isAdded() && mCurrentFragment != fragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_fragment_container, fragment).commitAllowingStateLoss();
            mCurrentFragment = fragment;
        }
    }

    /**
     * Unless the stored count is exactly 1, the last child of the first tab item, the previous
     * badge view, is removed first so the new badge replaces it. A count of 1 means this is the
     * first badge. For example, going to 2 removes the "1" view and inflates "2".
     */
    private void addBadgesForNavigationBar(int position, String textBadges) {
        BottomNavigationMenuView bnmv = (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);
        if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 1) {
            BottomNavigationItemView firstItem = (BottomNavigationItemView) bnmv.getChildAt(0);
            firstItem.removeViewAt(firstItem.getChildCount() - 1);
        }
        BottomNavigationItemView bniv = (BottomNavigationItemView) bnmv.getChildAt(position);
        // Inflating with attach true adds the badge view to the item and returns that item, in
        // which the text view is then found.
        View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, bniv, true);
        TextView textViewBadge = badge.findViewById(R.id.notifications_badge);
        textViewBadge.setText(textBadges);
    }

    /**
     * Does nothing when no badge is counted. Otherwise it removes the last child of the given tab
     * item and resets the stored count to 0, posted to the UI thread so background callers can use
     * it.
     */
    public void removeBadge(final BottomNavigationView navigationView, final int navigationBarItemIndex) {
        if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(navigationBarItemIndex);
                    itemView.removeViewAt(itemView.getChildCount() - 1);
                    mSharedPreferences.edit().putInt("shared_prefs_finished_files_badges", 0).apply();
                }
            });
        }
    }

    /**
     * Both branches post to the UI thread, so any thread may call this.
     */
    public void setProgressBar(boolean isShow) {
        if (isShow) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mPbDownload.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    mPbDownload.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Decides what happens after a file finishes, by the tab now selected. The downloading tab
     * shows the badge and jumps to the download folder unless the user opted out. The files tab
     * shows a toast and the badge, and reloads the list when it is showing "VideoDownloaderPro".
     * The browser tab only shows the badge.
     */
    public void onFileDownloaded(String currentDownloadedFile) {
        // Looking the menu item up by the selected id and reading its id back yields the selected
        // id itself.
        switch (mBnvNavigationBar.getMenu().findItem(mBnvNavigationBar.getSelectedItemId()).getItemId()) {
            case R.id.action_downloading:
                if (!mSharedPreferences.getBoolean("dont_open_videodownloaderpro_directory", false)) {
                    showBadgeCount();
                    openVideoDownloaderProDirectory();
                } else {
                    showBadgeCount();
                }
                break;
            case R.id.action_finished:
                Toast.makeText(this, getResources().getString(R.string.toast_file_downloaded), Toast.LENGTH_SHORT).show();
                showBadgeCount();
                if (mFileManagerFragment.getArguments() != null) {
                    // "current_folder" is the argument set by FileManagerFragment.init;
                    // Objects.equals returns false when it is absent.
                    if (Objects.equals(mFileManagerFragment.getArguments().get("current_folder"), "VideoDownloaderPro")) {
                        isDirectoryVideoDownloaderProToOpen = true;
                        openDirectoryVideoDownloaderPro();
                    }
                }
                break;
            case R.id.action_processing_link:
                showBadgeCount();
                break;
        }
    }

    /**
     * Shows the stored count on the first tab at startup, capped as text: 12 shows "9+" and 4
     * shows "4"; 0 adds no badge.
     */
    private void initBottomNavigationBarBadges() {
        BottomNavigationMenuView bnmv = (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);
        BottomNavigationItemView bniv = (BottomNavigationItemView) bnmv.getChildAt(0);
        if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, bniv, true);
            TextView textViewBadge = badge.findViewById(R.id.notifications_badge);
            if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) > 9) {
                textViewBadge.setText("9+");
            } else {
                textViewBadge.setText(String.valueOf(mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0)));
            }
        }
    }

    /**
     * Only the fully-finished case does anything: it tells a visible browser that the download
     * ended. Progress values are not used here.
     */
    public void onDownloadProcessUpdate(int progress, boolean isDownloadFullyFinished, String title, boolean isNoAudio, String ext, long fileLenght, long downloadTime, DownloadObject downloadObject) {
        if (isDownloadFullyFinished) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
            if(currentFragment instanceof BrowserFragment) {
                ((BrowserFragment) currentFragment).downloadEnded();
            }
        }
    }

    /**
     * Starts the head of the queue when no download is in progress. A canceled head is rotated to
     * the tail until a live item leads, for example [C1, C2, A] becomes [C2, A, C1], then [A, C1,
     * C2], and A starts. The recursion ends within queue-size steps because a live item always
     * exists on that branch. If every item is canceled, the fragment is told so. With a download
     * already running and items waiting, nothing happens.
     */
    private void checkDownloadQueueAndStartDownload() {
        if (mAlDownloadQueue.size() != 0 && !mSharedPreferences.getBoolean("shared_prefs_is_download_in_progress", false)) {
            if (!mAlDownloadQueue.get(0).isCanceled()) {
                // The worker id is persisted before the flag is set, so a cancel issued later can
                // still find the worker.
                mWorkRequestId = new DownloadWorkerCreator().createWorker(mAlDownloadQueue.get(0));
                saveWorkRequestId(mWorkRequestId);
                // This flag blocks further starts until a cancel clears it.
                mSharedPreferences.edit().putBoolean("shared_prefs_is_download_in_progress", true).apply();
                Log.d("AAAAA", "mWorkRequestId" + mWorkRequestId);
                mCurrentDownloadObject = mAlDownloadQueue.get(0);
                // The started item leaves the queue; the fragment sees only items still waiting.
                mAlDownloadQueue.remove(0);
                onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
            } else {
                if (mAlDownloadQueue.size() > 0 && checkDownloadQueueElementsForIsCanceled(mAlDownloadQueue)) {
                    mAlDownloadQueue.add(mAlDownloadQueue.get(0));
                    mAlDownloadQueue.remove(0);
                    checkDownloadQueueAndStartDownload();
                } else {
                    onDownloadQueueIsAllCanceledFilesListener.onDownloadQueueIsAllCanceled();
                }
            }
        } else if (mAlDownloadQueue.size() == 0) {
            onAllFilesDownloadedListener.onAllFilesDownloaded();
        }
    }

    private void saveWorkRequestId(UUID mWorkRequestId) {
        mSharedPreferences.edit()
                .putString("work_request_id", mWorkRequestId.toString())
                .apply();
    }

    /**
     * Returns true when at least one element is not canceled; an empty list gives false.
     */
    private boolean checkDownloadQueueElementsForIsCanceled(ArrayList<DownloadObject> al) {
        int count = 0;
        for (int i = 0; i < al.size(); i++) {
            if (!al.get(i).isCanceled()) {
                count++;
            }
        }
        return count != 0;
    }

    @Override
    public void onDownloadFileIsCanceled(DownloadObject downloadObject) {
        DownloadObject mDownloadObject = new DownloadObject(downloadObject.getUrl(), downloadObject.getName(),
                downloadObject.getSubname(), downloadObject.isNoAudio(), downloadObject.getTitle(), downloadObject.getImage(),
                downloadObject.getFilesize(), downloadObject.getDuration(), downloadObject.isCanceled());
        mDownloadObject.setId((int) (Math.random() * 100000 + 1));
        mAlDownloadQueue.add(mDownloadObject);
        onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
        Log.d("AAAAA", "onDownloadFileIsCanceled" + mWorkRequestId);
        if (mWorkRequestId != null) {
            WorkManager.getInstance().cancelWorkById(mWorkRequestId);
        } else {
            WorkManager.getInstance().cancelWorkById(UUID.fromString(mSharedPreferences.getString("work_request_id", null)));
        }
        // Clears the in-progress flag, so the next queue check may start another item.
        mSharedPreferences.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        mAnalyticHelper.sendDataAnalytics("file_section_cancel_download", "true", "true", "file_section", "file", "cancel_download", null, 0);
    }

    @Override
    public void onCanceledFileFinished() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkDownloadQueueAndStartDownload();
            }
        }, 500);
    }

    @Override
    public void onDownloadFileIsDeleted(DownloadObject downloadObject) {
        Log.d("AAAAA", "onDownloadFileIsDeleted" + mWorkRequestId);
        // As in onDownloadFileIsCanceled, the persisted work id stands in for a null field.
        WorkManager.getInstance().cancelWorkById(mWorkRequestId != null ? mWorkRequestId : UUID.fromString(mSharedPreferences.getString("work_request_id", null)));
    }

    @Override
    public void onFileInQueueDeleted(DownloadObject downloadObject) {
        mAlDownloadQueue.remove(downloadObject);
        onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
    }

    @Override
    public void onFileInQueueRestarted(DownloadObject downloadObject, int position) {
        downloadObject.setCanceled(false);
        mAlDownloadQueue.set(position, downloadObject);
        onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
        checkDownloadQueueAndStartDownload();
        mAnalyticHelper.sendDataAnalytics("file_section_resume_download", "true", "true", "file_section", "file", "resume_download", null, 0);
    }

    /**
     * The four values are written in one editor and saved by a single apply.
     */
    public void onEventMainThread(SaveCurrentDownloadObjectEvent event) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("shared_prefs_current_download_file_title", event.getTitle());
        editor.putLong("shared_prefs_current_download_file_size", event.getLenght());
        editor.putString("shared_prefs_current_download_file_type", event.getName());
        editor.putBoolean("shared_prefs_current_download_file_is_no_audio", event.isNoAudio()).apply();
    }

    public void onEventMainThread(WorkerReturnResponseCodeEvent event) {
        Toast.makeText(this, getResources().getString(R.string.no_server_response), Toast.LENGTH_SHORT).show();
        // Logs the server response code both as the value and as the label.
        mAnalyticHelper.sendDataAnalytics("vidacha_error_download_abort", String.valueOf(event.getResponseCode()), "code_response", "vidacha", "error", "download_abort", String.valueOf(event.getResponseCode()), 3);
    }

    public void onEventMainThread(NoSDCardEvent event) {
        Toast.makeText(this, getResources().getString(R.string.no_sd_card), Toast.LENGTH_SHORT).show();
    }

    /**
     * A stopped worker lets the next queued item start, subject to the in-progress flag.
     */
    public void onEventMainThread(OnWorkerStoppedEvent event) {
        checkDownloadQueueAndStartDownload();
    }

    public void onEventMainThread(UpdateWorkerProgressEvent event) {
        // Same percent formula as the progress receiver: count * 100 / (length / 1024). A length
        // of 1,024,000 with a count of 250 gives 25; a length under 1024 counts as one unit.
        onDownloadProcessUpdate(event.getCount() * 100 / Math.max(1, event.getLenght() / 1024),
                false, event.getDownloadObject().getTitle(), event.getDownloadObject().isNoAudio(),
                event.getDownloadObject().getName(), event.getLenght(), event.getDownloadTime(), event.getDownloadObject());
    }

    /**
     * With nothing left queued, the opt-out from opening the download folder is cleared. The rest
     * waits 300 ms: the browser learns the download ended, the new file name is kept for
     * scrolling, and the badge count goes up, which in turn runs onFileDownloaded.
     */
    public void onEventMainThread(WorkerDownloadFinishedEvent event) {
        if (mAlDownloadQueue.size() == 0) {
            mSharedPreferences.edit().putBoolean("dont_open_videodownloaderpro_directory", false).apply();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDownloadProcessUpdate(100, true, event.getDownloadObject().getTitle(), event.getDownloadObject().isNoAudio(),
                        event.getDownloadObject().getName(), event.getLenght(),
                        event.getCounerFromTimeLogic(), event.getDownloadObject());
                mCurrentDownloadedFileName = event.getNewFileName();
                changeBadgesCount(mCurrentDownloadedFileName);
            }
        }, 300);
    }

    /**
     * Adds 1 to the stored badge count, for example 3 becomes 4, then lets onFileDownloaded decide
     * how to show it.
     */
    @Override
    public void changeBadgesCount(@NotNull String fileName) {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("shared_prefs_finished_files_badges", sharedPreferences.getInt("shared_prefs_finished_files_badges", 0) + 1).apply();
        onFileDownloaded(fileName);
    }

    @Override
    public void onGetFileManagerItems(ArrayList<FileManagerItem> items, boolean isItemClick, String currentFolder, String currentPath, String parentPath,
                                      boolean isDataUpdate, boolean isStartUploadedFile, String startUploadedFileName, String sortType, ArrayList<DirectoryPathElement> directoryPathElements) {
        removeBadgesIfVideoDownloaderProDirectoryOpen(currentFolder);
        // The badge check runs before this, posted to the UI thread.
        mFileManagerFragment = new FileManagerFragment();
        onFileCopyOrMoveSelectListener = (OnFileCopyOrMoveSelectListener) mFileManagerFragment;
        onCopyOrPasteModeDisabledListener = (OnCopyOrPasteModeDisabledListener) mFileManagerFragment;
        FileManagerFragment.init(items, mFileManagerFragment, currentFolder, currentPath, parentPath, startUploadedFileName, sortType, directoryPathElements, mHideMenu);
        if (isStartUploadedFile) {
            setFragment(mFileManagerFragment);
            removeBadge(mBnvNavigationBar, 0);
            mCurrentFragment = mFileManagerFragment;
            ((OnScrollRecyclerViewToNewFileListener) mFileManagerFragment).onScrollRecyclerViewToNewFile(mCurrentDownloadedFileName, getSupportFragmentManager().getFragments().get(0));
        } else if (isDataUpdate) {
            Log.d("AAAAA", "onFragmentDataUpdate");
            // This branch bypasses setFragment, so mCurrentFragment is not updated to the new
            // instance here.
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().getFragments().get(0)).add(R.id.frame_layout_fragment_container, mFileManagerFragment).commit();
            ((OnScrollRecyclerViewToNewFileListener) mFileManagerFragment).onScrollRecyclerViewToNewFile(startUploadedFileName, getSupportFragmentManager().getFragments().get(0));
        } else if(isItemClick) {
            Log.d("AAAAA", "onItemClick");
            setFragment(mFileManagerFragment);
            // setFragment sets this too when it replaces; the repeat keeps it set when
            // setFragment's guard skipped the replace.
            mCurrentFragment = mFileManagerFragment;
        } else if (isDataUpdate) {
            setFragment(mFileManagerFragment);
            ((OnScrollRecyclerViewToNewFileListener) mFileManagerFragment).onScrollRecyclerViewToNewFile(startUploadedFileName, getSupportFragmentManager().getFragments().get(0));
        } else {
            setFragment(mFileManagerFragment);
        }
    }

    /**
     * Clears pending badges only when the folder shown is named exactly "VideoDownloaderPro"; a
     * null folder is ignored.
     */
    private void removeBadgesIfVideoDownloaderProDirectoryOpen(final String currentFolder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
                    if (currentFolder != null) {
                        if (currentFolder.equals("VideoDownloaderPro")) {
                            removeBadge(mBnvNavigationBar, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDirectoryClick(String currentPath) {
        new GetDirectoryHelper(currentPath, this, this, true, false, false, null);
    }

    @Override
    public void onFileCopyOrMove(final boolean isCopy, final FileManagerItem fileManagerItem) {
        final TextView tvModeTitle = findViewById(R.id.text_view_current_mode);
        mHideMenu = true;
        if (isCopy) {
            mBnvNavigationBar.setVisibility(View.GONE);
            mClMoveTo.setVisibility(View.GONE);
            mClCopyTo.setVisibility(View.VISIBLE);
            mClTitleCopyMode.setVisibility(View.VISIBLE);
            tvModeTitle.setText(getTitleForCurrentMode(isCopy, fileManagerItem));
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mClCreator);
            // Reanchors the progress bar's bottom to the copy bar, since the bottom bar it
            // normally sits on is now gone.
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_copy, ConstraintSet.TOP, 0);
            constraintSet.applyTo(mClCreator);
            TextView tvCancelCopy = findViewById(R.id.text_view_cancel_copy);
            tvCancelCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);
                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });
            TextView tvCopyHere = findViewById(R.id.text_view_copy);
            tvCopyHere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taken before the layout is restored: the first fragment in the manager, or
                    // null when there is none.
                    Fragment currentFragment = getSupportFragmentManager().getFragments().size() != 0 ? getSupportFragmentManager().getFragments().get(0) : null;
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);
                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                    // Started once the mode is left: the refresh it brings replaces the listeners
                    // above and reads mHideMenu. mParentPath and mAdapter come from
                    // onPopBackStackClick and are null if it has not been called yet.
                    onFileCopyOrMoveSelectListener.onFileCopyOrMoveSelected(true, fileManagerItem, mParentPath, mAdapter, currentFragment);
                }
            });
            ImageView ivClose = findViewById(R.id.image_view_close_copy_mode);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);
                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });
        } else {
            mBnvNavigationBar.setVisibility(View.GONE);
            mClMoveTo.setVisibility(View.VISIBLE);
            mClCopyTo.setVisibility(View.GONE);
            mClTitleCopyMode.setVisibility(View.VISIBLE);
            tvModeTitle.setText(getTitleForCurrentMode(isCopy, fileManagerItem));
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mClCreator);
            // Same reanchoring as in copy mode, here to the move bar.
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_paste, ConstraintSet.TOP, 0);
            constraintSet.applyTo(mClCreator);
            TextView tvCancelMove = findViewById(R.id.text_view_cancel_paste);
            tvCancelMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);
                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });
            TextView tvMoveHere = findViewById(R.id.text_view_paste);
            tvMoveHere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taken before the layout is restored: the first fragment in the manager, or
                    // null when there is none.
                    Fragment currentFragment = getSupportFragmentManager().getFragments().size() != 0 ? getSupportFragmentManager().getFragments().get(0) : null;
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);
                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                    // Started once the mode is left: the refresh it brings replaces the listeners
                    // above and reads mHideMenu.
                    onFileCopyOrMoveSelectListener.onFileCopyOrMoveSelected(false, fileManagerItem, mParentPath, mAdapter, currentFragment);
                }
            });
            ImageView ivClose = findViewById(R.id.image_view_close_copy_mode);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);
                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });
        }
    }

    /**
     * Locales whose string contains "ru" get a Russian title, cut after 9 characters for copy and
     * 8 for move; others are cut after 12. For example, copying "holiday_video.mp4" in English
     * gives "Copy «holiday_vide...» to", and copying "clip.mp4" in Russian gives "Копировать
     * «clip.mp4»".
     */
    private String getTitleForCurrentMode(boolean isCopy, FileManagerItem fileManagerItem) {
        if(isCopy) {
            return Locale.getDefault().toString().contains("ru") ? "Копировать «" + (fileManagerItem.getName().length() > 9 ? fileManagerItem.getName().substring(0, 9) + "...»" : fileManagerItem.getName() + "»") :
                    "Copy «" + (fileManagerItem.getName().length() > 12 ? fileManagerItem.getName().substring(0, 12) + "..." : fileManagerItem.getName()) + "» to";
        } else {
            return Locale.getDefault().toString().contains("ru") ? "Переместить «" + (fileManagerItem.getName().length() > 8 ? fileManagerItem.getName().substring(0, 8) + "...»" : fileManagerItem.getName() + "»") :
                    "Move «" + (fileManagerItem.getName().length() > 12 ? fileManagerItem.getName().substring(0, 12) + "..." : fileManagerItem.getName()) + "» to";
        }
    }

    @Override
    public void onFileCopyState(final boolean isCopy) {
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (isCopy) {
                    mPbDownload.setVisibility(View.VISIBLE);
                } else {
                    mPbDownload.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPopBackStackClick(String currentPath, FileManagerListRecyclerAdapter adapter) {
        mParentPath = currentPath;
        mAdapter = adapter;
    }

    @Override
    public void onBackPressedClick(String parentPath) {
        if (parentPath != null) {
            new GetDirectoryHelper(parentPath, this, this, true, false, false, null);
        }
    }

    /**
     * Sets the flag and selects the files tab; its listener requests code 2, and a grant opens the
     * download folder. If the file manager is already current, the grant handler does nothing and
     * the flag stays set.
     */
    private void openVideoDownloaderProDirectory() {
        isDirectoryVideoDownloaderProToOpen = true;
        mBnvNavigationBar.setSelectedItemId(R.id.action_finished);
    }

    /**
     * A count of 0 adds nothing, 1 to 9 shows the digit, and anything above 9 shows "9+".
     */
    private void showBadgeCount() {
        int badges = mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0);
        if (badges > 9) {
            addBadgesForNavigationBar(0, "9+");
        } else {
            if (badges != 0) {
                addBadgesForNavigationBar(0, String.valueOf(badges));
            }
        }
    }

    /**
     * Acts only when the flag is set, and clears it first so it opens once. The folder is loaded
     * with the started-upload flag so the list scrolls to the new file, then the badge is cleared.
     */
    private void openDirectoryVideoDownloaderPro() {
        mIvArrowPrevious = findViewById(R.id.image_view_arrow_previous);
        if (isDirectoryVideoDownloaderProToOpen) {
            isDirectoryVideoDownloaderProToOpen = false;
            new GetDirectoryHelper("VideoDownloaderPro", this, this, true, false, true, null);
            removeBadge(mBnvNavigationBar, 0);
        }
    }

    /**
     * The message shown is the version string given by onGetCurrentVersionObject.
     */
    private void showUpdateDialog(String message) {
        UpdateApkDialogFragment.instance(message).show(getSupportFragmentManager(), "dialog_fragment_update_apk");
    }

    @Override
    public void onFileDownloadedInProcessingLinkFragment(boolean isFile, boolean isPlayList) {
        if(isFile || isPlayList || mSharedPreferences.getBoolean("dont_open_videodownloaderpro_directory", false)) {
            showBadgeCount();
        } else {
            openVideoDownloaderProDirectory();
        }
    }

    @Override
    public void onUpdateUIWhenCopyingAndPasting(String parentPath, String startUploadedFile) {
        new GetDirectoryHelper(parentPath, this, this, false, true, false, startUploadedFile);
    }

    @Override
    public void onGetCurrentVersionObject(CurrentVersionObject currentVersionObject) {
        if (currentVersionObject.getUrl() != null && currentVersionObject.getVersion() != null) {
            mCurrentVersionObject = currentVersionObject;
            showUpdateDialog(currentVersionObject.getVersion());
        }
    }

    @Override
    public void onUpdateClick() {
        if (mCurrentVersionObject != null && mCurrentVersionObject.getUrl() != null) {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setData(Uri.parse(mCurrentVersionObject.getUrl()));
            startActivity(newIntent);
        }
    }

    @Override
    public void onFileManagerSearchClick() {
        if(mSearchFragment != null) {
            mSharedPreferences.edit().putString("current_fragment", "fragment_search").apply();
            setFragment(mSearchFragment);
        }
    }

    @Override
    public void onSearchFragmentClose() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    @Override
    public void saveWebViewBundle(@NotNull Bundle bundle) {
        browserBundle = bundle;
    }

    @Override
    public void showGuideBg() {
        isGuideMode = true;
        if(Build.VERSION.SDK_INT >= 21) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            findViewById(R.id.guide_bg).startAnimation(anim);
            findViewById(R.id.guide_bg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideGuideBg() {
        isGuideMode = false;
        if(Build.VERSION.SDK_INT >= 21) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.guide_bg).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.guide_bg).startAnimation(anim);
        }
    }

    @Override
    public void showGuideDownloaded() {
        isGuideLastStep = true;
        final View shadowRight = findViewById(R.id.right);
        int shadowWidth = getResources().getDimensionPixelSize(R.dimen.bottom_sheet_shadow_width);
        final ViewGroup.LayoutParams lpRight = shadowRight.getLayoutParams();
        lpRight.width = getPosition() + shadowWidth;
        shadowRight.setLayoutParams(lpRight);

        LinearLayout.LayoutParams lpLeft = (LinearLayout.LayoutParams)findViewById(R.id.left).getLayoutParams();
        lpLeft.leftMargin = getDiffPosition() - shadowWidth * 2;

        final LinearLayout shadowLayout = findViewById(R.id.shadow_layout);
        if(Build.VERSION.SDK_INT >= 21) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            shadowLayout.startAnimation(anim);
            shadowLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideGuideDownloaded() {
        isGuideLastStep = false;
        final LinearLayout shadowLayout = findViewById(R.id.shadow_layout);
        if(Build.VERSION.SDK_INT >= 21) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shadowLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            shadowLayout.startAnimation(anim);
        }
    }

    @Override
    public void sendEvent(@NotNull String event, @NotNull String category, @NotNull String action, @NotNull String label, @NotNull String subLabel, @NotNull String host, @NotNull String fileType) {
        mAnalyticHelper.senAnalyticsNew(event, category, action, label, subLabel, host, fileType);
    }

    @Override
    public int getPosition() {
        BottomNavigationMenuView bnmv = (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);
        View bniv = bnmv.getChildAt(0);
        int[] location = new int[2];
        bniv.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * Horizontal distance on screen between the first and second tab items.
     */
    public int getDiffPosition() {
        BottomNavigationMenuView bnmv = (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);
        View bniv = bnmv.getChildAt(1);
        int[] location = new int[2];
        bniv.getLocationOnScreen(location);
        return location[0] - getPosition();
    }

    @Override
    public void onShowFileInDirectory(String currentPath, String fileName) {
        getSupportFragmentManager().beginTransaction().remove(mSearchFragment).commit();
        mSharedPreferences.edit().putString("current_fragment", "fragment_file_manager").apply();
        // Points at the existing file-manager instance; the data-update listing replaces that
        // instance without updating this field.
        mCurrentFragment = mFileManagerFragment;
        currentPath = new GetDirectoryMapHelper().getPathForHelper(currentPath);
        new GetDirectoryHelper(currentPath, this, this, false, true, false, fileName);
    }

    @Override
    public void writeLogs(@Nullable String text) {

    }
}
