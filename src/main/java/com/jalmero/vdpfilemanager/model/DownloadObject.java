/*
 * Holds one downloadable format. Every field is fixed at construction except the canceled flag and
 * the id. DownloadNotificationHelper uses the id as the notification id, so it decides which
 * notification each update replaces. JsonParseHelper builds these objects with canceled set to
 * false. DownloadWorkerCreator copies the fields into a worker's input Data, and the Parcel form
 * carries every field, the id included.
 */
package com.jalmero.vdpfilemanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One downloadable format of a media item: name is the format ("MP4"), subname the quality
 * ("720"). Parcelable so it travels in intents, bundles and saved state.
 */
public class DownloadObject implements Parcelable {
    private String mUrl;
    private String mName;
    private String mSubname;
    private boolean mNoAudio;
    private String mTitle;
    private String mImage;
    /**
     * Comes from the JSON's optLong, so it is 0 when the format gave no filesize.
     */
    private long mFilesize;
    private String mDuration;
    private boolean mCanceled;
    /**
     * Not a constructor parameter, so it stays 0 until setId is called. Two objects still at 0
     * would share one notification.
     */
    private int mId;

    public DownloadObject(String url, String name, String subname, boolean noAudio, String title,
                          String image, long filesize, String duration, boolean canceled) {
        this.mUrl = url;
        this.mName = name;
        this.mSubname = subname;
        this.mNoAudio = noAudio;
        this.mTitle = title;
        this.mImage = image;
        this.mFilesize = filesize;
        this.mDuration = duration;
        this.mCanceled = canceled;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    protected DownloadObject(Parcel source) {
        mUrl = source.readString();
        mName = source.readString();
        mSubname = source.readString();
        // Booleans travel as one byte. Any nonzero byte reads back as true.
        mNoAudio = source.readByte() != 0;
        mTitle = source.readString();
        mImage = source.readString();
        mFilesize = source.readLong();
        mDuration = source.readString();
        mCanceled = source.readByte() != 0;
        // The id is written last in writeToParcel, so it must also be read last here.
        mId = source.readInt();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getName() {
        return mName;
    }

    public String getSubname() {
        return mSubname;
    }

    public boolean isNoAudio() {
        return mNoAudio;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() {
        return mImage;
    }

    public long getFilesize() {
        return mFilesize;
    }

    public String getDuration() {
        return mDuration;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setCanceled(boolean canceled) {
        this.mCanceled = canceled;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mName);
        dest.writeString(mSubname);
        dest.writeByte((byte) (mNoAudio ? 1 : 0));
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeLong(mFilesize);
        dest.writeString(mDuration);
        dest.writeByte((byte) (mCanceled ? 1 : 0));
        dest.writeInt(mId);
    }

    /**
     * Android finds this creator through the static field named CREATOR, so the name must not
     * change.
     */
    public static final Creator<DownloadObject> CREATOR = new Creator<DownloadObject>() {
        @Override
        public DownloadObject createFromParcel(Parcel source) {
            return new DownloadObject(source);
        }

        @Override
        public DownloadObject[] newArray(int size) {
            return new DownloadObject[size];
        }
    };
}
