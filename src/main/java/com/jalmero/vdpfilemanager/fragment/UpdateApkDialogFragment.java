/*
 * Built through instance(version), which stores the version in the arguments. onCreateView formats
 * the version into the message, and a click calls the host's onUpdateClick before the dialog
 * dismisses.
 */
package com.jalmero.vdpfilemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalmero.vdpfilemanager.R;

/**
 * Tells the user that a newer version is available. The update button hands over to the host
 * activity, which opens the download, and closes the dialog.
 */
public class UpdateApkDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The argument key under which instance stores the version and onCreateView reads it.
     */
    private static final String BUNDLE_VERSION_KEY = "bundle_version";

    private TextView mTvVersion;
    private Button mBtnUpdate;

    /**
     * Implemented by the host activity.
     */
    public interface OnUpdateClickListener {
        void onUpdateClick();
    }

    public UpdateApkDialogFragment() {

    }

    /**
     * Does not show the dialog; the caller shows it. Because the version is kept in the arguments,
     * a recreated dialog still displays it.
     */
    public static UpdateApkDialogFragment instance(String version) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_VERSION_KEY, version);

        UpdateApkDialogFragment updateApkDialogFragment = new UpdateApkDialogFragment();
        updateApkDialogFragment.setArguments(bundle);

        return updateApkDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_update_apk, null);

        //init
        mTvVersion = view.findViewById(R.id.text_view_version);
        mBtnUpdate = view.findViewById(R.id.button_update);

        // Without arguments, the text view keeps the text from the layout.
        if (getArguments() != null) {
            mTvVersion.setText(getString(R.string.update_apk_dialog_message, getArguments().getString(BUNDLE_VERSION_KEY)));
        }

        //listener
        mBtnUpdate.setOnClickListener(this);

        return view;
    }

    /**
     * Only the update button has this listener, so every click counts as an update request.
     */
    @Override
    public void onClick(View v) {
        // If the host does not implement the interface, the cast throws ClassCastException; a
        // detached fragment gives null, and then only dismiss runs.
        OnUpdateClickListener onUpdateClickListener = (OnUpdateClickListener) getActivity();
        if (onUpdateClickListener != null) {
            onUpdateClickListener.onUpdateClick();
        }
        // Runs after the callback, so the host acts while the dialog is still showing.
        dismiss();
    }
}
