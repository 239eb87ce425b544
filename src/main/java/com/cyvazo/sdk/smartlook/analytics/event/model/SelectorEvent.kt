/*
 * Records an interaction with a view. The type comes from the caller; id, screen, value and
 * duration come from the ViewSelector, and time is recomputed after Event's init.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.cyvazo.sdk.smartlook.analytics.frame.selector.ViewSelector
import com.cyvazo.sdk.smartlook.core.di.DependencyContainer
import org.json.JSONObject

/**
 * Event describing an interaction with a view identified by a [ViewSelector].
 */
class SelectorEvent : Event {

    companion object {
        private val TAG = SelectorEvent::class.java.simpleName
    }

    constructor(eventName: String, viewSelector: ViewSelector, properties: JSONObject?) : super("Selector", properties) {
        this.type = eventName
        this.id = viewSelector.id
        this.screenName = viewSelector.activityName
        this.value = viewSelector.viewName
        this.duration = viewSelector.duration
        // Keeps the last slash-separated segment, so a/b/Button gives Button; elements ends with
        // three entries, and nulls become empty strings.
        this.elements.add(viewSelector.selectorName.split("/").last())
        this.elements.add(value ?: "")
        this.elements.add(screenName ?: "")
        val analyticsStartTimestamp = DependencyContainer.sessionHandler().getAnalyticsStartTimestamp()
        this.time = System.currentTimeMillis() - analyticsStartTimestamp
    }
}
