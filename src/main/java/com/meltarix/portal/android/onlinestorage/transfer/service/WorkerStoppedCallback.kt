package com.meltarix.portal.android.onlinestorage.transfer.service

/** Lets a transfer loop ask whether its worker was stopped. */
interface WorkerStoppedCallback {
    fun isStopped(): Boolean
}
