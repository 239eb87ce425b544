package com.jalmero.vdpfilemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

/**
 * Asks for a new name for a file or folder, starting from its current name. The new name goes to
 * the listener together with the item and its list position; the listener dismisses the dialog
 * when the rename succeeds.
 */
public class RenameFileDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String BUNDLE_NAME_KEY = "bundle_name";
    private static final String BUNDLE_FILE_MANAGER_ITEM_KEY = "bundle_file_manager_item";
    private static final String BUNDLE_POSITION_KEY = "bundle_position";

    private EditText mEtFileName;
    private Button mBtnRename;

    private FileManagerItem mFileManagerItem;
    private int mPosition;

    private OnNewFileNameCreateListener onNewFileNameCreateListener;

    public interface OnNewFileNameCreateListener {
        void onNewFileNameCreate(String newName, FileManagerItem fileManagerItem, int position);
    }

    public RenameFileDialogFragment() {

    }

    /**
     * Shows the dialog with the current name in the field and returns it, so the caller can set
     * the listener and dismiss it later.
     */
    public static RenameFileDialogFragment init(String name, FragmentManager fragmentManager, FileManagerItem fileManagerItem, int position) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAME_KEY, name);
        bundle.putParcelable(BUNDLE_FILE_MANAGER_ITEM_KEY, fileManagerItem);
        bundle.putInt(BUNDLE_POSITION_KEY, position);

        RenameFileDialogFragment renameFileDialogFragment = new RenameFileDialogFragment();
        renameFileDialogFragment.setArguments(bundle);
        renameFileDialogFragment.show(fragmentManager, "dialog_fragment_rename_file");
        return renameFileDialogFragment;
    }

    public void setOnNewFileNameCreateListener(OnNewFileNameCreateListener onNewFileNameCreateListener) {
        this.onNewFileNameCreateListener = onNewFileNameCreateListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_rename_file, null);

        //init
        mEtFileName = view.findViewById(R.id.edit_text_file_name);
        mBtnRename = view.findViewById(R.id.button_rename);

        if (getArguments() != null) {
            mEtFileName.setText(getArguments().getString(BUNDLE_NAME_KEY));
            mFileManagerItem = getArguments().getParcelable(BUNDLE_FILE_MANAGER_ITEM_KEY);
            mPosition = getArguments().getInt(BUNDLE_POSITION_KEY);
        }

        //listener
        mBtnRename.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        onNewFileNameCreateListener.onNewFileNameCreate(mEtFileName.getText().toString(), mFileManagerItem, mPosition);
    }
}
