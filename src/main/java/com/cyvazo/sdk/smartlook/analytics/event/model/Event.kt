/*
 * Builds one analytics event. The init block stamps createdAt and a time relative to the session
 * handler's analytics start, copies the optional JSON properties into a map and stores the
 * session's background flag as an internal property. Gson writes screenName, properties and
 * internalProperties as pageUrl, props and internalProps. Subclasses run this init first, then
 * overwrite type, id, screenName, time or duration.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.google.gson.annotations.SerializedName
import com.cyvazo.sdk.smartlook.core.di.DependencyContainer
import com.cyvazo.sdk.smartlook.util.IdGenerator
import org.json.JSONException
import org.json.JSONObject

/**
 * Analytics event with its timestamps, custom properties and internal properties.
 */
open class Event(
    private val name: String,
    properties: JSONObject?
) {
    /**
     * These initializers sit above the init block, so they run before it; moved below it,
     * createdAt and time would be reset to 0 after setupTimestamps.
     */
    var type: String = "custom"
    val sourceType: String = MOBILE_SOURCE_TYPE
    var id: String = IdGenerator.generateId()

    @SerializedName("pageUrl")
    var screenName: String? = null
    var elements: ArrayList<String> = ArrayList()
    var value: String? = null

    @SerializedName("props")
    var properties: Map<String, Any>? = null

    @SerializedName("internalProps")
    var internalProperties: Map<String, Any>? = null

    var createdAt: Long = 0L
    var time: Long = 0L
    var duration: Long = UNSET_DURATION

    /**
     * This runs after init, so createdAt is already set; createdAt 10500 and eventCounterStart
     * 10000 give a duration of 500.
     */
    constructor(name: String, properties: JSONObject?, eventCounterStart: Long) : this(name, properties) {
        duration = createdAt - eventCounterStart
    }

    init {
        setupTimestamps()
        parseOutProperties(properties)
        createInternalProperties()
    }

    private fun setupTimestamps() {
        createdAt = System.currentTimeMillis()
        val analyticsStartTimestamp = DependencyContainer.sessionHandler().getAnalyticsStartTimestamp()
        // A start of 1000 and a current time of 4000 give 3000; a start of 0 leaves time at 0.
        time = if (analyticsStartTimestamp != 0L) {
            System.currentTimeMillis() - analyticsStartTimestamp
        } else {
            analyticsStartTimestamp
        }
    }

    private fun parseOutProperties(nullableProperties: JSONObject?) {
        // Null input leaves properties null rather than an empty map, and values keep their
        // org.json types.
        nullableProperties?.let {
            properties = HashMap<String, Any>().apply {
                it.keys().forEach { key ->
                    try {
                        put(key, it.get(key))
                    } catch (ignore: JSONException) {
                    }
                }
            }
        }
    }

    fun isCustomEvent(): Boolean = type == "custom"

    override fun toString(): String {
        return "Event{" +
            "createdAt=" + createdAt +
            ", time=" + time +
            ", name='" + name + '\'' +
            ", properties=" + properties +
            ", internalProps=" + internalProperties +
            ", type='" + type + '\'' +
            ", duration=" + duration +
            '}'
    }

    private fun createInternalProperties() {
        val session = DependencyContainer.sessionHandler().getMemoryCachedSession("")
        internalProperties = HashMap<String, Any>().apply {
            put("isBackground", session.isBackground())
        }
    }

    companion object {
        const val MOBILE_SOURCE_TYPE = "mobile"
        const val UNSET_DURATION = -1L
    }
}
