/*
 * Chooses which mails of a folder list show a trusted image: ids the repository reports, newer
 * than a day-count threshold, spaced a minimum number of rows apart. onMailListCollect
 * recalculates fully when the folder changes or the last full pass is over 24 hours old. Otherwise
 * it rechecks only the list from the last visible mail on. The chosen ids sit in a set read
 * through getVisible.
 */
package com.meltarix.portal.ui.maillist.view

import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.util.MailListTimeProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

class TrustedImageVisibilityDefiner(
    private val moduleAdapter: MailListModuleAdapter,
    private val timeProvider: MailListTimeProvider,
    private val mailListRepo: MailListRepository
) {

    /**
     * Fetched by blocking on the adapter. maxAgeInDays is already read during construction,
     * through showImageThresholdTimestamp.
     */
    private val minDistance by lazy {
        runBlocking {
            moduleAdapter.getTrustedImageMailListMinDistanceBetweenMails()
        }
    }

    private val maxAgeInDays by lazy {
        runBlocking {
            moduleAdapter.getTrustedImageMailListMaxAgeInDays()
        }
    }

    private val visibleTrustedImageMailIds: MutableSet<Long> = mutableSetOf()
    private var lastFolderId: Long = -1L
    /**
     * Long.MAX_VALUE makes now minus it negative, so the cache never counts as expired before the
     * first full pass.
     */
    private var lastFullRecalculationTimestamp = Long.MAX_VALUE
    private var allMailsInAgeRangeHandled = false
    private var showImageThresholdTimestamp = calculateShowImageThresholdTimestamp(maxAgeInDays)

    fun getVisible(id: Long) = visibleTrustedImageMailIds.contains(id)

    suspend fun onMailListCollect(mailList: List<MailListEntity>, folderId: Long, folderName: String?) {
        if (folderName == null || moduleAdapter.shouldShowTrustedImageInFolder(folderName).not()) {
            // Recorded even when skipped, so coming back to a shown folder triggers a full
            // recalculation.
            lastFolderId = folderId
            return
        }

        // Refreshed on each call, so mails can age out between collects.
        showImageThresholdTimestamp = calculateShowImageThresholdTimestamp(maxAgeInDays)
        if (folderId != lastFolderId || isCacheExpired(lastFullRecalculationTimestamp)) {
            onNewFolderEntered(mailList, folderId)
        } else {
            onFolderUpdate(mailList)
        }
    }

    private fun onFolderUpdate(mailList: List<MailListEntity>) {
        // After the list has reached past the age threshold, updates add nothing until the next
        // full pass.
        if (allMailsInAgeRangeHandled) return

        // only the mails from the last one already shown with trusted images onwards need to be checked again
        val newItems = if (visibleTrustedImageMailIds.isNotEmpty()) {
            // The last visible mail is kept as index 0 of the part, so later picks are spaced from
            // it; a match at row 6 of 10 keeps rows 6 to 9.
            mailList.takeStartingFromLast { mail -> visibleTrustedImageMailIds.contains(mail.id) }
        } else {
            mailList
        }

        visibleTrustedImageMailIds.addAll(getVisibleImageMailIds(newItems))
        allMailsInAgeRangeHandled = processedPastImageShowingThreshold(mailList)
    }

    fun getVisibleImageMailIds(mailListPart: List<MailListEntity>): List<Long> {
        // takeWhile stops at the first trusted mail at or before the threshold, ignoring any later
        // entry even if it is newer.
        val indexedUnexpiredTrustedImageMails = mailListPart
            .getIndexedTrustedImageMails(mailListRepo.getAllMailIdsWithTrustedImages())
            .takeWhile { it.value.internalDate > showImageThresholdTimestamp }
            .toList()
        // filterDistancedIndices always keeps the first index; e.g. indices 0, 2, 5, 6, 9 with
        // distance 3 give 0, 5 and 9, and no indices give an empty set.
        return indexedUnexpiredTrustedImageMails
            .map { it.index }
            .asSequence()
            .filterDistancedIndices(minDistance)
            .let { distancedItemsIndices ->
                indexedUnexpiredTrustedImageMails
                    .filter { distancedItemsIndices.contains(it.index) }
                    .map { it.value.id }
            }
    }

    /**
     * An empty list or one without email-type entries gives false.
     */
    private fun processedPastImageShowingThreshold(mailList: List<MailListEntity>) =
        mailList.lastOrNull { MessageType.isEmail(it.mailType) }
            ?.let { it.internalDate <= showImageThresholdTimestamp } ?: false

    private fun <T> List<T>.takeStartingFromLast(predicate: (T) -> Boolean): List<T> {
        return indexOfLast(predicate)
            .takeIf { it != -1 }
            ?.let { firstRetainedIndex -> drop(firstRetainedIndex) }
            ?: this
    }

    private fun onNewFolderEntered(mailList: List<MailListEntity>, folderId: Long) {
        visibleTrustedImageMailIds.clear()
        visibleTrustedImageMailIds.addAll(getVisibleImageMailIds(mailList))
        lastFullRecalculationTimestamp = timeProvider.getCurrentTimeMillis()
        allMailsInAgeRangeHandled = processedPastImageShowingThreshold(mailList)
        lastFolderId = folderId
    }

    private fun isCacheExpired(folderEntryTimestamp: Long) =
        timeProvider.getCurrentTimeMillis() - folderEntryTimestamp > TimeUnit.HOURS.toMillis(CACHE_EXPIRATION_DURATION_HOURS)

    /**
     * With maxAgeInDays 7 this is now minus 604,800,000 ms.
     */
    private fun calculateShowImageThresholdTimestamp(numberOfDays: Int) =
        timeProvider.getCurrentTimeMillis() - TimeUnit.DAYS.toMillis(numberOfDays.toLong())

    /**
     * Indices are positions in the whole part, so distance counts rows, not just trusted mails.
     */
    private fun List<MailListEntity>.getIndexedTrustedImageMails(trustedImageMailIds: List<Long>) =
        asSequence()
            .withIndex()
            .filter { trustedImageMailIds.contains(it.value.id) }

    // keeps an index only if it is at least the given distance away from the last kept one
    fun Sequence<Int>.filterDistancedIndices(distance: Int): Set<Int> =
        runningReduce { lastKept, next -> if (next - lastKept >= distance) next else lastKept }
            .toSet()

    companion object {
        const val CACHE_EXPIRATION_DURATION_HOURS = 24L
    }
}
