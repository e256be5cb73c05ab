package com.meltarix.portal.iap

import android.app.Activity
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * The mail app's access to in-app purchases.
 */
class IapWrapper @Inject constructor() {
    /** Whether the entry point's product can be bought; blocks until the store has answered. */
    fun isEntryPointAvailableBlocking(entryPoint: EntryPoint): Boolean =
        runBlocking { InAppPurchaseApi.isEntryPointAvailable(entryPoint.iapIdentifier) }

    /** Starts the store's purchase of the entry point's product; true when it was bought. */
    fun launchPurchase(activity: Activity, entryPoint: EntryPoint): Boolean =
        InAppPurchaseApi.launchPurchase(activity, entryPoint.iapIdentifier)
}
