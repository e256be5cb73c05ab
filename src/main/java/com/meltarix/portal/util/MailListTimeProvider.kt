package com.meltarix.portal.util

import javax.inject.Inject

/**
 * Wall-clock time for the mail list; a class so tests can replace it.
 */
open class MailListTimeProvider @Inject constructor() {
    open fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
