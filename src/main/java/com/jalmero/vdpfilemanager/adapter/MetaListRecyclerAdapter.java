/*
 * Lists the download variants of one item as radio rows, with a boolean array indexed like the
 * list marking the user's choice. A tap on a row or on its radio button marks that index, clears
 * every other one and reports the chosen object and the updated array to the listener.
 * changeUserChoice replaces the array from outside and redraws all rows.
 */
package com.jalmero.vdpfilemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.model.DownloadObject;
import com.jalmero.vdpfilemanager.viewHolder.MetaListViewHolder;

import java.util.ArrayList;

public class MetaListRecyclerAdapter extends RecyclerView.Adapter<MetaListViewHolder>{

    private ArrayList<DownloadObject> mAlDownloadObjects;
    private OnDownloadObjectClickListener onDownloadObjectClickListener;
    private DownloadObject mCurrentDownloadObject;
    /**
     * Shared with the caller without copying and must be at least as long as the list, since each
     * bind reads it by position.
     */
    private boolean[] isUserChoice;

    public interface OnDownloadObjectClickListener {
        void onDownloadObjectClick(DownloadObject downloadObject, boolean[] isUserChoice);
    }

    public MetaListRecyclerAdapter(ArrayList<DownloadObject> alDownloadObjects, OnDownloadObjectClickListener onDownloadObjectClickListener,
                                   DownloadObject currentDownloadObject, boolean[] isUserChoice) {
        this.mAlDownloadObjects = alDownloadObjects;
        this.onDownloadObjectClickListener = onDownloadObjectClickListener;
        this.mCurrentDownloadObject = currentDownloadObject;
        this.isUserChoice = isUserChoice;
    }

    @NonNull
    @Override
    public MetaListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_meta_list, parent, false);
        return new MetaListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MetaListViewHolder holder, int position) {
        holder.getTvName().setText(getSubname(mAlDownloadObjects.get(position).getSubname()));
        // The format name is shown in lower case under the quality label.
        holder.getTvSubName().setText(mAlDownloadObjects.get(position).getName().toLowerCase());
        if (!mAlDownloadObjects.get(position).isNoAudio()) {
            holder.getIvNoAudio().setVisibility(View.GONE);
        } else {
            holder.getIvNoAudio().setVisibility(View.VISIBLE);
        }
        if (isUserChoice[position]) {
            holder.getRbUserChoice().setChecked(true);
        } else {
            holder.getRbUserChoice().setChecked(false);
        }
        holder.getClRecyclerItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and the radio button share one handler, using the position captured at
                // bind.
                setUserChoiceInMetaList(position);
            }
        });
        holder.getRbUserChoice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserChoiceInMetaList(position);
            }
        });
    }

    public void changeUserChoice(boolean[] isUserChoice) {
        this.isUserChoice = isUserChoice;
        notifyDataSetChanged();
    }

    private void setUserChoiceInMetaList(int position) {
        // Updates the array in place; for example, length 3 and position 1 give [false, true,
        // false]. The listener gets this same array, and the method itself does not redraw any
        // rows.
        for (int i = 0; i < isUserChoice.length; i++) {
            if (i == position) {
                isUserChoice[i] = true;
            } else {
                isUserChoice[i] = false;
            }
        }
        onDownloadObjectClickListener.onDownloadObjectClick(mAlDownloadObjects.get(position), isUserChoice);
    }

    /**
     * Adds a p to numeric labels: "720" becomes "720p", while "hd" is returned unchanged.
     */
    private String getSubname(String subname) {
        if (MetaListRecyclerAdapter.isNumber(subname)) {
            subname = subname + "p";
        }
        return subname;
    }

    /**
     * Any string that Integer.parseInt accepts counts, including "-5" or "+3"; null, text and
     * values outside the int range return false.
     */
    private static boolean isNumber(String s) throws NumberFormatException {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return mAlDownloadObjects.size();
    }
}
