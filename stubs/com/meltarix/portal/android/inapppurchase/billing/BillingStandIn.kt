// Stands in for the app store's billing service (Google Play Billing), which cannot be had here.
// It answers "unpaid": no product is bought and the store offers none for sale, until a test's own
// call (setProductOffered / setPurchased) says otherwise.
package com.meltarix.portal.android.inapppurchase.billing

import java.util.concurrent.ConcurrentHashMap

object BillingStandIn {
    private val offered = ConcurrentHashMap.newKeySet<String>()
    private val purchased = ConcurrentHashMap.newKeySet<String>()

    fun isPurchased(sku: String): Boolean = sku in purchased

    /** The store sells the product and it is not bought yet. */
    fun canPurchase(sku: String): Boolean = sku in offered && sku !in purchased

    /** The store's purchase flow: it completes only for a product the store sells. */
    fun purchase(sku: String): Boolean = canPurchase(sku) && purchased.add(sku)

    fun setProductOffered(sku: String, isOffered: Boolean) {
        if (isOffered) offered.add(sku) else offered.remove(sku)
    }

    fun setPurchased(sku: String, isPurchased: Boolean) {
        if (isPurchased) purchased.add(sku) else purchased.remove(sku)
    }

    fun reset() {
        offered.clear()
        purchased.clear()
    }
}
