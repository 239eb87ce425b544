/*
 * Row holder that caches a thumbnail and a no-audio image, the title, name, sub-name and duration
 * text views, and two ConstraintLayout sections found under the meta list and download ids. The
 * lookups run once per holder in the constructor. The getters return those cached views, so an
 * adapter can bind data and attach listeners without searching the row again.
 */
package com.jalmero.vdpfilemanager.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;

public class VidachaViewHolder extends RecyclerView.ViewHolder {
    private ImageView mIvThumb;
    private ImageView mIvNoAudio;
    private TextView mTvTitle;
    private TextView mTvName;
    private TextView mTvSubname;
    private TextView mTvDuration;
    /**
     * Both containers are assigned as ConstraintLayout, so the row layout must declare those ids
     * with that type. Otherwise the assignment fails with a ClassCastException when the holder is
     * created.
     */
    private ConstraintLayout mClMetaList;
    private ConstraintLayout mClDownload;

    public VidachaViewHolder(@NonNull View itemView) {
        super(itemView);
        mIvThumb = itemView.findViewById(R.id.image_view_thumb);
        mIvNoAudio = itemView.findViewById(R.id.image_view_no_audio);
        mTvTitle = itemView.findViewById(R.id.text_view_title);
        mTvName = itemView.findViewById(R.id.text_view_name);
        mTvSubname = itemView.findViewById(R.id.text_view_subname);
        mTvDuration = itemView.findViewById(R.id.text_view_duration);
        mClMetaList = itemView.findViewById(R.id.constraint_layout_meta_list);
        mClDownload = itemView.findViewById(R.id.constraint_layout_download);

    }

    public ImageView getIvThumb() {
        return mIvThumb;
    }

    public ImageView getIvNoAudio() {
        return mIvNoAudio;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvName() {
        return mTvName;
    }

    public TextView getTvSubname() {
        return mTvSubname;
    }

    public TextView getTvDuration() {
        return mTvDuration;
    }

    public ConstraintLayout getClMetaList() {
        return mClMetaList;
    }

    public ConstraintLayout getClDownload() {
        return mClDownload;
    }
}
