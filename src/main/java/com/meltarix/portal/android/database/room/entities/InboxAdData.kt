package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One inbox ad of an account and folder type; a uuid is stored once. */
@Entity(tableName = "inboxAds", indices = [Index(value = ["uuid"], unique = true)])
data class InboxAdData(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uuid: String,
    val accountUid: String,
    val folderType: String = "inbox",
    val indexInMailList: Int = 0,
    val fallback: Boolean = false,
    val parentAdUuid: String? = null,
    val pgaAdAspectRatio: Float = 0f,
    var read: Boolean = false,
    val clickTrackingUrls: List<String> = emptyList(),
)

/** An image URL of the inbox ad with row id adId. */
@Entity(tableName = "inboxAdImages", indices = [Index("adId")])
data class InboxAdImage(@PrimaryKey(autoGenerate = true) val id: Long, val adId: Long, val url: String)

/** Dates of the messages the inbox ads were shown as, by ad uuid. */
@Entity(tableName = "messages")
data class InboxAdMessageEntity(@PrimaryKey val uuid: String, @ColumnInfo(name = "message_date") val messageDate: Long)
