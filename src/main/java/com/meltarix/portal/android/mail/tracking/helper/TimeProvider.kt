/*
 * Exposes the current wall-clock milliseconds as an injectable dependency, read anew on each
 * access.
 */
package com.meltarix.portal.android.mail.tracking.helper

import javax.inject.Inject

class TimeProvider @Inject constructor() {
    val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}
