/*
 * Renders a breadcrumb of directory path elements as RecyclerView items, each showing the
 * element's name followed by a separator unless it is the last one. Clicking an item hands the
 * matching DirectoryPathElement to the listener given at construction, leaving any navigation to
 * that listener. The list is used as passed in, and this adapter offers no method to replace it.
 */
package com.jalmero.vdpfilemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.model.DirectoryPathElement;
import com.jalmero.vdpfilemanager.viewHolder.DirectoryPathViewHolder;

import java.util.ArrayList;

public class DirectoryPathRecyclerAdapter extends RecyclerView.Adapter<DirectoryPathViewHolder> {

    /**
     * Array list which elements are the path elements for file directories
     */
    private ArrayList<DirectoryPathElement> mAlDirectoryPathElements;

    /**
     * Interface used to handle the click on the element
     */
    private OnDirectoryPathElementClickListener onDirectoryPathElementClickListener;

    public DirectoryPathRecyclerAdapter(ArrayList<DirectoryPathElement> mAlDirectoryPathElements, OnDirectoryPathElementClickListener onDirectoryPathElementClickListener) {
        this.mAlDirectoryPathElements = mAlDirectoryPathElements;
        this.onDirectoryPathElementClickListener = onDirectoryPathElementClickListener;
    }

    @NonNull
    @Override
    public DirectoryPathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to parent because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_directory_path_element, parent, false);

        return new DirectoryPathViewHolder(view);
    }

    /**
     * Each bind sets a new click listener on the reused view, replacing the old one. That listener
     * looks up the element by the position passed to this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final DirectoryPathViewHolder holder, final int position) {
        holder.getTvPathElement().setText(getElement(position));
        holder.getTvPathElement().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDirectoryPathElementClickListener.onDirectoryPathElementClick(mAlDirectoryPathElements.get(position));
            }
        });
    }

    /**
     * Adds " > " after every name except the last, which gets a single trailing space. For
     * example, with three elements named root, sdcard and Music, indexes 0 and 1 read "root > "
     * and "sdcard > ", and index 2 reads "Music ".
     */
    private String getElement(int i) {
        if (i == mAlDirectoryPathElements.size() - 1) {
            return mAlDirectoryPathElements.get(i).getName() + " ";
        } else {
            return mAlDirectoryPathElements.get(i).getName() + " > ";
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no breadcrumb items.
        return mAlDirectoryPathElements.size();
    }

    /**
     * Implemented by the object passed to the constructor. It receives the clicked element itself
     * rather than its index.
     */
    public interface OnDirectoryPathElementClickListener {
        void onDirectoryPathElementClick(DirectoryPathElement directoryPathElement);
    }
}
