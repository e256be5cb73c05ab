/*
 * Builds MailEntity fixtures with fixed or random defaults so callers override only the fields
 * they care about. adEntity supplies ad defaults and passes everything on to mailEntity, which
 * fills the remaining columns with constants and random text from randomString. Default arguments
 * are evaluated on each call, so every call gets a fresh timestamp and fresh random strings.
 */
package com.meltarix.portal.android.database.utils

import com.meltarix.portal.android.database.room.entities.MailEntity
import java.util.Date
import kotlin.random.Random

object Generator {
    /**
     * For each of the length positions, the full alphabet of letters, digits and the listed
     * symbols is rebuilt and one character is picked at random. The prefix is kept as is, so
     * randomString("mail db subject") gives 15 + 100 = 115 characters.
     */
    private fun randomString(prefix: String = "", length: Int = 100) =
        prefix + (1..length)
            .map { ('A'..'Z') + ('a'..'z') + ('0'..'9') + "!§$%&/()".toCharArray().asIterable() }
            .map { it.random(Random) }
            .joinToString("")

    /**
     * Differs from mailEntity mainly in its defaults: a non-null accountUid, the "emailAd" mail
     * type, folderId Long.MAX_VALUE, bodyDownloaded 1, and empty from and sender instead of random
     * ones.
     */
    fun adEntity(
        id: Long = 56L,
        remoteMailUid: String = "7b1e4bc5-f980-40ba-9cb1-f2615e4065b8",
        accountId: Long = 1L,
        accountUid: String? = "5a16b43-60f2-48cf-9518-494dce690a3f",
        from: String = "",
        sender: String = "",
        folderId: Long = Long.MAX_VALUE,
        isStarred: Boolean = false,
        isHidden: Int = 0,
        mailType: String = "emailAd",
        date: Long = Date().time,
        internalDate: Long = Date().time,
        bodyDownloaded: Int = 1,
        isSynced: Boolean = true,
        isUnread: Boolean = false,
    ): MailEntity {
        // If accountUid is passed as null, it is replaced here with accountId's text, so
        // mailEntity's own fallback never applies to calls coming from adEntity.
        return mailEntity(
            id,
            remoteMailUid,
            accountId,
            accountUid ?: accountId.toString(), from, sender, folderId, isStarred, isHidden, mailType,
            date,
            internalDate,
            bodyDownloaded,
            isSynced,
            isUnread
        )
    }

    /** Use this helper when you work with random mail data. */
    fun mailEntity(
        id: Long = 42L,
        remoteMailUid: String = "42",
        accountId: Long = 123L,
        accountUid: String? = null,
        from: String = randomString("mail db from"),
        sender: String = randomString("mail db sender"),
        folderId: Long = 1L,
        isStarred: Boolean = false,
        isHidden: Int = 0,
        mailType: String = "email",
        date: Long = Date().time,
        internalDate: Long = Date().time,
        bodyDownloaded: Int = 5,
        isSynced: Boolean = true,
        isUnread: Boolean = false,
    ): MailEntity {
        // With all defaults, accountUid falls back to "123", because a null accountUid is replaced
        // with accountId.toString(). Only the listed parameters reach the entity; every other
        // column is a constant or a new random string.
        return MailEntity(
            id = id,
            remoteUid = remoteMailUid,
            folderId = folderId,
            accountUid = accountUid ?: accountId.toString(),
            accountId = accountId,
            subject = randomString("mail db subject"),
            sender = sender,
            from = from,
            replyTo = null,
            to = "some@recipient.de",
            cc = null,
            bcc = null,
            sentDate = date,
            receivedDate = internalDate,
            flagMask = 3,
            isAnswered = false,
            bodyPath = "some/body/uri",
            messagePreview1 = randomString("preeeeeview"),
            messagePreview2 = randomString("preeeeeview"),
            hasAttachment = true,
            isRead = true,
            isUnread = isUnread,
            isForwarded = false,
            isDraft = false,
            isStarred = isStarred,
            importanceFlag = 0,
            isSynced = isSynced,
            isCorrectlyParsed = true,
            isVisible = isHidden,
            scheduledSendingDate = null,
            sendingError = null,
            isScheduledSendingAutoCancelled = false,
            saaSolution = null,
            textBody = null,
            hasImages = false,
            bodyDownloaded = bodyDownloaded,
            internalFolderId = 2,
            sunsetSender = "",
            folderType = null,
            isIrreversibleDeleted = false,
            isScheduledSending = false,
            isVisibleForPush = false,
            mailType = mailType,
            isArchived = false,
            calendarInvitation = null
        )
    }
}
