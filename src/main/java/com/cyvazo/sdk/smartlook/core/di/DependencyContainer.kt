package com.cyvazo.sdk.smartlook.core.di

import com.cyvazo.sdk.smartlook.core.session.SessionHandler

/**
 * Holds the single instances the library parts share.
 */
object DependencyContainer {

    /**
     * Created once, on the first use of the container, so every event reads the same analytics
     * start timestamp.
     */
    private val sessionHandlerInstance: SessionHandler = SessionHandler()

    fun sessionHandler(): SessionHandler = sessionHandlerInstance
}
