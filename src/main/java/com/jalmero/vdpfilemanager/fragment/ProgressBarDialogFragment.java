/*
 * Shows a dialog holding only the progress-bar layout, with a transparent window background so
 * that just the layout's own content is visible.
 */
package com.jalmero.vdpfilemanager.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalmero.vdpfilemanager.R;

import java.util.Objects;

public class ProgressBarDialogFragment extends DialogFragment {

    public ProgressBarDialogFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_progress_bar, null);

        // getDialog() is non-null only when the fragment is shown as a dialog, and requireNonNull
        // throws otherwise. Replacing the window background removes the default dialog frame.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
