package com.meltarix.portal.android.mail.tracking.brain

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A tracking pixel event waiting to be sent in a batch; id null lets the database assign it. */
@Entity(tableName = "brain_tracking_events")
data class BrainTrackingEvent(
    @PrimaryKey(autoGenerate = true) val id: Long?,
    val timeStamp: Long,
    val brainPixelSection: String,
    val accountId: Long,
    val labels: List<String>,
)
