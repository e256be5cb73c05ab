/*
 * Builds the IAP configuration handed to the host; its single entry is the IAP identifier of the
 * drawer-banner upselling entry point.
 */
package com.meltarix.portal.android.onlinestorage.inapppurchase

import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingEntryPoint
import javax.inject.Inject

/** The module's IAP entry points, for the host. */
class CloudIapConfigProvider @Inject constructor() {
    fun generateIapConfig(): IAPConfig = IAPConfig(listOf(UpsellingEntryPoint.DrawerBanner().iapIdentifier))
}
