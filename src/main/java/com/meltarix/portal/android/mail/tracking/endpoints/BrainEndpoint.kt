/*
 * Records tracking events in a local table and sends them in batches as pixel URLs through the
 * pixel queue. Each submitted pixel is inserted on a background coroutine, and in the same
 * mutex-held step the endpoint decides whether to flush: a test-group change flushes that
 * account's events, while an app-version change or more than 1000 stored section characters for
 * the account flushes every account. forceSend flushes everything on demand, or triggers the pixel
 * queue when nothing is stored. Reads and deletes happen under the mutex; URL building and
 * enqueueing run after it is released.
 */
package com.meltarix.portal.android.mail.tracking.endpoints

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackingModuleAdapter
import com.meltarix.portal.android.mail.tracking.brain.BrainBatchTrackingUrlCreator
import com.meltarix.portal.android.mail.tracking.brain.BrainTrackingEvent
import com.meltarix.portal.android.mail.tracking.brain.BrainTrackingEventDao
import com.meltarix.portal.android.mail.tracking.data.BatchHeaderOverride
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.tracking.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.android.mail.tracking.operationqueue.PixelOperationEnqueuer
import com.meltarix.portal.coroutine.CustomScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class BrainEndpoint(
    private val moduleAdapter: TrackingModuleAdapter,
    private val userAgentIdProvider: UserAgentIdProvider,
    private val brainTrackingEventDao: BrainTrackingEventDao,
    private val timeProvider: TimeProvider,
    private val thiloBatchBaseUrl: String,
    private val agofId: String,
    private val pixelEnqueuer: PixelOperationEnqueuer,
    private val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : TrackerEndpoint {
    /**
     * Guards each insert-and-pop sequence so two launches cannot read the same rows before either
     * deletes them, nor insert between another's read and delete.
     */
    private val mutex = Mutex()
    private val scope = CustomScope()

    override fun submitPixel(
        context: Context,
        trackingAccountInfo: TrackingAccountInfo?,
        section: HostTrackerSection,
        labels: String?,
    ) {
        // Returns right away; the database work runs later on the background coroutine, and
        // context is not used.
        saveEventToDatabase(trackingAccountInfo, section, labels)
    }

    private fun saveEventToDatabase(
        trackingAccountInfo: TrackingAccountInfo?,
        hostTrackerSection: HostTrackerSection,
        labels: String?,
    ) {
        Timber.v("saveEventToDatabase %s - %s - %s", hostTrackerSection, labels, trackingAccountInfo)

        // Null labels pass; a comma anywhere throws IllegalArgumentException on the caller's
        // thread, before anything is stored.
        require(labels?.contains(",")?.not() ?: true) {
            "Labels are not allowed to contain ','"
        }

        // Strip the "?" and split the labels on "&"
        val newLabelsString = labels?.replace("?", "")

        // For example "?a=1&b=2" becomes ["a=1", "b=2"]; null labels give an empty list.
        val newLabelsSplit = newLabelsString?.split("&") ?: emptyList()

        val newSection: String = hostTrackerSection.getBrainPixelSection()

        // Events without account info are stored and batched under id -1.
        val accountId = trackingAccountInfo?.id ?: -1L
        val truthyTestGroupChanged = hostTrackerSection.getBrainPixelSection() ==
            TrackerSection.TESTGROUP_CHANGED.getBrainPixelSection()

        val truthyAppVersionChanged = hostTrackerSection.getBrainPixelSection() ==
            TrackerSection.APPVERSION_CHANGED.getBrainPixelSection()

        Timber.v("Event: %s %s (accountId %d)", newSection, newLabelsSplit, accountId)

        // Store the event and collect the events to send under the mutex, send them outside of it
        scope.launch(backgroundDispatcher) {
            val eventsToSend = mutableMapOf<Long, List<BrainTrackingEvent>>()
            mutex.withLock {
                // The timestamp is taken once the lock is held, not when submitPixel was called.
                val timeStamp = timeProvider.currentTimeMillis
                brainTrackingEventDao.insert(
                    BrainTrackingEvent(
                        id = null,
                        timeStamp = timeStamp,
                        brainPixelSection = newSection,
                        accountId = accountId,
                        labels = newLabelsSplit,
                    ),
                )

                // Measured after the insert, so the new event counts; it sums only this account's
                // sections, yet crossing 1000 flushes all accounts.
                val currentLength = brainTrackingEventDao.getCurrentLengthOfSectionsForUser(accountId = accountId)
                // A test-group change takes precedence over the length and app-version checks and
                // flushes only this account, including the change event just stored.
                if (truthyTestGroupChanged) {
                    eventsToSend.putAll(brainTrackingEventDao.popEventsForUser(accountId))
                } else if (currentLength > 1_000 || truthyAppVersionChanged) {
                    eventsToSend.putAll(brainTrackingEventDao.popEventsForAllUsers())
                }
            }

            if (eventsToSend.isNotEmpty()) {

                // Uses the raw labels string from before "?" was stripped; the literal text "null"
                // is treated as no test group.
                val newTestGroup = if (truthyTestGroupChanged && labels != "null") labels else null
                val newAppVersion = if (truthyAppVersionChanged) labels else null

                sendBatch(
                    eventsToSend,
                    BatchHeaderOverride(
                        newTestGroup,
                        newAppVersion,
                    ),
                )
            }
        }
    }

    fun forceSend() {
        Timber.v("Forced to send batched events if any available.")

        scope.launch(backgroundDispatcher) {
            val eventsToSend = mutableMapOf<Long, List<BrainTrackingEvent>>()
            mutex.withLock {
                eventsToSend.putAll(brainTrackingEventDao.popEventsForAllUsers())
            }

            if (eventsToSend.isNotEmpty()) {
                sendBatch(eventsToSend, BatchHeaderOverride())
            } else {
                // With nothing stored, forceSend still triggers the pixel queue instead of sending
                // a batch.
                pixelEnqueuer.triggerPixelQueue()
            }
        }
    }

    private fun sendBatch(
        eventsForUsers: Map<Long, List<BrainTrackingEvent>>,
        batchHeaderOverride: BatchHeaderOverride,
    ) {
        val urlCreator = BrainBatchTrackingUrlCreator(
            thiloBatchBaseUrl,
            agofId,
            moduleAdapter,
            userAgentIdProvider,
        )

        // One URL is built and enqueued per account in the map; an account mapped to an empty list
        // still gets a URL generated.
        for ((accountId, events) in eventsForUsers.entries) {
            val newBatchUrl = urlCreator.generatedBatchUrl(accountId, events, batchHeaderOverride)
            Timber.d("newBatchUrl $newBatchUrl")

            pixelEnqueuer.enqueueBrainPixelBatch(newBatchUrl)
        }
    }
}
