/*
 * Keeps Criteo native ads behind the feature flag and the ad-free check, and creates the SDK only
 * on first use. getBid turns the SDK's callback into a suspending call with a time limit.
 */
package com.meltarix.portal.mail.maillist.ads

import android.content.Context
import com.criteo.publisher.Bid
import com.criteo.publisher.BidResponseListener
import com.criteo.publisher.Criteo
import com.criteo.publisher.advancednative.CriteoNativeLoader
import com.criteo.publisher.model.NativeAdUnit
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Wraps the Criteo SDK.
 */
class CriteoWrapper(
    appContext: Context,
    private val moduleAdapter: MailListModuleAdapter
) {
    companion object {
        /**
         * Five seconds.
         */
        const val LOAD_BID_TIMEOUT_IN_MILLIS = 5 * 1000L
    }

    /**
     * Ads run only when the Criteo feature is on and the customer is not ad-free; setImageLoader
     * and getBid both check this first.
     */
    private fun areAdsEnabled(): Boolean {
        val enabled = moduleAdapter.isCriteoAdFeatureEnabled &&
            !moduleAdapter.isAdFreeCustomer
        if (!enabled) {
            Timber.d("Ads are disabled")
        }
        return enabled
    }

    /**
     * In this class it is only reached after areAdsEnabled has returned true.
     */
    internal val criteoInstance: Criteo by lazy { createCriteo(appContext, this) }

    fun setImageLoader(criteoImageLoader: CriteoImageLoader) {
        if (areAdsEnabled()) {
            // makes sure the Criteo SDK is initialized before the loader is set
            criteoInstance
            CriteoNativeLoader.setImageLoader(criteoImageLoader)
        }
    }

    /** Load Criteo bid.
     *
     * Returns null when ads are disabled or no bid arrived before the timeout.
     */
    suspend fun getBid(adUnitId: String): Bid? {
        if (!areAdsEnabled()) {
            return null
        }
        // The listener resumes with whatever bid arrives, which may be null; after five seconds
        // without a response null is returned instead.
        return callWithTimeout(LOAD_BID_TIMEOUT_IN_MILLIS) { continuation ->
            criteoInstance.loadBid(
                NativeAdUnit(adUnitId),
                object : BidResponseListener {
                    override fun onResponse(bid: Bid?) {
                        continuation.resume(bid)
                    }
                }
            )
        }
    }

    /**
     * Cancels the wait on timeout and leaves result null, so a null return can mean a timeout or a
     * null value.
     */
    suspend inline fun <T> callWithTimeout(
        timeOut: Long = LOAD_BID_TIMEOUT_IN_MILLIS,
        crossinline block: (CancellableContinuation<T>) -> Unit
    ): T? {
        var result: T? = null
        withTimeoutOrNull(timeOut) {
            result = suspendCancellableCoroutine(block = block)
        }

        return result
    }
}
