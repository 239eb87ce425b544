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

/**
 * Asks for the name of a new folder. The name goes to the listener, which decides whether the
 * dialog is dismissed; it stays open when the listener rejects the name.
 */
public class CreateDirectoryDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mEtDirectoryName;
    private Button mBtnCreate;

    private OnNewDirectorySelectedNameListener onNewDirectorySelectedNameListener;

    public interface OnNewDirectorySelectedNameListener {
        void onNewDirectorySelectedName(String name);
    }

    public CreateDirectoryDialogFragment() {

    }

    /**
     * Shows the dialog and returns it, so the caller can set the listener and dismiss it later.
     */
    public static CreateDirectoryDialogFragment init(FragmentManager fragmentManager) {
        CreateDirectoryDialogFragment createDirectoryDialogFragment = new CreateDirectoryDialogFragment();
        createDirectoryDialogFragment.show(fragmentManager, "dialog_fragment_create_directory");
        return createDirectoryDialogFragment;
    }

    public void setOnNewDirectorySelectedNameListener(OnNewDirectorySelectedNameListener onNewDirectorySelectedNameListener) {
        this.onNewDirectorySelectedNameListener = onNewDirectorySelectedNameListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_create_directory, null);

        //init
        mEtDirectoryName = view.findViewById(R.id.edit_text_directory_name);
        mBtnCreate = view.findViewById(R.id.button_create);

        //listener
        mBtnCreate.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        onNewDirectorySelectedNameListener.onNewDirectorySelectedName(mEtDirectoryName.getText().toString());
    }
}
