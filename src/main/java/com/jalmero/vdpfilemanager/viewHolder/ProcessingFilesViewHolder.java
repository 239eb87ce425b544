/*
 * Row holder that caches a menu click area and menu icon, the title, format, size and status text
 * views, a no-sound image and a type icon. All are found once in the constructor. An adapter
 * fetches them by getter to fill or restyle a row whenever it is bound. Because rows are recycled,
 * any view left unset on a bind keeps the previous item's content.
 */
package com.jalmero.vdpfilemanager.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;

public class ProcessingFilesViewHolder extends RecyclerView.ViewHolder {
    /**
     * A plain View kept apart from the menu icon, so each can take its own listener.
     */
    private View mViewAreaClickMenu;
    private ImageView mIvMenu;
    private TextView mTvTitle;
    private TextView mTvFormat;
    private ImageView mIvNoSound;
    private TextView mTvSize;
    private ImageView mIvTypeIcon;
    private TextView mTvStatus;

    public ProcessingFilesViewHolder(@NonNull View itemView) {
        super(itemView);
        mViewAreaClickMenu = itemView.findViewById(R.id.view_click_area_menu);
        mIvMenu = itemView.findViewById(R.id.image_view_menu);
        mTvTitle = itemView.findViewById(R.id.text_view_title);
        mTvFormat = itemView.findViewById(R.id.text_view_format);
        mIvNoSound = itemView.findViewById(R.id.image_view_no_sound);
        mTvSize = itemView.findViewById(R.id.text_view_size);
        mIvTypeIcon = itemView.findViewById(R.id.image_view_type_icon);
        mTvStatus = itemView.findViewById(R.id.text_view_status);
    }

    public View getViewAreaClickMenu() {
        return mViewAreaClickMenu;
    }

    public ImageView getIvMenu() {
        return mIvMenu;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvFormat() {
        return mTvFormat;
    }

    public ImageView getIvNoSound() {
        return mIvNoSound;
    }

    public TextView getTvSize() {
        return mTvSize;
    }

    public ImageView getIvTypeIcon() {
        return mIvTypeIcon;
    }

    public TextView getTvStatus() {
        return mTvStatus;
    }
}
