package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData
import javax.inject.Inject

/**
 * Turns the ad server's inbox ads into stored ads of one account and folder type, keeping the
 * server's order as the position in the mail list; ads without uuid are dropped.
 */
class InboxAdResponseConverter @Inject constructor() {

    class InboxAdDataWithImages(val adData: InboxAdData, val imagesUrls: List<String>)

    fun convertInboxAdResponses(inboxAds: List<SmAdiInboxAd>, accountUuid: String, folderType: String): List<InboxAdDataWithImages> =
        inboxAds.filter { it.uuid.isNotBlank() }.mapIndexed { index, ad ->
            InboxAdDataWithImages(
                InboxAdData(
                    uuid = ad.uuid,
                    accountUid = accountUuid,
                    folderType = folderType,
                    indexInMailList = index,
                    clickTrackingUrls = ad.clickTrackingUrls,
                    fallback = ad.fallback,
                    parentAdUuid = ad.parentAdUuid,
                ),
                ad.imageUrls,
            )
        }
}
