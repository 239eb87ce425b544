/*
 * Creates screen enter events of type url with an unset duration and exit events of type url_exit
 * with a duration from the caller. The private constructor runs Event's init, then overwrites
 * type, id, screenName, time and duration.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.cyvazo.sdk.smartlook.core.di.DependencyContainer
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen enter and exit event.
 */
class ScreenEvent : Event {

    companion object {
        fun enter(id: String, screenName: String, properties: JSONObject?): ScreenEvent {
            return ScreenEvent(
                id,
                screenName,
                Event.UNSET_DURATION,
                "url",
                properties
            )
        }

        fun exit(id: String, screenName: String, duration: Long, properties: JSONObject?): ScreenEvent {
            return ScreenEvent(
                id,
                screenName,
                duration,
                "url_exit",
                properties
            )
        }

        fun generateViewTypeJson(viewType: String): JSONObject {
            val json = JSONObject()
            // If put throws, the object is returned empty.
            try {
                json.put("type", viewType)
            } catch (ignore: JSONException) {
            }
            return json
        }
    }

    private constructor(id: String, screenName: String, duration: Long, entryType: String, properties: JSONObject?) : super("Screen", properties) {
        this.type = entryType
        // The caller's id replaces the one generated by Event.
        this.id = id
        this.screenName = screenName
        val analyticsStartTimestamp = DependencyContainer.sessionHandler().getAnalyticsStartTimestamp()
        // Unlike Event, this has no zero check, so a start of 0 makes time the full current epoch
        // milliseconds.
        this.time = System.currentTimeMillis() - analyticsStartTimestamp
        this.duration = duration
    }
}
