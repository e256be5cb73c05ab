package com.meltarix.portal.util

import javax.inject.Inject

/**
 * Wall-clock time; a class so tests can replace it.
 */
open class TimeProvider @Inject constructor() {
    open fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
