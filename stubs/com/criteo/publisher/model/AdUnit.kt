// Stands in for the Criteo SDK's AdUnit and NativeAdUnit (the SDK is not served).
package com.criteo.publisher.model

abstract class AdUnit(val adUnitId: String)

class NativeAdUnit(adUnitId: String) : AdUnit(adUnitId)
