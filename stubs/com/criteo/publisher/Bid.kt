// Stands in for the Criteo SDK's Bid (the SDK is not served): a bid with its price.
package com.criteo.publisher

class Bid(val price: Double)
