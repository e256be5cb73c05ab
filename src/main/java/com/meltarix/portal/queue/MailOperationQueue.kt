package com.meltarix.portal.queue

import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStore
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Runs the operations of the user's mail actions against the server, one after another on its own
 * thread. Each is stored first and removed once the server confirmed it; one that failed stays
 * stored and runs again at the next app start ([resume]).
 */
@Singleton
class MailOperationQueue @Inject constructor(private val operationStore: OperationStore) {

    private val executor = Executors.newSingleThreadExecutor()

    /** Stores the operation (call off the main thread), then runs it. */
    fun enqueue(operation: Operation<*>) {
        operationStore.store(operation)
        executor.execute { run(operation) }
    }

    /** Runs the operations still stored. */
    fun resume() {
        executor.execute { operationStore.getOperations().forEach(::run) }
    }

    private fun run(operation: Operation<*>) {
        try {
            operation.execute()
            operationStore.remove(operation)
        } catch (e: Exception) {
            Timber.w(e, "Operation %s %d failed; it stays stored", operation.type, operation.id)
        }
    }
}
