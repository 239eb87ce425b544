/*
 * Holds the listener, list position and file name from the constructor in fields; the delete
 * button reports the position before the dialog closes.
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
 * Asks whether the named file should be deleted. Confirming hands the position back to the
 * listener, which does the deleting; cancelling only closes the dialog.
 */
public class ConfirmDeleteDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTvDeleteMessage;
    private Button mBtnCancel;
    private Button mBtnDelete;

    private OnFileDeleteConfirmListener onFileDeleteConfirmListener;
    private int mPosition;
    private String mName;

    /**
     * The position comes back exactly as the constructor received it, so the listener must resolve
     * it against its own list.
     */
    public interface OnFileDeleteConfirmListener {
        void onFileDeleteConfirm(int position);
    }

    /**
     * The framework uses this constructor when it recreates the fragment; it leaves the listener,
     * position and name unset.
     */
    public ConfirmDeleteDialogFragment() {

    }

    public ConfirmDeleteDialogFragment(OnFileDeleteConfirmListener onFileDeleteConfirmListener, int position, String name) {
        this.onFileDeleteConfirmListener = onFileDeleteConfirmListener;
        this.mPosition = position;
        this.mName = name;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to a parent; the dialog places the returned view itself.
        View view = inflater.inflate(R.layout.fragment_dialog_confirm_delete, null);

        //init
        mTvDeleteMessage = view.findViewById(R.id.text_view_delete_message);
        mBtnCancel = view.findViewById(R.id.button_cancel);
        mBtnDelete = view.findViewById(R.id.button_delete);

        // The name fills the format argument of the message string.
        mTvDeleteMessage.setText(getString(R.string.confirm_delete_dialog_message, mName));

        //listener
        mBtnCancel.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismiss, so the deletion starts while the dialog is still
            // attached.
            case R.id.button_delete:
                onFileDeleteConfirmListener.onFileDeleteConfirm(mPosition);
                dismiss();
                break;
            // Cancel and any other view take this path: the dialog closes and the listener is not
            // called.
            case R.id.button_cancel:
            default:
                dismiss();
                break;
        }
    }
}
