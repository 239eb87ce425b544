/*
 * Shows the download queue as rows with a title, a format icon, a MIME label, a status and a
 * no-sound marker. Each row's kebab menu is routed to the host's delete and restart listeners.
 * Canceled entries get a menu with restart and delete, while every other entry is labelled as
 * waiting and offers only delete. The fragment supplies resources, the popup context and the
 * lifecycle Glide loads icons under.
 */
package com.jalmero.vdpfilemanager.adapter;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileInQueueDeletedListener;
import com.jalmero.vdpfilemanager.interfaceHelper.OnFileInQueueRestartedListener;
import com.jalmero.vdpfilemanager.model.DownloadObject;
import com.jalmero.vdpfilemanager.viewHolder.ProcessingFilesViewHolder;

import java.util.ArrayList;

public class ProcessingFilesRecyclerAdapter extends RecyclerView.Adapter<ProcessingFilesViewHolder> {

    /**
     * Read at click time with the position captured at bind; changeDownloadQueue replaces it.
     */
    private ArrayList<DownloadObject> mAlDownloadQueue;
    private Fragment mFragment;
    private OnFileInQueueDeletedListener onFileInQueueDeletedListener;
    private OnFileInQueueRestartedListener onFileInQueueRestartedListener;

    public ProcessingFilesRecyclerAdapter(ArrayList<DownloadObject> alDownloadQueue, Fragment fragment,
                                          OnFileInQueueDeletedListener onFileInQueueDeletedListener,
                                          OnFileInQueueRestartedListener onFileInQueueRestartedListener) {
        this.mAlDownloadQueue = alDownloadQueue;
        this.mFragment = fragment;
        this.onFileInQueueDeletedListener = onFileInQueueDeletedListener;
        this.onFileInQueueRestartedListener = onFileInQueueRestartedListener;
    }

    @NonNull
    @Override
    public ProcessingFilesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_download_queue, parent, false);
        return new ProcessingFilesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProcessingFilesViewHolder holder, final int position) {
        holder.getTvTitle().setText(mAlDownloadQueue.get(position).getTitle());
        // Glide loads the drawable resource id from getTypeIcon into the icon view, tied to the
        // fragment's lifecycle.
        Glide.with(mFragment).load(getTypeIcon(mAlDownloadQueue.get(position))).into(holder.getIvTypeIcon());
        holder.getTvFormat().setText(getMimeType(mAlDownloadQueue.get(position)));
        // Both branches set the status text, the color and a new menu listener, so a recycled
        // holder never keeps the menu of its previous row.
        if (mAlDownloadQueue.get(position).isCanceled()) {
            holder.getTvStatus().setText(mFragment.getResources().getString(R.string.canceled));
            holder.getTvStatus().setTextColor(mFragment.getResources().getColor(R.color.download_queue_status_canceled));
            holder.getIvMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A popup needs a context, so nothing opens while the fragment is detached.
                    if (mFragment.getContext() != null) {
                        PopupMenu popupMenu = new PopupMenu(mFragment.getContext(), v);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch(item.getItemId()) {
                                    case R.id.action_restart:
                                        // Restart passes the position along with the object, while
                                        // delete passes only the object.
                                        onFileInQueueRestartedListener.onFileInQueueRestarted(mAlDownloadQueue.get(position), position);
                                        return true;
                                    case R.id.action_delete:
                                        onFileInQueueDeletedListener.onFileInQueueDeleted(mAlDownloadQueue.get(position));
                                        return true;
                                    default:
                                        // Unknown ids return false, so the popup does not treat
                                        // them as handled.
                                        return false;
                                }
                            }
                        });

                        MenuInflater menuInflater = popupMenu.getMenuInflater();
                        menuInflater.inflate(R.menu.canceled_file_kebab_menu, popupMenu.getMenu());
                        popupMenu.show();
                    }
                }
            });
        } else {
            holder.getTvStatus().setText(mFragment.getResources().getString(R.string.waiting_in_queue));
            holder.getTvStatus().setTextColor(mFragment.getResources().getColor(R.color.download_queue_status_waiting));
            holder.getIvMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment.getContext() != null) {
                        PopupMenu popupMenu = new PopupMenu(mFragment.getContext(), v);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch(item.getItemId()) {
                                    case R.id.action_delete:
                                        onFileInQueueDeletedListener.onFileInQueueDeleted(mAlDownloadQueue.get(position));
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });

                        MenuInflater menuInflater = popupMenu.getMenuInflater();
                        menuInflater.inflate(R.menu.waiting_in_queue_file_kebab_menu, popupMenu.getMenu());
                        popupMenu.show();
                    }
                }
            });
        }

        // Both states set the visibility explicitly, so recycled rows do not keep a stale marker.
        if (mAlDownloadQueue.get(position).isNoAudio()) {
            holder.getIvNoSound().setVisibility(View.VISIBLE);
        } else {
            holder.getIvNoSound().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mAlDownloadQueue.size();
    }

    /**
     * Swaps in the new queue without copying it and rebinds all rows, refreshing the captured
     * positions.
     */
    public void changeDownloadQueue(ArrayList<DownloadObject> alDownloadQueue) {
        this.mAlDownloadQueue = alDownloadQueue;
        notifyDataSetChanged();
    }

    /**
     * Keys on the upper-case format name. 3GP, MP4, WEBM and any unknown name all give the video
     * icon, MP3 gives the audio icon and JPG the image icon. Matching is case-sensitive, so "mp4"
     * falls to the default.
     */
    private int getTypeIcon(DownloadObject downloadObject) {
        switch (downloadObject.getName()) {
            case ("3GP"):
            case ("MP4"):
                return R.drawable.ic_noun_video_folder_1;
            case ("WEBM"):
                return R.drawable.ic_noun_video_folder_1;
            case ("MP3"):
                return R.drawable.ic_noun_audio_folder_1;
            case ("JPG"):
                return R.drawable.ic_noun_image_folder_1;
            default:
                return R.drawable.ic_noun_video_folder_1;
        }
    }

    /**
     * Maps the same names to the MIME label shown in the format field; an unknown name shows an
     * empty label.
     */
    private String getMimeType(DownloadObject downloadObject) {
        switch (downloadObject.getName()) {
            case ("3GP"):
                return "video/3gp";
            case ("MP4"):
                return "video/mp4";
            case ("WEBM"):
                return "video/webm";
            case ("MP3"):
                return "audio/mpeg";
            case ("JPG"):
                return "image/jpg";
            default:
                return "";
        }
    }
}
