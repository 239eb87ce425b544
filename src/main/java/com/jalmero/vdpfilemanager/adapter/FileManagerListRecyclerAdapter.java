/*
 * Shows the items of one folder as a list of rows and turns taps into actions on disk or calls to
 * the host screen. Tapping a folder sends its helper path to the host, and tapping a video or
 * audio file sends a same-type playlist. Tapping any other file opens a viewer through a
 * FileProvider content URI. Each row's popup menu starts delete, rename, copy, move or share,
 * unless a shared-preference flag marks copy/move mode. The rename and delete dialogs call back
 * into this adapter, which changes the file on disk first and then updates the shared item list.
 */
package com.jalmero.vdpfilemanager.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.fragment.ConfirmDeleteDialogFragment;
import com.jalmero.vdpfilemanager.fragment.RenameFileDialogFragment;
import com.jalmero.vdpfilemanager.helper.FileManagerItemHelper;
import com.jalmero.vdpfilemanager.helper.GetDirectoryMapHelper;
import com.jalmero.vdpfilemanager.model.FileManagerItem;
import com.jalmero.vdpfilemanager.viewHolder.FileManagerListViewHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both dialog listener interfaces so that the rename and delete dialogs report back to
 * this adapter, which then finishes the work on disk and in the list.
 */
public class FileManagerListRecyclerAdapter extends RecyclerView.Adapter<FileManagerListViewHolder> implements RenameFileDialogFragment.OnNewFileNameCreateListener, ConfirmDeleteDialogFragment.OnFileDeleteConfirmListener{

    /**
     * The constructor replaces this empty list with the caller's own list object, so the rename
     * and delete changes made here are visible to the caller.
     */
    private ArrayList<FileManagerItem> mAlFileManagerItems = new ArrayList<>();
    private OnAnalyticEventCallListener onAnalyticEventCallListener;
    private OnDirectoryClickListener onDirectoryClickListener;
    private OnFileCopyOrMoveClickListener onFileCopyOrMoveClickListener;
    /**
     * When true, rows hide the menu icon and drop its click listener. It is set at construction
     * and changed only through hideItemMenu.
     */
    private boolean hideMenu;
    private FragmentManager mFragmentManager;
    /**
     * Holds the last rename dialog so that onNewFileNameCreate can dismiss it after success. It
     * stays null until the rename menu item is first used.
     */
    private RenameFileDialogFragment mRenameFileDialogFragment;
    private Context mContext;
    private OnDirectoryRenameListener onDirectoryRenameListener;
    private SharedPreferences mSharedPreferences;
    private OnMenuHideListener onMenuHideListener;

    public FileManagerListRecyclerAdapter(ArrayList<FileManagerItem> alFileManagerItems, OnDirectoryClickListener onDirectoryClickListener, Context context, FragmentManager fragmentManager, OnFileCopyOrMoveClickListener onFileCopyOrMoveClickListener, OnAnalyticEventCallListener onAnalyticEventCallListener, SharedPreferences sharedPreferences, OnDirectoryRenameListener onDirectoryRenameListener, boolean hidenMenu, OnMenuHideListener onMenuHideListener) {
        this.mAlFileManagerItems = alFileManagerItems;
        this.onDirectoryClickListener = onDirectoryClickListener;
        this.onFileCopyOrMoveClickListener = onFileCopyOrMoveClickListener;
        this.onAnalyticEventCallListener = onAnalyticEventCallListener;
        this.mFragmentManager = fragmentManager;
        this.mContext = context;
        this.mSharedPreferences = sharedPreferences;
        this.onDirectoryRenameListener = onDirectoryRenameListener;
        this.hideMenu = hidenMenu;
        this.onMenuHideListener = onMenuHideListener;
    }

    @NonNull
    @Override
    public FileManagerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file, parent, false);
        return new FileManagerListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FileManagerListViewHolder holder, int position) {
        // The click listeners below capture this bind-time position. The full rebinds after a
        // delete or a hideItemMenu call keep those captured positions matching the list.
        holder.getTvName().setText(mAlFileManagerItems.get(position).getName());
        holder.getIvIcon().setImageResource(new FileManagerItemHelper().getIcon(mAlFileManagerItems.get(position).getExtension()));
        // The helper gets the whole list and the position, plus the mask and play views, to set a
        // preview on the icon.
        new FileManagerItemHelper().setPreviewForVideoAndPictures(holder.getIvIcon(), mAlFileManagerItems, position, holder.getIvMask(), holder.getIvPlay(), mContext);
        if (hideMenu){
            holder.getIvMenu().setVisibility(View.GONE);
            holder.getViewClickAreaMenu().setOnClickListener(null);
        } else {
            holder.getIvMenu().setVisibility(View.VISIBLE);
            clickAreaMenuSetListener(position, holder);
        }
        holder.getTvModifiedDate().setText("Modified " +  new FileManagerItemHelper().getDate(mAlFileManagerItems.get(position).getModifiedDate()));
        // An extension of "folder" marks a directory. Its click passes getPathForHelper, not
        // getPath, to the host.
        if (mAlFileManagerItems.get(position).getExtension().equals("folder")) {
            holder.getViewClickAreaItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDirectoryClickListener.onDirectoryClick(mAlFileManagerItems.get(position).getPathForHelper());
                }
            });
        } else {
            holder.getViewClickAreaItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mType = new FileManagerItemHelper().getType(mAlFileManagerItems.get(position));
                    if (mType.equals("video/*")) {
                        // Builds a playlist of this folder's videos only. For example, rows
                        // [a.mp4, b.jpg, c.mp4] with c.mp4 tapped give the list [a.mp4, c.mp4] and
                        // start index 1.
                        List<FileManagerItem> alFileManagerItems = new ArrayList<>();
                        for (FileManagerItem fileManagerItem : mAlFileManagerItems) {
                            if (new FileManagerItemHelper().getType(fileManagerItem).equals("video/*")){
                                alFileManagerItems.add(fileManagerItem);
                            }
                        }
                        onDirectoryClickListener.onVideoClick(alFileManagerItems, alFileManagerItems.indexOf(mAlFileManagerItems.get(position)));
                        checkAnalyticCalls(position);
                    } else if (mType.equals("audio/*")) {
                        List<FileManagerItem> alFileManagerItems = new ArrayList<>();
                        for (FileManagerItem fileManagerItem : mAlFileManagerItems) {
                            if (new FileManagerItemHelper().getType(fileManagerItem).equals("audio/*")){
                                alFileManagerItems.add(fileManagerItem);
                            }
                        }
                        onDirectoryClickListener.onVideoClick(alFileManagerItems, alFileManagerItems.indexOf(mAlFileManagerItems.get(position)));
                        checkAnalyticCalls(position);
                    } else {
                        // Other files open with ACTION_VIEW on a content URI from the FileProvider
                        // authority. The read grant lets the receiving app open it, and
                        // setDataAndType sets the URI again together with the MIME type.
                        File file = new File(mAlFileManagerItems.get(position).getPath());
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file), mType);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, R.string.no_application, Toast.LENGTH_SHORT).show();
                        }
                        // The analytics run whether or not an app was found to open the file.
                        checkAnalyticCalls(position);
                    }
                }
            });
        }
    }

    /**
     * Always sends the play event. A name containing the fixed sample-video text adds the tutorial
     * event. Otherwise, a file whose parent path equals the fixed storage folder adds the
     * default-directory event.
     */
    private void checkAnalyticCalls(int position) {
        File file = new File(mAlFileManagerItems.get(position).getPath());
        if (mAlFileManagerItems.get(position).getName().contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download")) {
            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_play");
            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_tutorial_play");
        } else {
            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_play");
            if (file.getParent().equals("/storage/emulated/0/VideoDownloaderPro")) {
                onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_file_in_default_directory_play");
            }
        }
    }

    /**
     * In copy/move mode, shown by the preference flag, a tap only shows a toast and no menu. The
     * editor is made up front for the copy and move cases, which set that flag.
     */
    private void clickAreaMenuSetListener(int position, FileManagerListViewHolder holder) {
        holder.getViewClickAreaMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSharedPreferences.getBoolean("shared_prefs_current_mode_copy_move", false)){
                    Toast.makeText(mContext, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    PopupMenu popup = new PopupMenu(mContext, v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Only asks for confirmation. The file is deleted later, in
                                // onFileDeleteConfirm, which receives this same position back.
                                case R.id.action_delete:
                                    ConfirmDeleteDialogFragment confirmDeleteDialogFragment = new ConfirmDeleteDialogFragment(FileManagerListRecyclerAdapter.this, position, mAlFileManagerItems.get(position).getName());
                                    confirmDeleteDialogFragment.show(mFragmentManager, "dialog_fragment_tag_confirm_delete");
                                    return true;
                                // Builds the same viewer intent as a row tap, but sends only the
                                // plain play event.
                                case R.id.action_open_with:
                                    String mType = new FileManagerItemHelper().getType(mAlFileManagerItems.get(position));
                                    File file = new File(mAlFileManagerItems.get(position).getPath());
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file), mType);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(mContext, R.string.no_application, Toast.LENGTH_SHORT).show();
                                    }
                                    onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_play");
                                    return true;
                                // The dialog gets the current name, the item and its position.
                                // Setting this adapter as listener routes the chosen name to
                                // onNewFileNameCreate.
                                case R.id.action_rename:
                                    mRenameFileDialogFragment = RenameFileDialogFragment.init(mAlFileManagerItems.get(position).getName(), mFragmentManager, mAlFileManagerItems.get(position), position);
                                    mRenameFileDialogFragment.setOnNewFileNameCreateListener(FileManagerListRecyclerAdapter.this);
                                    onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_rename");
                                    return true;
                                // Copy passes true and move passes false. Both set the preference
                                // flag, so every later menu tap is refused until the flag is false
                                // again. Both also hide the menus in all rows and tell the host.
                                case R.id.action_copy_to:
                                    onFileCopyOrMoveClickListener.onFileCopyOrMoveClick(true, mAlFileManagerItems.get(position));
                                    onAnalyticEventCallListener.onAnalyticEventCall("analytics_event_copy_to");
                                    editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();
                                    hideItemMenu(true);
                                    onMenuHideListener.onMenuHide(true);
                                    return true;
                                case R.id.action_move_to:
                                    onFileCopyOrMoveClickListener.onFileCopyOrMoveClick(false, mAlFileManagerItems.get(position));
                                    onAnalyticEventCallListener.onAnalyticEventCall("analytics_event_move_to");
                                    editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();
                                    hideItemMenu(true);
                                    onMenuHideListener.onMenuHide(true);
                                    return true;
                                // Shares through ACTION_SEND with the content URI in EXTRA_STREAM.
                                // The MIME type comes from getMimeType on a file URI rather than
                                // from getType, and a chooser wraps the intent.
                                case R.id.action_share:
                                    File sharedFile = new File(mAlFileManagerItems.get(position).getPath());
                                    Intent share = new Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", sharedFile));
                                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", sharedFile));
                                    share.putExtra(Intent.EXTRA_SUBJECT, sharedFile.getName());
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    share.setType(new FileManagerItemHelper().getMimeType(Uri.fromFile(sharedFile), mContext));
                                    onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_share");
                                    mContext.startActivity(Intent.createChooser(share, mContext.getResources().getString(R.string.share)));
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    MenuInflater inflater = popup.getMenuInflater();
                    // Folders and files inflate different menu resources, so each gets its own set
                    // of actions.
                    if (mAlFileManagerItems.get(position).getExtension().equals("folder")) {
                        inflater.inflate(R.menu.file_manager_directory_kebab_menu, popup.getMenu());
                    } else {
                        inflater.inflate(R.menu.file_manager_item_kebab_menu, popup.getMenu());
                    }
                    // Force the popup menu to show item icons through its internal helper
                    try {
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Any failure in the icon reflection above is ignored, so the popup still
                    // shows, just without forced icons.
                    popup.show();
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every row, which makes onBindViewHolder apply the new menu
     * visibility and listener to each one.
     */
    public void hideItemMenu(boolean hide){
        hideMenu = hide;
        notifyDataSetChanged();
    }

    /**
     * Returns true when the file or folder is gone.
     */
    private boolean deleteFile(int position) {
        File file = new File(mAlFileManagerItems.get(position).getPath());
        // Children are removed depth first, because File.delete returns false for a non-empty
        // subdirectory.
        if (file.isDirectory()) {
            // list returns null for an unreadable folder. Then only the folder itself is deleted,
            // which fails while it still holds entries, and the method returns false.
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteWithContent(new File(file, children[i]));
                }
            }
            file.delete();
        } else {
            // Fallbacks run only if the file survives. First the canonical path is tried, then the
            // app's private files directory, when the file lies there.
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Context.deleteFile takes a bare name inside the app's files directory, so it is
                // tried only when the file's parent is exactly that directory.
                if (file.exists() && mContext.getApplicationContext().getFilesDir().equals(file.getParentFile())) {
                    mContext.getApplicationContext().deleteFile(file.getName());
                }
            }
        }
        // Success is judged by existence, not by the return value of delete, so a file that is
        // already gone counts as deleted.
        return !file.exists();
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty folder. The search results
     * delete with it too.
     */
    static void deleteWithContent(File file) {
        // For a plain file, list returns null, so the loop is skipped and only the file itself is
        // deleted. The return values of delete are ignored here, and callers check existence
        // afterwards.
        String[] children = file.list();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteWithContent(new File(file, children[i]));
        }
        file.delete();
    }

    @Override
    public int getItemCount() {
        return mAlFileManagerItems.size();
    }

    @Override
    public void onNewFileNameCreate(String newName, FileManagerItem fileManagerItem, int position) {
        // The rename goes ahead only if no item in the current list has exactly this name. The
        // equals check is case-sensitive, so "A.txt" passes when "a.txt" is listed.
        if (checkNewNameForRepeat(newName, mAlFileManagerItems)) {
            File file = new File(fileManagerItem.getPath());
            // Cuts the old name off the end of the path and appends the new one. For example,
            // "/sdcard/Movies/clip.mp4" with name "clip.mp4" (8 chars) becomes "/sdcard/Movies/" +
            // newName.
            File newFile = new File(fileManagerItem.getPath().substring(0, fileManagerItem.getPath().length() - fileManagerItem.getName().length()) + newName);
            if (!file.renameTo(newFile)) {
                // The dialog stays open and nothing is updated, as the file keeps its name.
                Toast.makeText(mContext, R.string.file_not_renamed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog is dismissed only after renameTo succeeds.
            mRenameFileDialogFragment.dismiss();
            if (newFile.isDirectory()){
                // Builds a GetDirectoryMapHelper and discards it, so whatever it does happens in
                // its constructor.
                updateDirectoryNameInDirectoryMap();
            }
            // Called for files as well as folders, with the bare new name.
            onDirectoryRenameListener.onDirectoryRename(newName);
            // Both path updates trim by the item's current name length, so setName must come after
            // them.
            createNewPath(newName, position);
            createNewPathForHelper(newName, position);
            mAlFileManagerItems.get(position).setName(newName);
        } else if (mRenameFileDialogFragment != null) {
            // The duplicate-name toast is posted through the dialog's activity. Nothing is shown
            // if the dialog or its activity is null.
            if (mRenameFileDialogFragment.getActivity() != null) {
                mRenameFileDialogFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = mRenameFileDialogFragment.getActivity().getResources().getString(R.string.such_file_name_already_exists);
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void updateDirectoryNameInDirectoryMap() {
        new GetDirectoryMapHelper(mContext);
    }

    private void createNewPathForHelper(String newName, int position) {
        // Trims the old name off pathForHelper and appends the new one, in the same way as
        // createNewPath, so it also relies on the name not yet being changed.
        mAlFileManagerItems.get(position).setPathForHelper(mAlFileManagerItems.get(position).getPathForHelper().substring(0, mAlFileManagerItems.get(position).getPathForHelper().length() - mAlFileManagerItems.get(position).getName().length()) + newName);
    }

    private void createNewPath(String newName, int position) {
        // Uses the item's current name length, so it must run before the name on the item changes
        // to the new one.
        mAlFileManagerItems.get(position).setPath(mAlFileManagerItems.get(position).getPath().substring(0, mAlFileManagerItems.get(position).getPath().length() - mAlFileManagerItems.get(position).getName().length()) + newName);
    }

    /**
     * Returns true when the name is free, meaning no item matches it, and false for one or more
     * matches.
     */
    private boolean checkNewNameForRepeat(String newName, ArrayList<FileManagerItem> alFileManagerItems) {
        int repeatCount = 0;
        for (int i = 0; i < alFileManagerItems.size(); i++) {
            if (alFileManagerItems.get(i).getName().equals(newName)) {
                repeatCount++;
            }
        }
        if (repeatCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFileDeleteConfirm(int position) {
        // Removal comes after deleteFile, because deleteFile looks the item up by this same
        // position. A file or folder that stays on disk keeps its row.
        if (!deleteFile(position)) {
            Toast.makeText(mContext, R.string.file_not_deleted, Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes by index. notifyDataSetChanged then rebinds every row, because each later row's
        // captured position has shifted down by one.
        mAlFileManagerItems.remove(position);
        notifyDataSetChanged();
        onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_delete");
    }

    /**
     * Receives fixed event name strings from the row taps, the menu actions and deletes.
     */
    public interface OnAnalyticEventCallListener {
        public void onAnalyticEventCall(String eventName);
    }

    public interface OnDirectoryClickListener {
        public void onDirectoryClick(String path);
        /**
         * Used for both the video and the audio playlists. The position is the tapped item's index
         * in the filtered list.
         */
        public void onVideoClick(List<FileManagerItem> fileManagerItemsList, int position);
    }

    public interface OnFileCopyOrMoveClickListener {
        /**
         * isCopy is true for copy and false for move.
         */
        public void onFileCopyOrMoveClick(boolean isCopy, FileManagerItem fileManagerItem);
    }

    public interface OnDirectoryRenameListener {
        /**
         * Receives only the new name, not the full path.
         */
        public void onDirectoryRename(String directoryName);
    }

    public interface OnMenuHideListener {
        /**
         * Called with true from copy and move, right after this adapter hides its own menus.
         */
        public void onMenuHide(boolean isHide);
    }
}
