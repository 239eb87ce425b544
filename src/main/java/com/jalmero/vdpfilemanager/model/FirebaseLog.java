package com.jalmero.vdpfilemanager.model;

/**
 * One recorded Firebase event, a row of the analytics screen: when it was sent, the event name
 * (shown as its category) and its one parameter with its value.
 */
public class FirebaseLog {
    private String mTime;
    private String mFirebaseCategory;
    private String mFirebaseParameter;
    private String mFirebaseValue;

    public FirebaseLog(String time, String firebaseCategory, String firebaseParameter, String firebaseValue) {
        this.mTime = time;
        this.mFirebaseCategory = firebaseCategory;
        this.mFirebaseParameter = firebaseParameter;
        this.mFirebaseValue = firebaseValue;
    }

    public String getTime() {
        return mTime;
    }

    public String getFirebaseCategory() {
        return mFirebaseCategory;
    }

    public String getFirebaseParameter() {
        return mFirebaseParameter;
    }

    public String getFirebaseValue() {
        return mFirebaseValue;
    }
}
