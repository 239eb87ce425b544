/*
 * Shows a one-button notice dialog; tapping the "got it" area plays a press animation on it and
 * closes the dialog.
 */
package com.jalmero.vdpfilemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.helper.ButtonAnimatorHelper;

public class NoYoutubeDialogFragment extends DialogFragment implements View.OnClickListener {

    public NoYoutubeDialogFragment () {

    }

    /**
     * Kept as a field so onClick can hand the same view to the animator.
     */
    private ConstraintLayout mClGotIt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_no_youtube, null);

        //init
        mClGotIt = view.findViewById(R.id.constraint_layout_got_it);

        //listener

        mClGotIt.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The helper gets the pressed-state and normal drawables for mClGotIt, and dismiss runs
        // right after it is called.
        new ButtonAnimatorHelper().initial(mClGotIt,
                getActivity().getResources().getDrawable(R.drawable.button_style_download_click_state),
                getActivity().getResources().getDrawable(R.drawable.button_style_download));

        dismiss();
    }
}
