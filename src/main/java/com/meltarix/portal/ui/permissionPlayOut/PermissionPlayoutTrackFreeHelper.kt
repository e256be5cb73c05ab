package com.meltarix.portal.ui.permissionPlayOut

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.push.PlayStoreAvailabilityHelper

class PermissionPlayoutTrackFreeHelper(
    private val iapWrapper: IapWrapper,
    private val playStoreAvailabilityHelper: PlayStoreAvailabilityHelper,
    private val featureManager: FeatureManager
) {

    /**
     * Always uses the generic MAIL_TRACK_FREE entry point, not the per-account one from
     * isTrackFreeUpsellAvailable.
     */
    fun getMobilePurchaseUrl(): String {
        val entryPoint = EntryPoint.MAIL_TRACK_FREE
        return "https://intercept.invalid/$entryPoint"
    }

    fun isTrackFreeUpsellAvailable(account: Account): Boolean? {

        /*
         The tri-state variable indicates whether TrackFree can be purchased
           true: Google Play is available and we have sku from Play so we can purchase
         false: Google Play is available and we do not have sku, so we cannot purchase
          null: Google Play is not present, we can not purchase at all
         */

        if (!playStoreAvailabilityHelper.isGooglePlayServiceAvailable()) {
            // Checked first so that no feature lookup or blocking billing query runs when Google
            // Play is missing.
            return null
        }

        val isActivatedForAccount = featureManager.isFeatureActivatedForAccount(account.id, FeatureEnum.IAP_UPSELLING)

        val entryPointForAccount = EntryPoint.getEntryPointForAccount(account.isGMXCom, EntryPoint.MAIL_TRACK_FREE)
        // Blocks the caller until the lookup finishes. It runs even when the feature is off.
        val isTrackFreeSkuAvailable = iapWrapper.isEntryPointAvailableBlocking(entryPointForAccount)
        // False if either the feature or the SKU is missing.
        return isActivatedForAccount && isTrackFreeSkuAvailable
    }
}
