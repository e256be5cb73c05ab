/*
 * Checks the HTTP headers NewsHeaderProvider builds from DeviceInfoCreator for the news web view.
 * The first test sets two accounts, a selected account, an ad-free customer, a push token, an
 * advertising id and an app version. It then checks all five headers and every key of the JSON in
 * X-UI-DEV. The second test shows the optional parts dropping out: with no token and no accounts
 * the push and client headers are gone, and limited ad tracking removes device-idfa. A selected
 * uuid that matches no account falls back to the first account.
 */
package com.meltarix.portal.news.webview

import android.os.Build
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Account
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.news.DeviceInfoCreator
import com.meltarix.portal.news.preferences.NewsAccountFilter
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import com.meltarix.portal.notifications.NotificationSetting
import com.meltarix.portal.push.FirebasePushPreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsHeaderProviderTest {
    private val app = ApplicationProvider.getApplicationContext<MailApplication>()
    private val component = ComponentProvider.getApplicationComponent()

    /** The headers as NewsFragment builds them for its web view. */
    private fun headers() = NewsHeaderProvider(NewsAccountFilter(component.getPreferences()))
        .provideAdditionHeaders(DeviceInfoCreator(app, ConnectivityManagerWrapper(app)))

    /**
     * The account id is the uuid's length, so "uuid-a" gets 6 and "uuid-bb" gets 7, and the two
     * accounts' ids differ.
     */
    private fun addAccount(uuid: String) = Account(uuid.length.toLong(), uuid, "$uuid@example.org", "brand", "n", null, false,
        NotificationSetting()).also { component.getPreferences().addAccount(it) }

    @Test
    fun headersCarryDeviceInfoPushUrnAndClientId() {
        val a = addAccount("uuid-a")
        val b = addAccount("uuid-bb")
        // Selects the second account, so X-UI-CLIENTID must be its uuid, not the first account's.
        NewsPreferenceManager().selectedAccountUuid = "uuid-bb"
        component.getPayMailManager().setAdFreeCustomer(true)
        FirebasePushPreferences().setPushToken("tok")
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-1")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "8.0.1" // an updated build

        val headers = headers()
        // The client header is a fixed prefix joined to the version name set above.
        assertEquals("AndroidMailer/8.0.1", headers["X-UI-NEWSCLIENT"])
        assertEquals(setOf("X-UI-NEWSCLIENT", "X-UI-DEV", "X-UI-APPINSTALLID", "X-UI-PUSH-URN", "X-UI-CLIENTID"), headers.keys)
        assertEquals("urn:fcm:tok", headers["X-UI-PUSH-URN"])
        assertEquals("uuid-bb", headers["X-UI-CLIENTID"])
        // X-UI-APPINSTALLID equals the applicationId in the news preferences, and a second
        // headers() call gives the same value, so the id is kept, not made per call.
        assertEquals(NewsPreferenceManager().applicationId, headers["X-UI-APPINSTALLID"])
        assertEquals(headers["X-UI-APPINSTALLID"], headers()["X-UI-APPINSTALLID"])

        val dev = JSONObject(headers["X-UI-DEV"]!!)
        assertEquals(setOf("apilevel", "appvers", "net", "screensizewidth", "screensizeheight", "d", "hw", "orientation",
            "userlevel", "hids", "device-idfa"), dev.keys().asSequence().toSet())
        assertEquals(Build.VERSION.SDK_INT, dev.getInt("apilevel"))
        assertEquals("8.0.1", dev.getString("appvers"))
        assertEquals(app.resources.displayMetrics.widthPixels.toString(), dev.get("screensizewidth"))
        assertEquals("android", dev.getString("d"))
        // An ad-free customer gives "pay"; the second test shows "free" otherwise.
        assertEquals("pay", dev.getString("userlevel"))
        val hids = dev.getJSONArray("hids")
        // hids lists the hashed ids of all accounts in the order they were added, not only the
        // selected one.
        assertEquals(listOf(a.hashedAccountId, b.hashedAccountId), List(hids.length()) { hids.getString(it) })
        assertEquals("ad-1", dev.getString("device-idfa"))
    }

    @Test
    fun optionalHeadersAndKeysOnlyWithTheirValues() {
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-1")
        // With limit_ad_tracking at 1, the advertising id is left out even though one is stored.
        Settings.Secure.putInt(app.contentResolver, "limit_ad_tracking", 1)
        val headers = headers()
        assertEquals(setOf("X-UI-NEWSCLIENT", "X-UI-DEV", "X-UI-APPINSTALLID"), headers.keys)
        val dev = JSONObject(headers["X-UI-DEV"]!!)
        assertEquals("free", dev.getString("userlevel"))
        assertEquals(0, dev.getJSONArray("hids").length())
        assertFalse(dev.has("device-idfa"))

        // an empty token is no token; an unknown selected account falls back to the first one
        FirebasePushPreferences().setPushToken("")
        NewsPreferenceManager().selectedAccountUuid = "gone"
        // The accounts are added after the unknown uuid is selected, and the fallback picks
        // "uuid-a", the first one added.
        addAccount("uuid-a")
        addAccount("uuid-bb")
        val next = headers()
        assertFalse(next.containsKey("X-UI-PUSH-URN"))
        assertEquals("uuid-a", next["X-UI-CLIENTID"])
    }
}
