/*
 * Checks the news module that the app creates: its place in the app's module list, the parts it
 * hands out, and its attention message for the news tab. A breaking-news push with a TTL of "60"
 * is stored as a LOW, NEWS_TAB message that expires 60 s later. Reporting it displayed logs an
 * event and clears it, and a push with breaking news off stores nothing. A debug badge flag in
 * shared preferences makes the module return a fresh message instead of the stored one. A Timber
 * tree planted before each test and uprooted after collects the logged messages.
 */
package com.meltarix.portal.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.news.preferences.NewsPreferenceActivity
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import com.meltarix.portal.news.push.NewsPushHandler
import java.util.Date
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class NewsModuleTest {
    private val app = ApplicationProvider.getApplicationContext<MailApplication>()
    /**
     * A getter, so each use reads the module from the application again instead of holding one
     * instance.
     */
    private val module get() = app.newsModule
    /**
     * A separate NewsPreferenceManager reads the same stored settings the module writes, as the
     * selectedAccountUuid check after onAccountSelected shows.
     */
    private val news = NewsPreferenceManager()
    private val account = HostAccount("u1", setOf(Capability.CLOUD))
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
    }

    @Before
    fun setUp() = Timber.plant(tree)

    @After
    fun tearDown() = Timber.uproot(tree)

    /**
     * Puts the id and a TTL of "60" into the intent as NewsPushHandler's extras; the expiry checks
     * below show the TTL counts in seconds.
     */
    private fun push(id: String) =
        module.getPush().handlePushMessage(Intent().putExtra(NewsPushHandler.EXTRA_ID, id).putExtra(NewsPushHandler.EXTRA_TTL, "60"))

    /**
     * commit writes synchronously, so the next getAttentionMessage already sees the flag.
     */
    private fun debugBadgeMode(on: Boolean) = app.getSharedPreferences(AttentionMessageSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE)
        .edit().putBoolean(AttentionMessageSharedPreferences.KEY_DEBUG_NEWS_BADGE_MODE, on).commit()

    @Test
    fun appCreatesNewsModuleWithItsParts() {
        // The news module is expected at index 1 of the app's module list.
        assertSame(module, app.modules[1])
        // the account-events handler came from the app component's injection
        module.getAccountEventsHandler().onAccountSelected(account)
        assertEquals("u1", news.selectedAccountUuid)
        assertEquals(NewsPushHandler.BREAKING_NEWS, module.getPush().supportedFCMType)
        assertTrue(module.getPush().isFCMRequired)

        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        assertEquals(NewsPreferenceActivity::class.java.name,
            module.getSettings().getIntentToSettingsActivity(activity).component?.className)
        val fragments = module.getFragments()
        assertTrue(fragments.getMainFragment(null) is NewsFragment)
        assertTrue(fragments.getNavigationDrawerFragment(null) is NewsDrawerFragment)
        assertEquals(NewsDrawerFragment.TAG, fragments.getNavigationDrawerFragmentTag())

        // The news module takes no part in enabling, the login wizard or in-app purchases.
        assertFalse(module.shouldModuleBeEnabled())
        assertTrue(module.getLoginWizardSteps(account, object : LoginWizardHostCallback {}).isEmpty())
        assertNull(module.getIAPConfig())
    }

    @Test
    fun breakingNewsPushGivesAttentionMessageUntilDisplayed() {
        assertNull(module.getAttentionMessage(account))
        val before = System.currentTimeMillis()
        push("42")
        val message = module.getAttentionMessage(account)!!
        // Pairs let one assertion compare priority and type together.
        assertEquals(AttentionMessage.Priority.LOW to AttentionMessage.Type.NEWS_TAB, message.priority to message.type)
        assertEquals(42, message.id)
        // With the push handled at time t, the expiry is t + 60_000, so it lies between before +
        // 60_000 and now + 60_000.
        assertTrue(message.expiry in before + 60_000..System.currentTimeMillis() + 60_000)

        module.onAttentionMessageDisplayed(42)
        // The displayed event goes out through Timber, so the planted tree records it.
        assertTrue(logged.any { it.startsWith("Event: news.attention_message.displayed ") })
        assertNull(module.getAttentionMessage(account))

        // with breaking news switched off a push stores nothing
        news.isBreakingNewsEnabled = false
        push("43")
        assertNull(module.getAttentionMessage(account))
    }

    @Test
    fun debugBadgeModeGivesFreshMessageInsteadOfStoredOne() {
        // Stores message id 7 with an expiry of 5 ms after the epoch, long past. The last
        // assertion shows the module still returns it as stored.
        news.storeBreakingNewsAttentionMessage(7, 5L)
        debugBadgeMode(true)
        val before = Date().time
        val message = module.getAttentionMessage(account)!!
        assertEquals(AttentionMessage.Priority.LOW to AttentionMessage.Type.NEWS_TAB, message.priority to message.type)
        // In debug mode the id lies in 0..9_999 and the expiry is 20 s after the call, so it
        // cannot be the stored 5.
        assertTrue(message.id in 0..9_999)
        assertTrue(message.expiry in before + 20_000..Date().time + 20_000)
        assertNotEquals(5L, message.expiry)

        // With the flag off again, the stored message comes back equal field by field.
        debugBadgeMode(false)
        assertEquals(AttentionMessage(AttentionMessage.Priority.LOW, AttentionMessage.Type.NEWS_TAB, 7, 5L),
            module.getAttentionMessage(account))
    }
}
