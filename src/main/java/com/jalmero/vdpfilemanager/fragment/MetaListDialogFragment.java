/*
 * Shows a dialog that lists the download variants of one item and returns the variant the user
 * picks to a calling fragment. The static factory packs the list, a position and the current
 * choice into arguments, and registers the caller as the target fragment. onCreateView unpacks
 * them and flags the entries that match the current choice. It then hands those flags to the
 * recycler adapter. Row clicks reported by the adapter replace mCurrentDownloadObject. The
 * download button sends that object, with the unchanged position, back through the target's
 * onActivityResult; cancel or any other click only dismisses.
 */
package com.jalmero.vdpfilemanager.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.adapter.MetaListRecyclerAdapter;
import com.jalmero.vdpfilemanager.model.Constants;
import com.jalmero.vdpfilemanager.model.DownloadObject;

import java.util.ArrayList;

public class MetaListDialogFragment extends DialogFragment
        implements MetaListRecyclerAdapter.OnDownloadObjectClickListener, View.OnClickListener {

    private TextView mTvCancel;
    private TextView mTvDownload;

    private ArrayList<DownloadObject> mAlDownloadObjects = new ArrayList<>();

    private RecyclerView mRvMetaList;
    private MetaListRecyclerAdapter mMetaListRecyclerAdapter;

    /**
     * Not used inside the dialog; it is passed back unchanged in the result intent.
     */
    private int mPosition;
    /**
     * Starts as the argument passed to the factory, is overwritten by row clicks, and is what the
     * download button returns.
     */
    private DownloadObject mCurrentDownloadObject;

    /**
     * Selection flags parallel to mAlDownloadObjects, index for index.
     */
    private boolean[] mIsChecked;

    public MetaListDialogFragment() {

    }

    /**
     * The keys put here must match the ones read in onCreateView. The target fragment and
     * Constants.TARGET_FRAGMENT_REQUEST_CODE set here are what onClick later uses to deliver the
     * result.
     */
    public static MetaListDialogFragment instance(ArrayList<DownloadObject> downloadObjects, int position, DownloadObject currentDownloadObject, Fragment fragment) {
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("arrayListDownloadObjects", downloadObjects);
        bundle.putInt("position", position);
        bundle.putParcelable("currentDownloadObject", currentDownloadObject);

        MetaListDialogFragment metaListDialogFragment = new MetaListDialogFragment();
        metaListDialogFragment.setArguments(bundle);

        metaListDialogFragment.setTargetFragment(fragment, Constants.TARGET_FRAGMENT_REQUEST_CODE);

        return metaListDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_meta_list, null);

        if (getArguments() != null) {
            mAlDownloadObjects = getArguments().getParcelableArrayList("arrayListDownloadObjects");
            mPosition = getArguments().getInt("position");
            mCurrentDownloadObject = getArguments().getParcelable("currentDownloadObject");
            // One flag per list entry. markUserChoice below writes into this array, so it must be
            // allocated first, which only happens when arguments are present.
            mIsChecked = new boolean[mAlDownloadObjects.size()];
        }

        //init
        mRvMetaList = view.findViewById(R.id.recycler_view_meta_list);

        //set layout manager
        mRvMetaList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the flags from markUserChoice, so the row that matches the current
        // choice starts out checked.
        mMetaListRecyclerAdapter = new MetaListRecyclerAdapter(mAlDownloadObjects, this, mCurrentDownloadObject, markUserChoice(mAlDownloadObjects));

        mRvMetaList.setAdapter(mMetaListRecyclerAdapter);

        mTvCancel = view.findViewById(R.id.text_view_cancel);
        mTvCancel.setOnClickListener(this);

        mTvDownload = view.findViewById(R.id.text_view_download);
        mTvDownload.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDownloadObjectClick(DownloadObject currentDownloadObject, boolean[] itemsChecked) {
        mMetaListRecyclerAdapter.changeUserChoice(itemsChecked);

        for (int i = 0; i < itemsChecked.length; i++){
            if (itemsChecked[i]){
                mCurrentDownloadObject = mAlDownloadObjects.get(i);
            }
        }
    }

    /**
     * An entry counts as chosen only when its name, subname and no-audio flag all equal those of
     * mCurrentDownloadObject. Two entries that differ only in no-audio therefore get different
     * flags. The method fills the shared mIsChecked and returns that same array. It needs
     * mCurrentDownloadObject and each entry's name and subname to be non-null, because equals is
     * called on them.
     */
    private boolean[] markUserChoice(ArrayList<DownloadObject> downloadObjects){
        for (int i = 0; i < downloadObjects.size(); i++){
            mIsChecked[i] = (downloadObjects.get(i).getName().equals(mCurrentDownloadObject.getName()))
                    && (downloadObjects.get(i).getSubname().equals(mCurrentDownloadObject.getSubname()))
                    && (downloadObjects.get(i).isNoAudio() == mCurrentDownloadObject.isNoAudio());
        }
        return mIsChecked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_view_cancel:
                dismiss();
                break;
            case R.id.text_view_download:
                Intent intent = new Intent();

                // The receiver must read the chosen object and the position back under these exact
                // keys.
                intent.putExtra("download_object_user_choice", mCurrentDownloadObject);
                intent.putExtra("position", mPosition);

                // The result goes straight to the target fragment with RESULT_OK and the request
                // code set in instance(), so a target must have been set.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }
}
