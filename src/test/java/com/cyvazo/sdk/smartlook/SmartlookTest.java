/*
 * Exercises the analytics library's custom, screen and selector events and its frame-metrics
 * collector, checking their values as a caller would read them. Event times are counted from the
 * session handler's analytics start, so each test brackets object creation between two sinceStart
 * readings. The collector is a shared INSTANCE, so its test resets it before use. AppTestBase
 * clears the app's process singletons after each test.
 */
package com.cyvazo.sdk.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.FrameMetrics;
import android.view.Window;

import com.cyvazo.sdk.smartlook.analytics.event.model.Event;
import com.cyvazo.sdk.smartlook.analytics.event.model.ScreenEvent;
import com.cyvazo.sdk.smartlook.analytics.event.model.SelectorEvent;
import com.cyvazo.sdk.smartlook.analytics.frame.metrics.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.frame.metrics.FrameStats;
import com.cyvazo.sdk.smartlook.analytics.frame.selector.ViewSelector;
import com.cyvazo.sdk.smartlook.core.di.DependencyContainer;
import com.jalmero.vdpfilemanager.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.FrameMetricsBuilder;

import java.util.Arrays;
import java.util.UUID;

/**
 * The analytics library part: the three kinds of event and the frame-metrics snapshot, used as a
 * caller of the library would.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartlookTest extends AppTestBase {

    /** Time since analytics start, as the events measure it, at this moment. */
    private static long sinceStart() {
        // Subtracts the same start timestamp the events use, so a test can compare these readings
        // directly with getTime.
        return System.currentTimeMillis() - DependencyContainer.INSTANCE.sessionHandler().getAnalyticsStartTimestamp();
    }

    @Test
    public void eventCopiesPropertiesAndMeasuresTimeAndDuration() throws Exception {
        long from = sinceStart();
        // The price is put as an int, so the property reads back as Integer 12.
        Event event = new Event("purchase", new JSONObject().put("item", "book").put("price", 12));
        Event timed = new Event("purchase", null, 1000L);
        long to = sinceStart();

        assertEquals("custom", event.getType());
        assertTrue(event.isCustomEvent());
        assertEquals("mobile", event.getSourceType());
        // UUID.fromString throws if the id is not a UUID, so this line alone is the check.
        UUID.fromString(event.getId());
        assertNotEquals(event.getId(), timed.getId());
        assertEquals("book", event.getProperties().get("item"));
        assertEquals(12, event.getProperties().get("price"));
        assertEquals(false, event.getInternalProperties().get("isBackground"));
        // The bounds are inclusive because the clock may not advance between the two readings.
        assertTrue(event.getTime() >= from && event.getTime() <= to);
        assertEquals(Event.UNSET_DURATION, event.getDuration());
        // A null JSONObject leaves the properties unset; the duration counts from the start given.
        assertNull(timed.getProperties());
        // Here the third argument, 1000, is a start time rather than a duration.
        assertEquals(timed.getCreatedAt() - 1000L, timed.getDuration());
    }

    @Test
    public void screenEventsMarkEnterAndExit() throws Exception {
        long from = sinceStart();
        // The JSON from generateViewTypeJson("activity") becomes the properties, under the key
        // "type".
        ScreenEvent enter = ScreenEvent.Companion.enter("s1", "MainActivity", ScreenEvent.Companion.generateViewTypeJson("activity"));
        // The exit takes its duration, 2500, directly and no properties.
        ScreenEvent exit = ScreenEvent.Companion.exit("s1", "MainActivity", 2500L, null);
        long to = sinceStart();

        // Screen events keep the caller's id "s1" instead of generating a UUID. Entering and
        // leaving differ only in type, "url" versus "url_exit".
        assertEquals("url", enter.getType());
        assertEquals("s1", enter.getId());
        assertEquals("MainActivity", enter.getScreenName());
        assertEquals(Event.UNSET_DURATION, enter.getDuration());
        assertEquals("activity", enter.getProperties().get("type"));
        assertEquals("url_exit", exit.getType());
        assertEquals("s1", exit.getId());
        assertEquals(2500L, exit.getDuration());
        assertFalse(exit.isCustomEvent());
        assertTrue(enter.getTime() >= from && exit.getTime() <= to);
    }

    @Test
    public void selectorEventDescribesTheView() {
        long from = sinceStart();
        SelectorEvent click = new SelectorEvent("click",
                new ViewSelector("v7", "MainActivity", "downloadButton", 40L, "root/content/Button"), null);
        // Missing names are kept as empty elements.
        SelectorEvent unnamed = new SelectorEvent("focus", new ViewSelector("v8", null, null, 0L, "EditText"), null);
        long to = sinceStart();

        assertEquals("click", click.getType());
        assertEquals("v7", click.getId());
        assertEquals("MainActivity", click.getScreenName());
        assertEquals("downloadButton", click.getValue());
        assertEquals(40L, click.getDuration());
        // Elements list the last path segment ("Button" from "root/content/Button"), then the view
        // name, then the screen name.
        assertEquals(Arrays.asList("Button", "downloadButton", "MainActivity"), click.getElements());
        assertTrue(click.getTime() >= from && click.getTime() <= to);
        assertEquals(Arrays.asList("EditText", "", ""), unnamed.getElements());
    }

    @Test
    public void frameMetricsSnapshotOfAnActivity() throws Exception {
        // setup() drives the activity through its start-up so that it has a window to monitor.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Window window = activity.getWindow();
        FrameMetricsCollector collector = FrameMetricsCollector.INSTANCE;
        // Clears any frames or windows left in the shared collector by another test.
        collector.reset();

        collector.startMonitoring(activity);
        // startMonitoring records a start time for this window.
        assertTrue(collector.getWindowStartTime(window) != null);
        // With no frames every average is 0.
        FrameStats empty = collector.buildSnapshot();
        assertEquals(0, empty.getFrameCount());
        assertEquals(0f, empty.getJankRate(), 0f);
        assertEquals(0f, empty.getTotalDuration(), 0f);

        // The window hands two frames to the listener the collector registered: 20 ms (jank), 6 ms.
        Shadows.shadowOf(window).reportOnFrameMetricsAvailable(frame(2, 3, 5, 10));
        Shadows.shadowOf(window).reportOnFrameMetricsAvailable(frame(0, 1, 2, 3));
        // Frames of 20 and 6 ms give a 50% jank rate (1 of 2) and a mean total of (20+6)/2 = 13.
        // The stages are also means: animation (2+0)/2 = 1, measure (3+1)/2 = 2, draw (5+2)/2 =
        // 3.5, issue (10+3)/2 = 6.5.
        FrameStats stats = FrameMetricsCollector.collectSnapshot();
        assertEquals(2, stats.getFrameCount());
        assertEquals(1, stats.getJankCount());
        assertEquals(50f, stats.getJankRate(), 0.01f);
        assertEquals(13f, stats.getTotalDuration(), 0.01f);
        assertEquals(1f, stats.getFrameAnimationTime(), 0.01f);
        assertEquals(2f, stats.getFrameMeasureTime(), 0.01f);
        assertEquals(3.5f, stats.getFrameDrawTime(), 0.01f);
        assertEquals(6.5f, stats.getFrameIssueTime(), 0.01f);
        // collectSnapshot started a new count.
        assertEquals(0, collector.buildSnapshot().getFrameCount());

        collector.stopMonitoring(activity);
        // Stopping clears the window's start time.
        assertNull(collector.getWindowStartTime(window));
        Shadows.shadowOf(window).reportOnFrameMetricsAvailable(frame(2, 3, 5, 10));
        // After stopMonitoring, frames the window still reports are no longer counted.
        assertEquals(0, collector.buildSnapshot().getFrameCount());
    }

    /** A frame whose stages take the given ms; its total is their sum. */
    private static FrameMetrics frame(long animation, long measure, long draw, long issue) throws Exception {
        // FrameMetrics durations are in nanoseconds, so each ms value is multiplied by 1,000,000.
        return new FrameMetricsBuilder()
                .setMetric(FrameMetrics.ANIMATION_DURATION, animation * 1_000_000L)
                .setMetric(FrameMetrics.LAYOUT_MEASURE_DURATION, measure * 1_000_000L)
                .setMetric(FrameMetrics.DRAW_DURATION, draw * 1_000_000L)
                .setMetric(FrameMetrics.COMMAND_ISSUE_DURATION, issue * 1_000_000L)
                .build();
    }
}
