/*
 * Row holder for a RecyclerView list. It looks up four text views once, when the row is created,
 * and exposes them through getters. An adapter can then fill the time, category, parameter and
 * value text on each bind without searching the layout again.
 */
package com.jalmero.vdpfilemanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;

public class AnalyticLogsFirebaseViewHolder extends RecyclerView.ViewHolder {
    private TextView mTvTime;
    private TextView mTvCategoryFirebase;
    private TextView mTvParameter;
    private TextView mTvValue;

    /**
     * Each lookup returns null if the inflated row has no view with that id.
     */
    public AnalyticLogsFirebaseViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvTime = itemView.findViewById(R.id.text_view_time);
        mTvCategoryFirebase = itemView.findViewById(R.id.text_view_category_firebase);
        mTvParameter = itemView.findViewById(R.id.text_view_parameter);
        mTvValue = itemView.findViewById(R.id.text_view_value);
    }

    public TextView getTvTime() {
        return mTvTime;
    }

    public TextView getTvCategoryFirebase() {
        return mTvCategoryFirebase;
    }

    public TextView getTvParameter() {
        return mTvParameter;
    }

    public TextView getTvValue() {
        return mTvValue;
    }
}
