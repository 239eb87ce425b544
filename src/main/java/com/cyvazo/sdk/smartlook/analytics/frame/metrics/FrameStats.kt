package com.cyvazo.sdk.smartlook.analytics.frame.metrics

/**
 * Snapshot of frame metrics built by [FrameMetricsCollector].
 *
 * The times are per-frame averages in ms and [jankRate] is a percentage of [frameCount].
 */
data class FrameStats(
    val frameCount: Int,
    val jankCount: Int,
    val jankRate: Float,
    val totalDuration: Float,
    val frameMeasureTime: Float,
    val frameDrawTime: Float,
    val frameIssueTime: Float,
    val frameAnimationTime: Float
)
