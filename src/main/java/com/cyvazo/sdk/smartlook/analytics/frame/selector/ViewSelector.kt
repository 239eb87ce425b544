package com.cyvazo.sdk.smartlook.analytics.frame.selector

/**
 * Identifies the view an interaction happened on.
 *
 * [activityName] and [viewName] may be null. [selectorName] is a "/"-separated path whose last
 * segment names the view, e.g. "a/b/Button". [duration] is in ms.
 */
class ViewSelector(
    val id: String,
    val activityName: String?,
    val viewName: String?,
    val duration: Long,
    val selectorName: String
)
