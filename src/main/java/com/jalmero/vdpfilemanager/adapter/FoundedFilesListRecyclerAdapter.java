/*
 * Shows search results as list rows and runs per-item actions on the files they point at: open,
 * share, rename, delete and go to the containing folder. Each bind fills a row's name, icon,
 * preview and modified date from mAlFoundedFiles. It also sets click listeners that capture the
 * row's position, so every later action reads the item at that index. A row counts as a folder
 * only when its extension is the string "folder". A folder tap or the go-to-folder action hands
 * the parent path and the item's name to the host, while a file tap opens it. Rename and delete go
 * through dialog fragments that call back into this adapter, which then changes the file on disk,
 * the list entry and the rows.
 */
package com.jalmero.vdpfilemanager.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
 * Serves as the callback target for both the rename and the delete dialog; each callback carries a
 * row position, which is resolved against mAlFoundedFiles when the callback runs.
 */
public class FoundedFilesListRecyclerAdapter extends RecyclerView.Adapter<FileManagerListViewHolder> implements RenameFileDialogFragment.OnNewFileNameCreateListener, ConfirmDeleteDialogFragment.OnFileDeleteConfirmListener {

    /**
     * The constructor replaces this empty list with the caller's list without copying it, so
     * removals and renames made here also change the caller's list.
     */
    private ArrayList<FileManagerItem> mAlFoundedFiles = new ArrayList<>();
    private Context mContext;
    private OnGoToFolderEventClickListener onGoToFolderEventClickListener;
    private FragmentManager mFragmentManager;
    private OnVideoClickListener onVideoClickListener;
    /**
     * Set each time the rename action is chosen and read again in onNewFileNameCreate to dismiss
     * the dialog or reach its activity, so it always refers to the most recently opened rename
     * dialog.
     */
    private RenameFileDialogFragment mRenameFileDialogFragment;

    /**
     * Both the folder-row tap and the go-to-folder menu action call this with the item's parent
     * directory and the item's own name.
     */
    public interface OnGoToFolderEventClickListener {
        void onGoToFolderEventClick(String path, String nameFileForSearch);
    }

    /**
     * Gets a list filtered by type and the index of the chosen entry in it; openFile calls it for
     * audio lists as well as video lists.
     */
    public interface OnVideoClickListener {
        void onVideoClick(List<FileManagerItem> mAlVideos, int currentVideoPosition);
    }

    public FoundedFilesListRecyclerAdapter(ArrayList<FileManagerItem> alFoundedFiles,
                                           Context context, OnGoToFolderEventClickListener onGoToFolderEventClickListener,
                                           FragmentManager fragmentManager, OnVideoClickListener onVideoClickListener) {
        this.mAlFoundedFiles = alFoundedFiles;
        this.mContext = context;
        this.onGoToFolderEventClickListener = onGoToFolderEventClickListener;
        this.mFragmentManager = fragmentManager;
        this.onVideoClickListener = onVideoClickListener;
    }

    @NonNull
    @Override
    public FileManagerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file, parent, false);
        return new FileManagerListViewHolder (view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileManagerListViewHolder holder,
                                 int position) {
        holder.getTvName().setText(mAlFoundedFiles.get(position).getName());
        holder.getIvIcon().setImageResource(new FileManagerItemHelper().getIcon(mAlFoundedFiles.get(position).getExtension()));
        // The helper gets the whole list and the position rather than the single item, plus the
        // mask and play views, so it decides the row's preview and overlay itself.
        new FileManagerItemHelper().setPreviewForVideoAndPictures (holder.getIvIcon(),
                mAlFoundedFiles, position, holder.getIvMask(), holder.getIvPlay(), mContext);
        holder.getTvModifiedDate().setText("Modified " + new FileManagerItemHelper().getDate(mAlFoundedFiles.get(position).getModifiedDate()));
        // Listeners are set again on every bind because a recycled holder still carries the ones
        // set for its previous row.
        setListenerClickAreaItem(holder, position);
        setListenerClickAreaMenu(holder, position);
    }

    /**
     * Builds a new popup on each tap, so the menu matches the item's extension at tap time.
     */
    private void setListenerClickAreaMenu(FileManagerListViewHolder holder, final int position) {
        holder.getViewClickAreaMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every branch, including unknown ids, returns true, so the popup treats
                        // any click as handled.
                        switch (item.getItemId()) {
                            case (R.id.action_rename):
                                // The dialog receives the current name, the fragment manager, the
                                // item and the position; its confirmation returns through
                                // onNewFileNameCreate once this adapter is attached as its
                                // listener.
                                mRenameFileDialogFragment = RenameFileDialogFragment.init(mAlFoundedFiles.get(position).getName(),
                                        mFragmentManager, mAlFoundedFiles.get(position), position);
                                mRenameFileDialogFragment.setOnNewFileNameCreateListener(FoundedFilesListRecyclerAdapter.this);
                                return true;
                            case (R.id.action_share):
                                shareFile(position);
                                return true;
                            case (R.id.action_open_with):
                                openFile(position);
                                return true;
                            case (R.id.action_delete):
                                // The dialog returns the position to onFileDeleteConfirm, which
                                // does the actual deletion.
                                ConfirmDeleteDialogFragment confirmDeleteDialogFragment = new ConfirmDeleteDialogFragment(FoundedFilesListRecyclerAdapter.this, position, mAlFoundedFiles.get(position).getName());
                                confirmDeleteDialogFragment.show(mFragmentManager, "dialog_fragment_tag_confirm_delete");
                                return true;
                            case (R.id.action_go_to_folder):
                                // The folder to open is the parent of the result's path; for
                                // example, /sdcard/a/b.txt gives the folder /sdcard/a and the name
                                // b.txt.
                                File file = new File(mAlFoundedFiles.get(position).getPath());
                                onGoToFolderEventClickListener.onGoToFolderEventClick(file.getParent(), file.getName());
                                return true;
                            default:
                                return true;
                        }
                    }
                });

                MenuInflater menuInflater = popupMenu.getMenuInflater();
                // Folder rows get the directory menu and all other rows get the file menu;
                // whatever ids the inflated menu holds are handled by the switch above.
                if (mAlFoundedFiles.get(position).getExtension().equals("folder")) {
                    menuInflater.inflate(R.menu.search_manager_directory_kebab_menu, popupMenu.getMenu());
                } else {
                    menuInflater.inflate(R.menu.search_manager_item_kebab_menu, popupMenu.getMenu());

                }
                showKebabMenuIcons(popupMenu);
                popupMenu.show();
            }
        });
    }

    /**
     * Sends the file through a system chooser as a content URI from the app's FileProvider;
     * getUriForFile throws IllegalArgumentException when the file lies outside the paths that
     * provider is configured for.
     */
    private void shareFile(int position) {
        File file = new File(mAlFoundedFiles.get(position).getPath());
        Intent intent = new Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file));
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        // Without this grant, the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is worked out from a plain file URI and is used only as the intent's type.
        String type = new FileManagerItemHelper().getMimeType(Uri.fromFile(file), mContext);
        intent.setType(type);
        mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share)));
    }

    /**
     * Uses reflection to read PopupMenu's private mPopup field and call setForceShowIcon(true) on
     * it, so menu items show their icons. If the field or method is missing or any reflective step
     * throws, the exception is swallowed and the menu shows without icons.
     */
    private void showKebabMenuIcons(PopupMenu popupMenu) {
        try {
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception exception) {
        }
    }

    private void setListenerClickAreaItem(FileManagerListViewHolder holder, final int position) {
        if (mAlFoundedFiles.get(position).getExtension().equals("folder")) {
            holder.getViewClickAreaItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(mAlFoundedFiles.get(position).getPath());
                    onGoToFolderEventClickListener.onGoToFolderEventClick(file.getParent(), file.getName());
                }
            });
        } else {
            holder.getViewClickAreaItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(position);
                }
            });
        }
    }

    private void openFile(int position) {
        String type = new FileManagerItemHelper().getType(mAlFoundedFiles.get(position));
        if (type.equals("video/*")) {
            List<FileManagerItem> mAlVideos = new ArrayList<>();
            for (FileManagerItem fileManagerItem : mAlFoundedFiles) {
                if (new FileManagerItemHelper().getType(fileManagerItem).equals("video/*")) {
                    mAlVideos.add(fileManagerItem);
                }
            }
            onVideoClickListener.onVideoClick(mAlVideos, mAlVideos.indexOf(mAlFoundedFiles.get(position)));
        } else if (type.equals("audio/*")){
            List<FileManagerItem> mAlAudio = new ArrayList<>();
            for (FileManagerItem fileManagerItem : mAlFoundedFiles) {
                if (new FileManagerItemHelper().getType(fileManagerItem).equals("audio/*")) {
                    mAlAudio.add(fileManagerItem);
                }
            }
            onVideoClickListener.onVideoClick(mAlAudio, mAlAudio.indexOf(mAlFoundedFiles.get(position)));
        } else {
            File file = new File(mAlFoundedFiles.get(position).getPath());
            // Uses the same content URI and read grant as sharing; if no installed app handles the
            // type, startActivity throws ActivityNotFoundException and a short toast is shown
            // instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.jalmero.vdpfilemanager.provider", file),
                    type);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.no_application, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAlFoundedFiles.size();
    }

    /**
     * Swaps in the new list without copying it and rebinds every row, which also refreshes the
     * positions captured in the click listeners.
     */
    public void updateAdapter(ArrayList<FileManagerItem> mAlFoundedFiles) {
        this.mAlFoundedFiles = mAlFoundedFiles;
        notifyDataSetChanged();
    }

    @Override
    public void onNewFileNameCreate(String name, FileManagerItem mCurrentFileManagerItem, int position) {
        // The name is checked in the item's own parent folder; keeping the current name counts as
        // taken, because that file already exists.
        boolean unique = checkNewNameForRepeat(name, new File(mCurrentFileManagerItem.getPath()).getParentFile());

        if (unique) {
            File from = new File(mCurrentFileManagerItem.getPath());
            // Keeps everything before the old name and appends the new one; for example, path
            // /sdcard/a/old.txt (17 chars) with name old.txt (7) gives /sdcard/a/ plus the new
            // name. This relies on the stored path ending with the stored name.
            File to = new File(mCurrentFileManagerItem.getPath().substring(0, mCurrentFileManagerItem.getPath().length() - mCurrentFileManagerItem.getName().length()) + name);
            if (!from.renameTo(to)) {
                // The dialog stays open and the row keeps the name the file still has.
                Toast.makeText(mContext, R.string.file_not_renamed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The result keeps pointing at the file under its new name.
            mAlFoundedFiles.get(position).setPath(to.getPath());
            // Relies on the dialog field being set, which holds when this callback comes from a
            // dialog opened through the rename action.
            mRenameFileDialogFragment.dismiss();
            // The directory helper is touched only when a folder was renamed, checked on the new
            // path.
            if (to.isDirectory()) {
                updateDirectoryNameInDirectoryMap();
            }
            // The name is set after the path, so the rebound row shows the new name for the moved
            // file.
            updateName(position, name);
        } else {
            // The toast is posted through the dialog's activity and is skipped when the dialog is
            // missing or no longer attached to an activity.
            if (mRenameFileDialogFragment != null && mRenameFileDialogFragment.getActivity() != null) {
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

    /**
     * Returns true when the file or folder is gone.
     */
    private boolean deleteFile(int position) {
        // For a folder, each direct child is passed to
        // FileManagerListRecyclerAdapter.deleteWithContent before the folder itself is deleted;
        // when list() returns null, the children are skipped and only the folder delete is tried.
        File file = new File(mAlFoundedFiles.get(position).getPath());
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; children != null && i < children.length; i++) {
                FileManagerListRecyclerAdapter.deleteWithContent(new File(file, children[i]));
            }
            file.delete();
        } else {
            // For files, if the plain delete leaves the file in place, deletion is retried through
            // the canonical path. As a last resort, Context.deleteFile removes it when it lies in
            // the app's private files directory.
            file.delete();

            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists() && mContext.getApplicationContext().getFilesDir().equals(file.getParentFile())) {
                    mContext.getApplicationContext().deleteFile(file.getName());
                }
            }
        }
        // Success is judged by whether the path still exists, not by the return values of the
        // delete calls.
        return !file.exists();
    }

    private void updateName(int position, String name) {
        mAlFoundedFiles.get(position).setName(name);
        notifyItemChanged(position);
    }

    /**
     * Returns true when no file or folder in the item's own folder has the name, whether or not
     * it is among the results.
     */
    private boolean checkNewNameForRepeat(String name, File directory) {
        return !new File(directory, name).exists();
    }

    private void updateDirectoryNameInDirectoryMap() {
        // Only constructs the helper with the context; the instance is not kept.
        new GetDirectoryMapHelper(mContext);
    }

    @Override
    public void onFileDeleteConfirm(int position) {
        if (deleteFile(position)) {
            // Removes the entry at the position the dialog carried, then rebinds all rows so the
            // rows after it pick up their shifted positions.
            mAlFoundedFiles.remove(position);
            notifyDataSetChanged();
        } else {
            Toast.makeText(mContext, R.string.file_not_deleted, Toast.LENGTH_SHORT).show();
        }
    }
}
