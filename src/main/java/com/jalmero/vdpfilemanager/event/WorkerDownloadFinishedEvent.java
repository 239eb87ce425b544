/*
 * Carries a finished download on the event bus: every value is set once in the constructor and
 * never changed, and subscribers read the download, its length, the time counter and the saved
 * name through the getters.
 */
package com.jalmero.vdpfilemanager.event;

import com.jalmero.vdpfilemanager.model.DownloadObject;

/**
 * Posted when the download worker has written the whole file. newFileName is the name the file
 * was saved under.
 */
public class WorkerDownloadFinishedEvent {
    private DownloadObject mDownloadObject;
    private String mDownloadFileName;
    private int mLenght;
    private long mCounerFromTimeLogic;
    private boolean mIsStopped;
    private String mNewFileName;

    /**
     * Values are stored exactly as given and none is checked, so a getter can return null if a
     * null was passed.
     */
    public WorkerDownloadFinishedEvent(DownloadObject downloadObject, String downloadFileName, int lenght,
                                       long counerFromTimeLogic, boolean isStopped, String newFileName) {
        this.mDownloadObject = downloadObject;
        this.mDownloadFileName = downloadFileName;
        this.mLenght = lenght;
        this.mCounerFromTimeLogic = counerFromTimeLogic;
        this.mIsStopped = isStopped;
        this.mNewFileName = newFileName;
    }

    public DownloadObject getDownloadObject() {
        return mDownloadObject;
    }

    public int getLenght() {
        return mLenght;
    }

    public long getCounerFromTimeLogic() {
        return mCounerFromTimeLogic;
    }

    public String getNewFileName() {
        return mNewFileName;
    }
}
