package com.meltarix.portal.android.onlinestorage.upselling

import android.app.Activity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Runs the upgrade purchases of the module. The purchase result reaches the fragment set up with
 * [setupIapLauncher] (when it is started); a purchase makes account listeners reload.
 */
class UpsellingPerformer @Inject constructor(private val onlineStorageAccountManager: OnlineStorageAccountManager) {
    private var resultFragmentManager: FragmentManager? = null

    fun setupIapLauncher(fragment: Fragment, fragmentManager: FragmentManager) {
        resultFragmentManager = fragmentManager
        fragmentManager.setFragmentResultListener(PURCHASE_RESULT, fragment) { _, result ->
            if (result.getBoolean(KEY_PURCHASED)) EventBus.getDefault().post(GenericAccountEvent())
        }
    }

    /** The selected account can buy at the entry point: it has an IAP user id and has not bought yet. */
    fun isIapAvailableForCurrentAccount(entryPoint: UpsellingEntryPoint): Boolean =
        onlineStorageAccountManager.getSelectedAccount()?.obfuscatedIapUserId != null &&
            !InAppPurchaseApi.isPurchased(entryPoint.iapIdentifier)

    fun startUpsellFlow(entryPoint: UpsellingEntryPoint, activity: Activity) {
        val purchased = InAppPurchaseApi.launchPurchase(activity, entryPoint.iapIdentifier)
        resultFragmentManager?.setFragmentResult(PURCHASE_RESULT, bundleOf(KEY_PURCHASED to purchased))
    }

    companion object {
        const val PURCHASE_RESULT = "cloud_iap_purchase"
        private const val KEY_PURCHASED = "purchased"
    }
}
