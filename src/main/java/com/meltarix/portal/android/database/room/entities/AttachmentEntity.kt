package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "attachments", indices = [Index("m_id")])
data class AttachmentEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long,
    @ColumnInfo(name = "m_id") val mailId: Long,
    val contentType: String,
    val name: String?,
    val size: Long,
    @ColumnInfo(name = "downloadStatus") val status: Int,
    val contentDisposition: String?,
    val localPathUri: String?,
    val attachmentTempUri: String?,
    val attachmentStoreData: String?,
    val uri: String,
    val attachmentId: Int,
    @ColumnInfo(name = "restAttachmentId") val contentId: String?,
    /** 0 for inline attachments, 1 for the ones listed with the mail. */
    val isVisibleInList: Boolean,
    /** Sort key: the attachments keep the order of their ids within the mail. */
    @ColumnInfo(name = "_globalId") val globalId: Long = attachmentId.toLong(),
)
