/*
 * Supplies a RecyclerView with one row per Firebase analytic log, inflating the Firebase log item
 * layout and filling it with the log's time, category, parameter and value. The list is kept by
 * reference, so a new list is shown only after it is passed to updateArrayList, which also redraws
 * every row.
 */
package com.jalmero.vdpfilemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.model.FirebaseLog;
import com.jalmero.vdpfilemanager.viewHolder.AnalyticLogsFirebaseViewHolder;

import java.util.ArrayList;

public class AnalyticLogsFirebaseRecyclerAdapter extends RecyclerView.Adapter<AnalyticLogsFirebaseViewHolder> {

    /**
     * Array list that contains the firebase analytic logs
     */
    private ArrayList<FirebaseLog> mAlFirebaseLogs;

    public AnalyticLogsFirebaseRecyclerAdapter(ArrayList<FirebaseLog> mAlFirebaseLogs) {
        this.mAlFirebaseLogs = mAlFirebaseLogs;
    }

    /**
     * Inflates without attaching to parent because RecyclerView adds the row itself, while parent
     * still supplies the layout params of the item layout.
     */
    @NonNull
    @Override
    public AnalyticLogsFirebaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_analytic_log_firebase, parent, false);

        return new AnalyticLogsFirebaseViewHolder(view);
    }

    /**
     * All four text views are overwritten on every bind, so a recycled row keeps nothing from the
     * log it showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull AnalyticLogsFirebaseViewHolder holder, int position) {
        holder.getTvTime().setText(mAlFirebaseLogs.get(position).getTime());
        holder.getTvCategoryFirebase().setText(mAlFirebaseLogs.get(position).getFirebaseCategory());
        holder.getTvParameter().setText(mAlFirebaseLogs.get(position).getFirebaseParameter());
        holder.getTvValue().setText(mAlFirebaseLogs.get(position).getFirebaseValue());

    }

    /**
     * Follows the size of the current list, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return mAlFirebaseLogs.size();
    }

    /**
     * Swaps in the given list without copying it and calls notifyDataSetChanged, which rebinds
     * every visible row with no item animations.
     */
    public void updateArrayList(ArrayList<FirebaseLog> mAlFirebaseLogs) {
        this.mAlFirebaseLogs = mAlFirebaseLogs;
        notifyDataSetChanged();
    }
}
