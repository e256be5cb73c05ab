/*
 * Checks the two ways `MailMfARedirectActivity` handles its intent. With email and brand extras,
 * it starts a VIEW intent to a login URL that carries response_type, login_hint, brand and
 * redirect_uri, plus a Custom Tabs session extra. With data on the redirect URI, it forwards that
 * data to `HostActivity` and finishes, even if email and brand are also present. Any other data,
 * or an email without a brand, starts nothing and leaves the activity open.
 */
package com.meltarix.portal.ui.login

import android.content.Intent
import android.net.Uri
import com.meltarix.portal.testutil.app
import com.meltarix.portal.ui.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailMfARedirectActivityTest {

    /**
     * Only `create()` is run, so every behaviour checked here happens in `onCreate`.
     */
    private fun start(intent: Intent) = Robolectric.buildActivity(MailMfARedirectActivity::class.java, intent).create().get()

    @Test
    fun emailAndBrandOpenTheLoginPageInACustomTab() {
        val activity = start(Intent(app(), MailMfARedirectActivity::class.java).putExtra("email", "a@b.de").putExtra("brand", "webde"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        val uri = started.data!!
        assertEquals("code", uri.getQueryParameter("response_type"))
        assertEquals("a@b.de", uri.getQueryParameter("login_hint"))
        assertEquals("webde", uri.getQueryParameter("brand"))
        assertEquals("de.web.androidmail.redirect://login", uri.getQueryParameter("redirect_uri"))
        // This extra is set when a link is opened through a Custom Tabs intent, so its presence
        // shows the page opens in a custom tab and not a plain browser.
        assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun redirectDataGoesToTheTargetElseNothingStarts() {
        val data = Uri.parse("de.web.androidmail.redirect://login?code=c1")
        // the redirect wins even when email and brand are present
        val activity = start(Intent(app(), MailMfARedirectActivity::class.java, ).setData(data).putExtra("email", "a@b.de").putExtra("brand", "x"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HostActivity::class.java.name, started.component!!.className)
        assertEquals(data, started.data)
        // `assertEquals` on the flags means exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        assertTrue(activity.isFinishing)

        // The first case has a URI that is not the redirect URI; the second has an email but no
        // brand.
        listOf(
            Intent(app(), MailMfARedirectActivity::class.java).setData(Uri.parse("https://other/login")),
            Intent(app(), MailMfARedirectActivity::class.java).putExtra("email", "a@b.de"),
        ).forEach {
            val other = start(it)
            assertNull(shadowOf(other).nextStartedActivity)
            assertFalse(other.isFinishing)
        }
    }
}
