package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity

/**
 * accountUUid is the only primary key, so each account holds at most one row, and a missing ad
 * unit is stored as an empty string rather than null.
 */
@Entity(
    tableName = "accountPreBidding",
    primaryKeys = ["accountUUid"]
)
data class AccountPreBiddingAdUnitEntity(
    val accountUUid: String,
    val preBiddingAdUnit: String = ""
)
