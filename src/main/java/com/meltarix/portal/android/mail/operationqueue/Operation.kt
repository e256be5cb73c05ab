package com.meltarix.portal.android.mail.operationqueue

import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity

/** A queued mail operation of a type with its data; id is the row id once stored. */
open class Operation<T>(val type: OperationType, val data: T) {
    var id: Long = 0L
}

enum class OperationType { MOVE, DELETE, SET_READ_STATE, SET_STARRED_STATE, MARK_AS_SPAM }

/** Builds the operation that a stored entity describes, with its data. */
interface OperationFactory {
    fun recreateOperation(entity: OperationStoreEntity): Operation<*>
}
