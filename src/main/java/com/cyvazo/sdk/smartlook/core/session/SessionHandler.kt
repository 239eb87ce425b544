package com.cyvazo.sdk.smartlook.core.session

/**
 * Knows when analytics started and keeps the sessions in memory, by id.
 */
class SessionHandler {

    /**
     * Wall-clock time (ms since epoch) at which this handler, and so analytics, was created.
     */
    private val analyticsStartTimestamp: Long = System.currentTimeMillis()

    private val memoryCachedSessions: HashMap<String, Session> = HashMap()

    fun getAnalyticsStartTimestamp(): Long = analyticsStartTimestamp

    /**
     * The session cached under [id]. The first request for an id creates it.
     */
    fun getMemoryCachedSession(id: String): Session {
        return memoryCachedSessions.getOrPut(id) { Session() }
    }
}
