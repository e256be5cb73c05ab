package com.meltarix.portal.android.mail.operationqueue.persistence

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import dagger.Reusable

/**
 * Persist and recreate mail operations and their data, using the passed Dao.
 */
@Reusable // OperationStore is a stateless class
class OperationStore constructor(
    private val operationStoreDao: OperationStoreDao,
    private val operationFactory: OperationFactory,
) {

    private val objectMapper: ObjectMapper = ObjectMapper()
        .registerKotlinModule()
        .also { mapper ->
            // This way, we can remove fields in the data classes we are persisting here, and reading
            // old db entries won't crash.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        }

    /**
     * Returns the same instance it was given, now carrying the id the Dao assigned.
     */
    fun store(operation: Operation<*>): Operation<*> {
        // The entity is built with id 0, and the Dao's returned id is written back into the
        // operation. remove later relies on that id to delete the same row.
        operation.id = operationStoreDao.insertCommand(
            OperationStoreEntity(
                0L,
                operation.type,
                objectMapper.writeValueAsString(operation.data),
            ),
        )

        return operation
    }

    fun remove(operation: Operation<*>) {
        // Only the id and type identify the row here, so the serialized data is left empty.
        operationStoreDao.deleteCommand(
            OperationStoreEntity(
                operation.id,
                operation.type,
                "",
            ),
        )
    }

    /**
     * Reads all the operations entries from the database and it will regenerate the operation entities.
     *
     * @return a list of operation entities
     */
    fun getOperations(): List<Operation<*>> =
        operationStoreDao.getAllCommands().map { operationFactory.recreateOperation(it) }
}
