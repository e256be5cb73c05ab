package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity

/**
 * accountUid is the only primary key, so each account holds at most one row, and a missing ad
 * unit is stored as an empty string rather than null.
 */
@Entity(
    tableName = "accountPreBiddingAdUnits",
    primaryKeys = ["accountUid"]
)
data class AccountPreBiddingAdUnitEntity(
    val accountUid: String,
    val preBiddingAdUnit: String = ""
)
