package com.meltarix.portal.ui.permissionPlayOut

import android.content.Context
import android.content.pm.PackageInfo
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.inapppurchase.billing.BillingStandIn
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.push.PlayStoreAvailabilityHelper
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionPlayOutTest {
    @After fun tearDown() = BillingStandIn.reset()

    @Test
    fun bridgeMethodsReachTheListenerAndSettingsAreJson() {
        val calls = mutableListOf<String>()
        val bridge = PermissionPlayOutWebInterface(PPPSettings("webde", "de", "1.0", null), object : PermissionPlayOutWebInterface.PermissionPlayOutWebInterfaceListener {
            override fun showWebView() { calls += "show" }
            override fun showWebView(layerTrackingData: String) { calls += "show:$layerTrackingData" }
            override fun closeWebView() { calls += "close" }
            override fun closeWebView(layerTrackingData: String) { calls += "close:$layerTrackingData" }
            override fun permissionClientReady() { calls += "ready" }
        })
        bridge.showWebView(); bridge.showWebView("s"); bridge.closeWebView(); bridge.closeWebView("c"); bridge.permissionClientReady()
        assertEquals(listOf("show", "show:s", "close", "close:c", "ready"), calls)
        val json = ObjectMapper().readTree(bridge.getSettings())
        assertEquals("webde", json["brand"].asText())
        assertEquals("de", json["language"].asText())
        assertEquals("1.0", json["appVersion"].asText())
        assertEquals(true, json["trackFreeAvailable"].isNull)
    }

    @Test
    fun trackFreeAvailabilityIsNullWithoutPlayStoreElseToggleAndSku() {
        val account = addAccount(6)
        val helper = PermissionPlayoutTrackFreeHelper(IapWrapper(), PlayStoreAvailabilityHelper(app()), FeatureManager(app()))
        assertNull(helper.isTrackFreeUpsellAvailable(account))

        shadowOf(app().packageManager).installPackage(PackageInfo().apply { packageName = PlayStoreAvailabilityHelper.PLAY_STORE_PACKAGE })
        app().getSharedPreferences("iap_config", Context.MODE_PRIVATE).edit().putString("mail_track_free", "sku.free").commit()
        assertEquals(false, helper.isTrackFreeUpsellAvailable(account)) // the store answers unpaid: not offered
        BillingStandIn.setProductOffered("sku.free", true)
        assertEquals(true, helper.isTrackFreeUpsellAvailable(account))
        app().getSharedPreferences("feature_toggles", Context.MODE_PRIVATE).edit().putBoolean("6.IAP_UPSELLING", false).commit()
        assertEquals(false, helper.isTrackFreeUpsellAvailable(account))
        assertEquals(false, helper.isTrackFreeUpsellAvailable(addAccount(7, gmxCom = true))) // .com sells its own SKU
    }
}
