/*
 * Binds Google Analytics log entries to RecyclerView rows, showing time, category, action and
 * label plus up to three optional custom dimension pairs. Data comes from the list given to the
 * constructor or to updateArrayList, and onBindViewHolder reads the entry at the row's position
 * for each field. Because row views are reused, every bind sets both the text and the visibility
 * of each optional pair, so no state from an earlier log survives.
 */
package com.jalmero.vdpfilemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.model.GoogleAnalyticsLog;
import com.jalmero.vdpfilemanager.viewHolder.AnalyticLogsGAViewHolder;

import java.util.ArrayList;

public class AnalyticLogsGARecyclerAdapter extends RecyclerView.Adapter<AnalyticLogsGAViewHolder> {

    /**
     * Array list that contains the Google Analytic logs
     */
    private ArrayList<GoogleAnalyticsLog> mAlGoogleAnalyticLogs;

    public AnalyticLogsGARecyclerAdapter(ArrayList<GoogleAnalyticsLog> mAlGoogleAnalyticLogs) {
        this.mAlGoogleAnalyticLogs = mAlGoogleAnalyticLogs;
    }

    /**
     * Inflates without attaching to parent because RecyclerView adds the row itself, while parent
     * still supplies the layout params of the item layout.
     */
    @NonNull
    @Override
    public AnalyticLogsGAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_analytic_log_google_analytics, parent, false);

        return new AnalyticLogsGAViewHolder(view);
    }

    /**
     * The four fixed fields are set on every bind, while the three dimension pairs below depend on
     * null checks. The entry is fetched from the list again for each getter call.
     */
    @Override
    public void onBindViewHolder(@NonNull AnalyticLogsGAViewHolder holder, int position) {
        holder.getTvTime().setText(mAlGoogleAnalyticLogs.get(position).getTime());
        holder.getTvCategoryGA().setText(mAlGoogleAnalyticLogs.get(position).getGACategory());
        holder.getTvActionGA().setText(mAlGoogleAnalyticLogs.get(position).getGAAction());
        holder.getTvLabelGA().setText(mAlGoogleAnalyticLogs.get(position).getGALabel());
        // Dimensions are shifted by one: dimension 2 fills the first custom dimension view, 3 the
        // second and 4 the third. A value and its title are shown only when that dimension is not
        // null, and hidden otherwise, as the row may have shown another log before.
        if (mAlGoogleAnalyticLogs.get(position).getGACustomDimen2() != null) {
            holder.getTvCustomDimen1().setText(mAlGoogleAnalyticLogs.get(position).getGACustomDimen2());
            holder.getTvCustomDimen1().setVisibility(View.VISIBLE);
            holder.getTvTitleCustomDimen1().setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden pair takes no space and the row shrinks.
            // Only null hides a pair: an empty string still shows the title beside a blank value.
            holder.getTvCustomDimen1().setVisibility(View.GONE);
            holder.getTvTitleCustomDimen1().setVisibility(View.GONE);
        }
        if (mAlGoogleAnalyticLogs.get(position).getGACustomDimen3() != null) {
            holder.getTvCustomDimen2().setText(mAlGoogleAnalyticLogs.get(position).getGACustomDimen3());
            holder.getTvCustomDimen2().setVisibility(View.VISIBLE);
            holder.getTvTitleCustomDimen2().setVisibility(View.VISIBLE);
        } else {
            holder.getTvCustomDimen2().setVisibility(View.GONE);
            holder.getTvTitleCustomDimen2().setVisibility(View.GONE);
        }
        if (mAlGoogleAnalyticLogs.get(position).getGACustomDimen4() != null) {
            holder.getTvCustomDimen3().setText(mAlGoogleAnalyticLogs.get(position).getGACustomDimen4());
            holder.getTvCustomDimen3().setVisibility(View.VISIBLE);
            holder.getTvTitleCustomDimen3().setVisibility(View.VISIBLE);
        } else {
            holder.getTvCustomDimen3().setVisibility(View.GONE);
            holder.getTvTitleCustomDimen3().setVisibility(View.GONE);
        }
    }

    /**
     * Follows the size of the current list, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return mAlGoogleAnalyticLogs.size();
    }

    /**
     * Swaps in the given list without copying it and rebinds every visible row, so the dimension
     * visibility is worked out again for each of them.
     */
    public void updateArrayList(ArrayList<GoogleAnalyticsLog> mAlGoogleAnalyticLogs) {
        this.mAlGoogleAnalyticLogs = mAlGoogleAnalyticLogs;
        notifyDataSetChanged();
    }

}
