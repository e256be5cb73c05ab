/*
 * Checks when CriteoWrapper hands out a bid and installs an image loader. Both are gated on the
 * per-account pre-bidding feature toggle. An ad unit that never answers yields null after the
 * wrapper's timeout, and an ad-free customer gets no bid at all. runTest lets that timeout pass on
 * the virtual clock instead of in real time.
 */
package com.meltarix.portal.mail.maillist.ads

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.criteo.publisher.Criteo
import com.criteo.publisher.advancednative.CriteoNativeLoader
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.testutil.accountInApp
import com.meltarix.portal.testutil.appGraph
import kotlinx.coroutines.test.runTest
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CriteoWrapperTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Criteo.prices and Criteo.unansweredAdUnits are static and filled by the test, so they are
     * emptied after each run.
     */
    @After
    fun tearDown() {
        Criteo.prices.clear()
        Criteo.unansweredAdUnits.clear()
    }

    @Test
    fun criteoBidOnlyWithAdsOnAndNotAdFreeAndAtMostFiveSecondsLater() = runTest {
        accountInApp(3L)
        val wrapper = appGraph<CriteoWrapper>("provideCriteoWrapperProvider")
        Criteo.prices["unit"] = 2.0
        val loader = CriteoImageLoader(OkHttpClient())
        assertNull(wrapper.getBid("unit")) // pre-bidding feature off
        wrapper.setImageLoader(loader)
        assertNotSame(loader, CriteoNativeLoader.currentImageLoader)

        // The toggle key carries the prefix 3, the same number the account was set up with through
        // accountInApp(3L).
        context.getSharedPreferences("feature_toggles", 0).edit().putBoolean("3.CRITEO_INBOX_AD_PRE_BIDDING", true).commit()
        assertEquals(2.0, wrapper.getBid("unit")!!.price, 0.0)
        wrapper.setImageLoader(loader)
        assertSame(loader, CriteoNativeLoader.currentImageLoader)

        Criteo.unansweredAdUnits += "silent"
        assertNull(wrapper.getBid("silent"))
        // The scheduler's virtual time has advanced by exactly LOAD_BID_TIMEOUT_IN_MILLIS by the
        // time the null comes back.
        assertEquals(CriteoWrapper.LOAD_BID_TIMEOUT_IN_MILLIS, testScheduler.currentTime)

        ComponentProvider.getApplicationComponent().getPayMailManager().setAdFreeCustomer(true)
        assertNull(wrapper.getBid("unit"))
    }
}
