/*
 * Holder for one row of a selectable list: name and sub-name text, an image under the no-audio id,
 * a radio button and the row's ConstraintLayout container. All five are looked up once and
 * returned unchanged by the getters.
 */
package com.jalmero.vdpfilemanager.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;

public class MetaListViewHolder extends RecyclerView.ViewHolder {
    private TextView mTvName;
    private TextView mTvSubName;
    private ImageView mIvNoAudio;
    /**
     * The radio button keeps its checked state in the recycled view itself. An adapter has to set
     * it on every bind, or a reused row shows the old choice.
     */
    private RadioButton mRbUserChoice;
    private ConstraintLayout mClRecyclerItem;

    public MetaListViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvName = itemView.findViewById(R.id.text_view_name);
        mTvSubName = itemView.findViewById(R.id.text_view_subname);
        mIvNoAudio = itemView.findViewById(R.id.image_view_no_audio);
        mRbUserChoice = itemView.findViewById(R.id.radio_button_user_choise);
        mClRecyclerItem = itemView.findViewById(R.id.constraint_layout_recycler_item);
    }

    public TextView getTvName() {
        return mTvName;
    }

    public TextView getTvSubName() {
        return mTvSubName;
    }

    public ImageView getIvNoAudio() {
        return mIvNoAudio;
    }

    public RadioButton getRbUserChoice() {
        return mRbUserChoice;
    }

    public ConstraintLayout getClRecyclerItem() {
        return mClRecyclerItem;
    }
}
