package com.cyvazo.sdk.smartlook.core.session

/**
 * A session kept in memory by [SessionHandler].
 */
class Session {

    /**
     * Whether the app is in background. Nothing sets it yet, so it stays false.
     */
    private val background: Boolean = false

    fun isBackground(): Boolean = background
}
