package com.cyvazo.sdk.smartlook.util

import java.util.UUID

object IdGenerator {

    /**
     * A new random id, e.g. "3f2b6c1e-0a4d-4c5e-9b7a-2d8e1f6a0c3b".
     */
    fun generateId(): String = UUID.randomUUID().toString()
}
