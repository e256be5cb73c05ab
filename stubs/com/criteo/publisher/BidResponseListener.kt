// Stands in for the Criteo SDK's BidResponseListener (the SDK is not served).
package com.criteo.publisher

interface BidResponseListener {
    fun onResponse(bid: Bid?)
}
