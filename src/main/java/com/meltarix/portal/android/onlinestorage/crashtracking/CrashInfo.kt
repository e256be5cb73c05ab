/*
 * Keeps a bounded history of the most recent breadcrumbs, with every access guarded by a lock on
 * the deque. Handled crashes are logged through Timber together with a snapshot of that history.
 */
package com.meltarix.portal.android.onlinestorage.crashtracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import java.util.ArrayDeque
import timber.log.Timber

/**
 * Crash reporting of the module: keeps the last breadcrumbs and reports handled crashes with them.
 */
object CrashInfo {
    private const val MAX_BREADCRUMBS = 50
    private val breadcrumbs = ArrayDeque<GenericBreadcrumb>()

    @JvmStatic
    fun addBreadcrumb(breadcrumb: GenericBreadcrumb) {
        synchronized(breadcrumbs) {
            // When the deque is full, the oldest entry is dropped, so at most 50 are kept. For
            // example, the 51st add evicts the first.
            if (breadcrumbs.size == MAX_BREADCRUMBS) breadcrumbs.removeFirst()
            breadcrumbs.addLast(breadcrumb)
        }
        // Logging happens after the lock has been released.
        Timber.i("Breadcrumb %s", breadcrumb)
    }

    /**
     * Returns a copy, so callers can iterate over it while others keep adding.
     */
    @JvmStatic
    fun getBreadcrumbs(): List<GenericBreadcrumb> = synchronized(breadcrumbs) { breadcrumbs.toList() }

    @JvmStatic
    fun submitHandledCrash(throwable: Throwable, message: String) {
        Timber.e(throwable, "%s; breadcrumbs: %s", message, getBreadcrumbs())
    }
}
