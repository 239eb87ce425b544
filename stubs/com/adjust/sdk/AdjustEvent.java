// Stand-in for the Adjust analytics SDK, which no registry here serves: an event to track.
package com.adjust.sdk;

/**
 * An event of the app, named by the token Adjust gave it.
 */
public class AdjustEvent {

    private final String mEventToken;

    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public String getEventToken() {
        return mEventToken;
    }
}
