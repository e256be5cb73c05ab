/*
 * Marks a stored inbox ad as read on the background dispatcher. It saves the row, tells the module
 * adapter and then calls each of the ad's click-tracking URLs.
 */
package com.meltarix.portal.mail.maillist.ads

import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TrackInboxAdRead(
    private val moduleAdapter: MailListModuleAdapter,
    private val inboxAdDao: InboxAdDao,
    private val nmaUid: String,
    private val backgroundDispatcher: CoroutineDispatcher
) {
    suspend fun doWork() {
        withContext(backgroundDispatcher) {
            // An unknown uuid does nothing: nothing is saved or tracked.
            inboxAdDao.getInboxAdByUuid(nmaUid)?.let { inboxAd ->
                inboxAd.read = true
                inboxAdDao.update(inboxAd)
                moduleAdapter.markInboxAdAsRead(nmaUid)
                inboxAd.clickTrackingUrls.forEach { url ->
                    moduleAdapter.trackCustomUrl(url)
                }
            }
        }
    }
}
