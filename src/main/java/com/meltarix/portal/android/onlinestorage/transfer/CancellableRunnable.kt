package com.meltarix.portal.android.onlinestorage.transfer

/** A task that stops its work once cancelled. */
abstract class CancellableRunnable : Runnable {
    @Volatile
    var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
    }
}
