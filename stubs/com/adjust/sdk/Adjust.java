// Stand-in for the Adjust analytics SDK, which no registry here serves. There is no Adjust server
// to send events to, so the tracked events are kept in memory, where a run or test can read them.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks the app's events.
 */
public final class Adjust {

    private static final List<AdjustEvent> sTrackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        sTrackedEvents.add(event);
    }

    /**
     * @return the events tracked so far, oldest first
     */
    public static List<AdjustEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sTrackedEvents));
    }
}
