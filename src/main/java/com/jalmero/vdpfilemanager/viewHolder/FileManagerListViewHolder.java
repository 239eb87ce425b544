/*
 * Row holder for a file list. At creation it finds the row's icon, mask, play and menu images, the
 * name and modified-date text, and two click areas. An adapter reads them through the getters on
 * each bind. The same objects come back for the row's whole life, so state set on them for one
 * item stays until the next bind replaces it.
 */
package com.jalmero.vdpfilemanager.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;

public class FileManagerListViewHolder extends RecyclerView.ViewHolder {
    /**
     * The click areas are held as plain Views, apart from the images, and each is reached through
     * its own getter.
     */
    private View mViewClickAreaMenu;
    private View mViewClickAreaItem;
    private ImageView mIvIcon;
    private TextView mTvName;
    private TextView mTvModifiedDate;
    private ImageView mIvMask;
    private ImageView mIvMenu;
    private ImageView mIvPlay;

    public FileManagerListViewHolder(@NonNull View itemView) {
        super(itemView);

        mViewClickAreaMenu = itemView.findViewById(R.id.view_click_area_menu);
        mViewClickAreaItem = itemView.findViewById(R.id.view_click_area_item);
        mIvIcon = itemView.findViewById(R.id.image_view_icon);
        mIvMask = itemView.findViewById(R.id.image_view_mask);
        mIvPlay = itemView.findViewById(R.id.image_view_play);
        mTvName = itemView.findViewById(R.id.text_view_name);
        mIvMenu = itemView.findViewById(R.id.image_view_menu);
        mTvModifiedDate = itemView.findViewById(R.id.text_view_modified_date);
    }

    public View getViewClickAreaMenu() {
        return mViewClickAreaMenu;
    }

    public ImageView getIvIcon() {
        return mIvIcon;
    }

    public TextView getTvName() {
        return mTvName;
    }

    public TextView getTvModifiedDate() {
        return mTvModifiedDate;
    }

    public View getViewClickAreaItem() {
        return mViewClickAreaItem;
    }

    public ImageView getIvMask() {
        return mIvMask;
    }

    public ImageView getIvPlay() {
        return mIvPlay;
    }

    public ImageView getIvMenu() {
        return mIvMenu;
    }
}
