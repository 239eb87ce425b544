package com.jalmero.vdpfilemanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One file or folder of a listing. path is the full path, pathForHelper the path relative to the
 * external storage root, extension the file's extension or "folder". Parcelable so lists of items
 * travel in bundles and intents.
 */
public class FileManagerItem implements Parcelable {
    private String mName;
    private long mModifiedDate;
    private String mPath;
    private String mPathForHelper;
    private String mExtension;

    public FileManagerItem(String name, long modifiedDate, String path, String pathForHelper, String extension) {
        this.mName = name;
        this.mModifiedDate = modifiedDate;
        this.mPath = path;
        this.mPathForHelper = pathForHelper;
        this.mExtension = extension;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    protected FileManagerItem(Parcel source) {
        mName = source.readString();
        mModifiedDate = source.readLong();
        mPath = source.readString();
        mPathForHelper = source.readString();
        mExtension = source.readString();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public long getModifiedDate() {
        return mModifiedDate;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getPathForHelper() {
        return mPathForHelper;
    }

    public void setPathForHelper(String pathForHelper) {
        this.mPathForHelper = pathForHelper;
    }

    public String getExtension() {
        return mExtension;
    }

    /**
     * Two items are the same when they stand for the same file, that is when their full paths are
     * equal. The search relies on this to list each file once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileManagerItem that = (FileManagerItem) o;
        return Objects.equals(mPath, that.mPath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeLong(mModifiedDate);
        dest.writeString(mPath);
        dest.writeString(mPathForHelper);
        dest.writeString(mExtension);
    }

    public static final Creator<FileManagerItem> CREATOR = new Creator<FileManagerItem>() {
        @Override
        public FileManagerItem createFromParcel(Parcel source) {
            return new FileManagerItem(source);
        }

        @Override
        public FileManagerItem[] newArray(int size) {
            return new FileManagerItem[size];
        }
    };
}
