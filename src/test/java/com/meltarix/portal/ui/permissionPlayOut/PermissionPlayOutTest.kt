/*
 * Covers the permission play-out layer and its track-free upsell check. Once an account exists,
 * `HostActivity` adds a hidden WebView that loads the play-out base URL, and only for the first
 * host of an app start. A JavaScript bridge supplies settings and shows or hides the layer. The
 * web view's client intercepts the purchase URL and starts a purchase. The second test calls
 * `PermissionPlayoutTrackFreeHelper` directly: it returns null without the Play Store, and
 * otherwise depends on the store offer, the toggle and the account.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.inapppurchase.billing.BillingStandIn
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.push.PlayStoreAvailabilityHelper
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionPlayOutTest {
    /**
     * BillingStandIn is a process-wide object, so offers set by one test would otherwise carry
     * into the next.
     */
    @After fun tearDown() = BillingStandIn.reset()

    @Test
    fun hostStartsTheLayerOnceHiddenWithAccountSettingsShownOnRequestAndPurchaseUrlStartsPurchase() {
        fun webViews(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<WebView>().toList()
        // This first host, built with no account, adds no WebView.
        assertTrue(webViews(Robolectric.buildActivity(HostActivity::class.java).setup().get()).isEmpty()) // no account yet
        addAccount(6)
        // Configures the track-free SKU that the purchase path and the helper look up.
        app().getSharedPreferences("iap_config", Context.MODE_PRIVATE).edit().putString("mail_track_free", "sku.free").commit()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val web = webViews(host).single()
        // The URL loads after setup has returned, so the test waits for it.
        waitFor { shadowOf(web).lastLoadedUrl != null }
        assertEquals(ServerUrls(app()).permissionPlayOutBaseUrl, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, web.visibility)
        // The bridge is found under the name it was registered with on the web view.
        val bridge = shadowOf(web).getJavascriptInterface(PermissionPlayOutWebInterface.NAME) as PermissionPlayOutWebInterface
        val json = ObjectMapper().readTree(bridge.getSettings())
        assertEquals("webde", json["brand"].asText())
        // No Play Store package is installed, so availability is null rather than false.
        assertTrue(json["trackFreeAvailable"].isNull) // no Play Store here
        // Showing and closing go through the bridge and change visibility asynchronously, hence
        // the waits.
        bridge.showWebView("layer")
        waitFor { web.visibility == View.VISIBLE }
        bridge.closeWebView()
        waitFor { web.visibility == View.GONE }

        // An ordinary page URL stays in the web view. Only the intercept URL is consumed, and it
        // starts the purchase.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://localhost:8080/ppp/next"))
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://intercept.invalid/MAIL_TRACK_FREE"))
        // BillingStandIn offers nothing unless told to, so the purchase is refused with this
        // toast.
        assertEquals("Purchase not possible", ShadowToast.getTextOfLatestToast()) // the store answers unpaid
        assertTrue(webViews(Robolectric.buildActivity(HostActivity::class.java).setup().get()).isEmpty()) // once per app start
    }

    @Test
    fun trackFreeAvailabilityIsNullWithoutPlayStoreElseToggleAndSku() {
        val account = addAccount(6)
        val helper = PermissionPlayoutTrackFreeHelper(IapWrapper(), PlayStoreAvailabilityHelper(app()), FeatureManager(app()))
        assertNull(helper.isTrackFreeUpsellAvailable(account))

        // Installing the Play Store package switches the helper from null to a yes or no answer.
        shadowOf(app().packageManager).installPackage(PackageInfo().apply { packageName = PlayStoreAvailabilityHelper.PLAY_STORE_PACKAGE })
        app().getSharedPreferences("iap_config", Context.MODE_PRIVATE).edit().putString("mail_track_free", "sku.free").commit()
        assertEquals(false, helper.isTrackFreeUpsellAvailable(account)) // the store answers unpaid: not offered
        BillingStandIn.setProductOffered("sku.free", true)
        assertEquals(true, helper.isTrackFreeUpsellAvailable(account))
        // Turning off IAP upselling for account 6 hides the offer even though the store sells the
        // SKU.
        app().getSharedPreferences("feature_toggles", Context.MODE_PRIVATE).edit().putBoolean("6.IAP_UPSELLING", false).commit()
        assertEquals(false, helper.isTrackFreeUpsellAvailable(account))
        // An account with gmxCom set is never offered this SKU, whatever the store offers.
        assertEquals(false, helper.isTrackFreeUpsellAvailable(addAccount(7, gmxCom = true))) // .com sells its own SKU
    }
}
