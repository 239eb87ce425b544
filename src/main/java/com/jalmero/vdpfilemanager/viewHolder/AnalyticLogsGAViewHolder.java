/*
 * Row holder that finds ten text views in one inflated row: time, category, action and label, plus
 * three custom dimension values, each with its own title view. The lookups happen once in the
 * constructor. The getters return the same view objects on every call, so an adapter binding a
 * recycled row overwrites whatever text the previous item left.
 */
package com.jalmero.vdpfilemanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;

public class AnalyticLogsGAViewHolder extends RecyclerView.ViewHolder {
    private TextView mTvTime;
    private TextView mTvCategoryGA;
    private TextView mTvActionGA;
    private TextView mTvLabelGA;

    /**
     * Value views pair with the title views below by their digit: the view from text_view_cd1 goes
     * with text_view_title_cd1, and so on up to 3.
     */
    private TextView mTvCustomDimen1;
    private TextView mTvCustomDimen2;
    private TextView mTvCustomDimen3;
    private TextView mTvTitleCustomDimen1;
    private TextView mTvTitleCustomDimen2;
    private TextView mTvTitleCustomDimen3;

    /**
     * Every id must exist in the layout passed in; otherwise that field and its getter hold null.
     */
    public AnalyticLogsGAViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvTime = itemView.findViewById(R.id.text_view_time);
        mTvCategoryGA = itemView.findViewById(R.id.text_view_category_ga);
        mTvActionGA = itemView.findViewById(R.id.text_view_action_ga);
        mTvLabelGA = itemView.findViewById(R.id.text_view_label_ga);
        mTvCustomDimen1 = itemView.findViewById(R.id.text_view_cd1);
        mTvCustomDimen2 = itemView.findViewById(R.id.text_view_cd2);
        mTvCustomDimen3 = itemView.findViewById(R.id.text_view_cd3);
        mTvTitleCustomDimen1 = itemView.findViewById(R.id.text_view_title_cd1);
        mTvTitleCustomDimen2 = itemView.findViewById(R.id.text_view_title_cd2);
        mTvTitleCustomDimen3 = itemView.findViewById(R.id.text_view_title_cd3);
    }

    public TextView getTvTime() {
        return mTvTime;
    }

    public TextView getTvCategoryGA() {
        return mTvCategoryGA;
    }

    public TextView getTvActionGA() {
        return mTvActionGA;
    }

    public TextView getTvLabelGA() {
        return mTvLabelGA;
    }

    public TextView getTvCustomDimen1() {
        return mTvCustomDimen1;
    }

    public TextView getTvCustomDimen2() {
        return mTvCustomDimen2;
    }

    public TextView getTvCustomDimen3() {
        return mTvCustomDimen3;
    }

    public TextView getTvTitleCustomDimen1() {
        return mTvTitleCustomDimen1;
    }

    public TextView getTvTitleCustomDimen2() {
        return mTvTitleCustomDimen2;
    }

    public TextView getTvTitleCustomDimen3() {
        return mTvTitleCustomDimen3;
    }
}
