package com.meltarix.portal.android.mail.operationqueue

import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity

/** A queued mail operation of a type with its data; id is the row id once stored. */
abstract class Operation<T>(val type: OperationType, val data: T) {
    var id: Long = 0L

    /** Runs the operation against the server; throws when the server did not confirm it. */
    abstract fun execute()
}

/** The operations the user's actions make. */
enum class OperationType { DELETE, MARK_READ }

/** Builds the operation that a stored entity describes, with its data. */
interface OperationFactory {
    fun recreateOperation(entity: OperationStoreEntity): Operation<*>
}
