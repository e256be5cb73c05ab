package com.meltarix.portal.android.inapppurchase.tracking

/**
 * Told of each purchase step, for tracking (action, e.g. "purchase_started", and the SKU).
 */
fun interface TrackIapActionListener {
    fun onIapAction(action: String, label: String?)
}
