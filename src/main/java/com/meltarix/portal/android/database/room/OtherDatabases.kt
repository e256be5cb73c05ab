package com.meltarix.portal.android.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreDao
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderMetaDao
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.TrackAndTraceAccountEntity
import com.meltarix.portal.android.mail.tracking.brain.BrainTrackingEvent
import com.meltarix.portal.android.mail.tracking.brain.BrainTrackingEventDao

@Database(entities = [GenericOrderMetaEntity::class, TrackAndTraceAccountEntity::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class TrackAndTraceDatabase : RoomDatabase() {
    abstract fun genericOrderMetaDao(): GenericOrderMetaDao
}

@Database(entities = [BrainTrackingEvent::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class TrackingEventDatabase : RoomDatabase() {
    abstract fun brainTrackingEventDao(): BrainTrackingEventDao
}

@Database(entities = [OperationStoreEntity::class], version = 1, exportSchema = false)
abstract class OperationStoreDatabase : RoomDatabase() {
    abstract fun operationStoreDao(): OperationStoreDao
}
