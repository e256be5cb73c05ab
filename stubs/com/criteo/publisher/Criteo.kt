// Stands in for the Criteo SDK's Criteo entry point (the SDK is not served). Instead of asking
// Criteo's bidding servers it answers from the prices set per ad unit in `prices` (none: no bid);
// ad units in `unansweredAdUnits` get no answer at all, as when the bidding server does not reply.
package com.criteo.publisher

import android.content.Context
import com.criteo.publisher.model.AdUnit
import java.util.concurrent.ConcurrentHashMap

class Criteo(val context: Context, val publisherId: String) {

    fun loadBid(adUnit: AdUnit, listener: BidResponseListener) {
        if (adUnit.adUnitId !in unansweredAdUnits) {
            listener.onResponse(prices[adUnit.adUnitId]?.let { Bid(it) })
        }
    }

    companion object {
        @JvmField
        val prices: MutableMap<String, Double> = ConcurrentHashMap()

        @JvmField
        val unansweredAdUnits: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }
}
