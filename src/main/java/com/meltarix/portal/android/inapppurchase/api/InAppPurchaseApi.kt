package com.meltarix.portal.android.inapppurchase.api

import android.app.Activity
import android.widget.Toast
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.billing.BillingStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry to in-app purchases: an entry point (iapIdentifier) sells the SKU the IAP configuration
 * names; the app store's billing service says whether it is offered and bought.
 */
object InAppPurchaseApi {

    private fun skuFor(iapIdentifier: String): String? =
        InAppPurchaseLibInitializer.getInAppPurchaseComponent().iapConfigRepository().skuFor(iapIdentifier)

    /** True when the entry point's product can be bought now (offered by the store, not bought yet). */
    suspend fun isEntryPointAvailable(iapIdentifier: String): Boolean = withContext(Dispatchers.IO) {
        skuFor(iapIdentifier)?.let { BillingStandIn.canPurchase(it) } ?: false
    }

    fun isPurchased(iapIdentifier: String): Boolean = skuFor(iapIdentifier)?.let { BillingStandIn.isPurchased(it) } ?: false

    /** Runs the store's purchase flow for the entry point's product; true when it was bought. */
    fun launchPurchase(activity: Activity, iapIdentifier: String): Boolean {
        val sku = skuFor(iapIdentifier) ?: return false
        val listener = InAppPurchaseLibInitializer.getInAppPurchaseComponent().trackIapActionListener()
        listener.onIapAction("purchase_started", sku)
        val purchased = BillingStandIn.purchase(sku)
        listener.onIapAction(if (purchased) "purchase_completed" else "purchase_failed", sku)
        Toast.makeText(activity, if (purchased) "Purchase completed" else "Purchase not possible", Toast.LENGTH_SHORT).show()
        return purchased
    }
}
