package com.meltarix.portal.mail.maillist.ads

import com.criteo.publisher.Bid
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the Criteo bids won during the inbox-ad download, by ad unit, for showing the ad.
 */
object CriteoInboxAdLoader {
    val adUnitBidMap: MutableMap<String, Bid> = ConcurrentHashMap()
}
