package com.cyvazo.sdk.smartlook.analytics.frame.metrics

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.FrameMetrics
import android.view.Window
import java.util.WeakHashMap

/**
 * Collects frame metrics (frame time, jank rate) via the Android FrameMetrics API.
 *
 * On API 24+, uses [Window.OnFrameMetricsAvailableListener] to accumulate per-frame
 * timing data. On older APIs, the monitoring calls are no-ops.
 */
object FrameMetricsCollector {

    /**
     * These sums cover every monitored window together. They are averaged in buildSnapshot and
     * cleared by reset.
     */
    private var totalDuration: Float = 0f
    private var measureTime: Float = 0f
    private var drawTime: Float = 0f
    private var issueTime: Float = 0f
    private var animationTime: Float = 0f
    private var frameCount: Int = 0
    private var jankCount: Int = 0

    /**
     * Weak keys let a Window be garbage collected without an explicit detach.
     */
    private var frameListeners: WeakHashMap<Window, Window.OnFrameMetricsAvailableListener>? = null
    private var windowStartTimes: WeakHashMap<Window, Long>? = null

    /**
     * Wall-clock timestamp (ms since epoch) last recorded for the given [window]
     * (when monitoring began or its latest frame arrived), or null if not being monitored.
     */
    fun getWindowStartTime(window: Window?): Long? {
        if (window == null) return null
        return windowStartTimes?.get(window)
    }

    /**
     * Start collecting frame metrics for the given [activity].
     * On API < 24 this is a no-op.
     */
    fun startMonitoring(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        // Both maps are replaced, so windows tracked earlier are dropped from them. Their
        // listeners are removed first, so they add no more frames.
        frameListeners?.forEach { (window, listener) -> window.removeOnFrameMetricsAvailableListener(listener) }
        val listeners = WeakHashMap<Window, Window.OnFrameMetricsAvailableListener>()
        frameListeners = listeners
        windowStartTimes = WeakHashMap()

        val listener = createListener()
        listeners[activity.window] = listener
        recordWindowStart(activity.window)

        // Handler() binds to the calling thread's looper, so this must run on a looper thread, and
        // callbacks arrive there.
        activity.window.addOnFrameMetricsAvailableListener(listener, Handler())
    }

    /**
     * Stop collecting frame metrics for the given [activity].
     * On API < 24 this is a no-op.
     *
     * Removes the listener of the activity's window and drops all window tracking.
     */
    fun stopMonitoring(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        val listeners = frameListeners
        if (listeners != null) {
            val listener = listeners[activity.window]
            if (listener != null) {
                activity.window.removeOnFrameMetricsAvailableListener(listener)
            }
        }
        // The maps are cleared even when no listener was found for this window.
        frameListeners = null
        windowStartTimes = null
    }


    /**
     * Start monitoring for a list of already-attached windows.
     * Skips windows already being monitored.
     */
    fun startMonitoringWindows(windows: List<Any>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        // Only Window instances are used. A window counts as monitored only while it has an entry
        // in frameListeners.
        windows.filterIsInstance<Window>()
            .filter { frameListeners?.get(it) == null }
            .forEach { window -> attachListener(window) }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun attachListener(window: Window) {
        val listener = createListener()
        frameListeners?.put(window, listener)
        recordWindowStart(window)
        // The main looper is used, so callbacks run on the main thread whichever thread attaches.
        window.addOnFrameMetricsAvailableListener(listener, Handler(Looper.getMainLooper()))
    }

    /**
     * Detach the frame listener from a specific [window].
     */
    fun detachListener(window: Window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        val listener = frameListeners?.remove(window)
        if (listener != null) {
            // The map entry and start time go too, so startMonitoringWindows can monitor this
            // window again.
            windowStartTimes?.remove(window)
            window.removeOnFrameMetricsAvailableListener(listener)
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createListener(): Window.OnFrameMetricsAvailableListener {
        return Window.OnFrameMetricsAvailableListener { window, frameMetrics, _ ->
            accumulateFrame(frameMetrics)
            // The time is refreshed on every frame, so it holds the latest frame time, not the
            // start.
            recordWindowStart(window)
        }
    }

    private fun recordWindowStart(window: Window) {
        windowStartTimes?.put(window, System.currentTimeMillis())
    }

    /**
     * Build a snapshot of current frame metrics without resetting counters.
     */
    fun buildSnapshot(): FrameStats {
        // Values are per-frame averages, and jankRate is a percentage. For example, 3 janks in 60
        // frames give 5.0. With frameCount 0 every sum is 0, and so is every value.
        val frames = frameCount.coerceAtLeast(1)
        return FrameStats(
            frameCount = frameCount,
            jankCount = jankCount,
            jankRate = 100f * (jankCount.toFloat() / frames),
            totalDuration = totalDuration / frames,
            frameMeasureTime = measureTime / frames,
            frameDrawTime = drawTime / frames,
            frameIssueTime = issueTime / frames,
            frameAnimationTime = animationTime / frames
        )
    }

    /**
     * Build a snapshot of current frame metrics and reset all accumulated data.
     */
    @JvmStatic
    fun collectSnapshot(): FrameStats {
        // The reset follows the snapshot, so the next snapshot covers only frames after this one.
        val stats = buildSnapshot()
        reset()
        return stats
    }

    fun reset() {
        totalDuration = 0f
        measureTime = 0f
        drawTime = 0f
        issueTime = 0f
        animationTime = 0f
        frameCount = 0
        jankCount = 0
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun accumulateFrame(metrics: FrameMetrics) {
        frameCount++
        val totalMs = readMetricMillis(metrics, FrameMetrics.TOTAL_DURATION)
        // A frame over 17 ms, roughly one 60 Hz frame budget, counts as jank.
        if (totalMs > 17f) jankCount++
        totalDuration += totalMs
        measureTime += readMetricMillis(metrics, FrameMetrics.LAYOUT_MEASURE_DURATION)
        drawTime += readMetricMillis(metrics, FrameMetrics.DRAW_DURATION)
        issueTime += readMetricMillis(metrics, FrameMetrics.COMMAND_ISSUE_DURATION)
        animationTime += readMetricMillis(metrics, FrameMetrics.ANIMATION_DURATION)
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun readMetricMillis(metrics: FrameMetrics, metricId: Int): Float {
        // getMetric returns nanoseconds. Multiplying by 1e-6 gives ms, e.g. 20,000,000 ns becomes
        // 20.0.
        return (metrics.getMetric(metricId).toDouble() * 1e-6).toFloat()
    }
}
