package com.jalmero.vdpfilemanager.event;

/**
 * Posted when a download starts, with what the downloads screen shows about the current file.
 * lenght is the file size in bytes.
 */
public class SaveCurrentDownloadObjectEvent {
    private String mTitle;
    private String mName;
    private boolean mNoAudio;
    private int mLenght;

    public SaveCurrentDownloadObjectEvent(String title, String name, boolean noAudio, int lenght) {
        this.mTitle = title;
        this.mName = name;
        this.mNoAudio = noAudio;
        this.mLenght = lenght;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getName() {
        return mName;
    }

    public boolean isNoAudio() {
        return mNoAudio;
    }

    public int getLenght() {
        return mLenght;
    }
}
