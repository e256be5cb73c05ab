/*
 * Tests the navigation drawer the host shows on its cloud tab against a stub cloud server. It
 * covers quota figures and reloads, which item is selected, what each item opens, the app-lock
 * button, and the view shown without a cloud account. Each test adds the mail account u1 first,
 * except the last. It then opens the cloud tab through openCloud and reads drawer views by id
 * through the HostActivity extensions. Async loads are awaited with waitUntil, and main-thread
 * work is flushed with ShadowLooper.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.app.DownloadManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.preferences.CloudSettingsActivity
import com.meltarix.portal.android.onlinestorage.preferences.about.AboutActivity
import com.meltarix.portal.android.onlinestorage.utils.drawing.StorageIndicatorColorProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.modules.AppLockScreen
import com.meltarix.portal.notifications.NotificationSetting
import com.meltarix.portal.testutil.cloudServer
import com.meltarix.portal.testutil.waitUntil
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.LockActivity
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NavigationDrawerFragmentTest {
    private val app = ApplicationProvider.getApplicationContext<MailApplication>()
    private val server = cloudServer(app)
    /**
     * Drawer items in section order. An item's index here equals the section index passed to
     * switchFragment, and selectedItem relies on that.
     */
    private val items = listOf(R.id.drawer_item_root, R.id.drawer_item_trash, R.id.drawer_item_shares, R.id.drawer_item_photos)

    @After
    fun tearDown() = server.server.shutdown()

    /**
     * Account 1 uses user id u1, the same key the stub's quotas and files use.
     */
    private fun addMailAccount() = ComponentProvider.getApplicationComponent().getPreferences()
        .addAccount(Account(1, "u1", "u1@example.com", "brand", "1", "https://localhost/ott", false, NotificationSetting()))

    /** Starts the app's screen and selects the cloud tab. */
    private fun openCloud(): ActivityController<HostActivity> {
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.host_tab_cloud).performClick()
        ShadowLooper.idleMainLooper()
        return controller
    }

    /**
     * The cast fails the test if another fragment type sits in the drawer container.
     */
    private val HostActivity.drawer get() = supportFragmentManager.findFragmentById(R.id.host_module_drawer) as NavigationDrawerFragment
    private fun HostActivity.drawerView(id: Int) = drawer.requireView().findViewById<View>(id)
    /**
     * Returns -1 when no item is selected.
     */
    private fun HostActivity.selectedItem() = items.indexOfFirst { drawerView(it).isSelected }

    @Test
    fun cloudTabShowsDrawerWithQuotaFromServerAndReloadsOnAccountEvents() {
        addMailAccount()
        // A 250-byte file against a quota of 1000 gives 750 available and a gauge of 25 (250 /
        // 1000 as a percentage).
        server.quotas["u1"] = 1000
        server.addFile("u1", "root", "a", ByteArray(250))
        val controller = openCloud()
        val activity = controller.get()
        val total = activity.drawerView(R.id.drawer_text_storage_total) as TextView
        fun totalText(max: Long) = activity.getString(R.string.cloud_dialog_account_info_storage_overall_text, FileSizeFormatter.formatSize(max, true))
        // Polled because the quota is loaded from the server asynchronously.
        waitUntil { total.text.toString() == totalText(1000) }
        val available = activity.getString(R.string.cloud_dialog_account_info_storage_available_text, FileSizeFormatter.formatSize(750))
        assertEquals(available, (activity.drawerView(R.id.drawer_text_storage_used) as TextView).text.toString())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the gauge animates from 0
        val bar = activity.drawerView(R.id.drawer_progressbar_spaceused) as ProgressBar
        assertEquals(25, bar.progress)
        // The bar's tint must be the colour the provider gives for 25.
        assertEquals(StorageIndicatorColorProvider.provideStorageUsageColor(activity, 25), bar.progressTintList!!.defaultColor)

        // The root item, index 0, is selected at start.
        assertEquals(0, activity.selectedItem())
        assertEquals(View.VISIBLE, activity.drawerView(R.id.drawer_button_settings).visibility) // all-in-one host
        assertEquals(View.GONE, activity.drawerView(R.id.drawer_item_settings).visibility)
        assertEquals(View.GONE, activity.drawerView(R.id.drawer_lock_app).visibility)
        assertEquals(View.GONE, activity.drawerView(R.id.not_supported_view_drawer).visibility)
        assertEquals(View.GONE, activity.drawerView(R.id.iap_ad_banner).visibility) // billing answers unpaid
        // With the banner hidden, no ad banner fragment is attached either.
        assertNull(activity.drawer.childFragmentManager.findFragmentByTag("AdBannerFragment"))

        server.quotas["u1"] = 2000
        // An account event makes the drawer reload the quota, so the total follows the new figure
        // of 2000.
        EventBus.getDefault().post(GenericAccountEvent())
        waitUntil { total.text.toString() == totalText(2000) }

        // a selected account with no quota stored yet (its server is unreachable): the figures go back to the initial ones
        server.server.shutdown()
        ComponentProvider.getApplicationComponent().getPreferences().run {
            // Account 2 is added and selected while the server is down, so no quota can be fetched
            // for it.
            setSelectedAccount(Account(2, "u2", "u2@example.com", "brand", "2", null, false, NotificationSetting()).also { addAccount(it) })
        }
        // Pausing and resuming is what makes the drawer refresh for the newly selected account.
        controller.pause().resume()
        waitUntil { bar.progress == 0 }
        assertEquals(activity.getString(R.string.cloud_drawer_text_storage_calculating), (activity.drawerView(R.id.drawer_text_storage_used) as TextView).text.toString())
    }

    @Test
    fun selectionFollowsMainFragmentsSectionUnlessSavedStateHasOne() {
        addMailAccount()
        val controller = openCloud()
        val activity = controller.get()
        val smartDrive = activity.currentMainFragment as SmartDriveFragment
        // Each pass switches the section and then replaces the drawer with an instance built with
        // null. The selection must therefore come from the main fragment and not from saved state.
        for (section in 0..3) {
            smartDrive.switchFragment(section)
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.host_module_drawer, NavigationDrawerFragment.newInstance(null)).commitNow()
            assertEquals(section, activity.selectedItem())
        }
        // After the loop the main fragment shows section 3. Selecting index 1 only in the drawer
        // and then recreating checks that saved state wins: the drawer comes back on 1 while the
        // main fragment stays on TimelineFragment.
        activity.drawer.setSelection(1)
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val recreated = controller.get()
        assertEquals("TimelineFragment", ((recreated.currentMainFragment as SmartDriveFragment).currentActiveFragment as Tagable).navigationTag)
        assertEquals(1, recreated.selectedItem())
    }

    @Test
    fun drawerItemsSwitchSectionsAndOpenScreens() {
        addMailAccount()
        val activity = openCloud().get()
        val smartDrive = activity.currentMainFragment as SmartDriveFragment
        // Returns the started activity's class name, or its action when no component is set, or
        // null when nothing started.
        fun click(id: Int): String? {
            activity.drawerView(id).performClick()
            ShadowLooper.idleMainLooper()
            return shadowOf(app).nextStartedActivity?.let { it.component?.className ?: it.action }
        }
        // Visited from photos down to root, so every click, root included, moves the selection
        // away from the previous item.
        for ((section, id) in items.withIndex().reversed()) {
            // Section items switch inside SmartDriveFragment and start no activity.
            assertNull(click(id))
            assertEquals(section, activity.selectedItem())
            assertEquals(listOf("AllFilesFragment", "TrashFragment", "SharesFragment", "TimelineFragment")[section],
                (smartDrive.currentActiveFragment as Tagable).navigationTag)
        }
        // Downloads opens the system downloads view by action. The other entries start activities
        // by class, and both settings entries open the same screen.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, click(R.id.drawer_item_downloads))
        assertEquals(CloudSettingsActivity::class.java.name, click(R.id.drawer_item_settings))
        assertEquals(CloudSettingsActivity::class.java.name, click(R.id.drawer_button_settings))
        assertEquals(AboutActivity::class.java.name, click(R.id.drawer_item_about))
        assertEquals(AccountInfoActivity::class.java.name, click(R.id.drawer_storageleft_container))
    }

    @Test
    fun lockButtonShownWhenLockConfiguredLocksTheApp() {
        addMailAccount()
        // Storing a PIN hash in the lock screen's preferences is enough for the drawer to show the
        // lock button.
        app.getSharedPreferences(AppLockScreen.PREFS_NAME, 0).edit().putString(AppLockScreen.KEY_PIN_HASH, AppLockScreen.hash("1234")).commit()
        val activity = openCloud().get()
        val lock = activity.drawerView(R.id.drawer_lock_app)
        assertEquals(View.VISIBLE, lock.visibility)
        val margins = activity.drawerView(R.id.drawer_scrollview_container).layoutParams as ViewGroup.MarginLayoutParams
        // While the lock button is visible, the scroll container's bottom margin is 51 dp
        // converted to pixels.
        assertEquals(DeviceUtils.dpToPx(activity, 51f), margins.bottomMargin)
        lock.performClick()
        assertTrue(app.hostApi.lockScreen.isLocked)
        // Clicking the button locks the app and starts LockActivity.
        assertEquals(LockActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutCloudAccountDrawerShowsNotSupportedView() {
        // No account is added here, so the drawer shows the not-supported view and hides its item
        // container.
        val activity = openCloud().get()
        assertEquals(View.VISIBLE, activity.drawerView(R.id.not_supported_view_drawer).visibility)
        assertEquals(View.GONE, activity.drawerView(R.id.drawer_item_container).visibility)
    }
}
