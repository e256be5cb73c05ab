package com.meltarix.portal.android.onlinestorage.transfer.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin

/**
 * A queued upload or download. [remote] is the file id of a download or the target folder of an
 * upload; [uri] is the local file of an upload.
 */
@Entity(tableName = "transfers")
data class TransferItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: Int,
    val accountId: String,
    val remote: String,
    val name: String,
    val uri: String?,
    val size: Long,
    val shareId: String?,
    val sharePin: String?,
    val state: Int = STATE_PENDING,
    val progress: Long = 0
) {
    fun account() = AccountId(accountId)

    fun shareContext() = shareId?.let { ExternalShareContextWithPin(it, sharePin) }

    companion object {
        const val TYPE_UPLOAD = 0
        const val TYPE_DOWNLOAD = 1

        const val STATE_PENDING = 0
        const val STATE_RUNNING = 1
        const val STATE_DONE = 2
        const val STATE_FAILED = 3
        const val STATE_FAILED_QUOTA_EXCEEDED = 4
    }
}
