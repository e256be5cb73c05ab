package com.meltarix.portal.android.mail.trackandtrace.database.entities.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/** The stored meta data of one track-and-trace order. */
@Entity(tableName = "generic_order_meta")
data class GenericOrderMetaEntity(
    @PrimaryKey val id: String,
    val accountUid: String,
    val parcelType: String,
    val markToDeleted: Boolean = false,
)

/** The track-and-trace state of an account; the order list observes its last update. */
@Entity(tableName = "account")
data class TrackAndTraceAccountEntity(@PrimaryKey val uid: String, val genericTrackingMsgLastUpdated: Date? = null)
