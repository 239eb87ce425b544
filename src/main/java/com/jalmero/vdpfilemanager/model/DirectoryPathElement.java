/*
 * Holds a name and a path for one directory so the pair can travel inside an Android Parcel.
 * writeToParcel writes the name and then the path. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.jalmero.vdpfilemanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryPathElement implements Parcelable {
    private String mName;
    private String mPath;

    public DirectoryPathElement(final String name, final String path) {
        this.mName = name;
        this.mPath = path;
    }

    /**
     * Must read in the order writeToParcel writes, name first. Swapping the order on either side
     * swaps the two values when the object is restored.
     */
    protected DirectoryPathElement(final Parcel source) {
        mName = source.readString();
        mPath = source.readString();
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        this.mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(final String path) {
        this.mPath = path;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, which holds here because only two
        // strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
    }

    /**
     * Parcel looks up this public static field by the name CREATOR to rebuild instances. newArray
     * only allocates an array of the given size, with every slot null.
     */
    public static final Creator<DirectoryPathElement> CREATOR = new Creator<DirectoryPathElement>() {
        @Override
        public DirectoryPathElement createFromParcel(final Parcel source) {
            return new DirectoryPathElement(source);
        }

        @Override
        public DirectoryPathElement[] newArray(final int size) {
            return new DirectoryPathElement[size];
        }
    };
}
