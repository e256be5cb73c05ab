/*
 * Runs tasks one at a time on a single background thread. Each task stays recorded under its tag
 * until it ends, so cancel can flag every unfinished task of that tag.
 */
package com.meltarix.portal.android.onlinestorage.transfer

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Runs tasks one after another in the background; the tasks still open under a tag can be
 * cancelled together.
 */
@Singleton
class CancellableExecutor @Inject constructor() {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val running = ConcurrentHashMap<String, MutableList<CancellableRunnable>>()

    fun execute(tag: String, runnable: CancellableRunnable) {
        // Copy-on-write lists let cancel iterate while the worker thread removes finished tasks.
        val tasks = running.getOrPut(tag) { CopyOnWriteArrayList() }
        tasks.add(runnable)
        executor.execute {
            try {
                runnable.run()
            } finally {
                tasks.remove(runnable)
            }
        }
    }

    fun cancel(tag: String) {
        // This only sets the flags. A running task must check isCancelled itself, and a queued
        // task still gets run.
        running[tag]?.forEach { it.cancel() }
    }
}
