/*
 * Holder for one element of a directory path list. It keeps the single text view found under
 * text_view_path_element so an adapter can set that element's text when the row is bound.
 */
package com.jalmero.vdpfilemanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;

public class DirectoryPathViewHolder extends RecyclerView.ViewHolder {
    private TextView mTvPathElement;

    public DirectoryPathViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvPathElement = itemView.findViewById(R.id.text_view_path_element);
    }

    public TextView getTvPathElement() {
        return mTvPathElement;
    }
}
