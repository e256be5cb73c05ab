package com.meltarix.portal.android.mail.operationqueue.persistence

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import com.meltarix.portal.android.mail.operationqueue.OperationType

/** A stored operation: its type and its data as JSON. Id 0 lets the database assign one. */
@Entity(tableName = "operation_store")
data class OperationStoreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val type: OperationType,
    val data: String,
)

@Dao
interface OperationStoreDao {
    @Insert
    fun insertCommand(entity: OperationStoreEntity): Long

    @Delete
    fun deleteCommand(entity: OperationStoreEntity)

    @Query("SELECT * FROM operation_store ORDER BY id")
    fun getAllCommands(): List<OperationStoreEntity>
}
