/*
 * Launches HostActivity under Robolectric, opens its navigation drawer and checks the Compose
 * drawer content. The first test covers the account header, folders and unread count, the
 * expandable folder list, and the actions that start other activities or track events. The second
 * covers the premium up-selling banner, its purchase click and the app-lock entry. launch() runs
 * after the account exists and fills activity and params, which the tests then use to seed the
 * database and refresh the drawer's view model. Clicks that start activities are checked through
 * nextStarted().
 */
package com.meltarix.portal.navigationDrawer.ui

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ActivityScenario
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.inapppurchase.billing.BillingStandIn
import com.meltarix.portal.android.inapppurchase.ui.AdBannerFragment
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.modules.AppLockScreen
import com.meltarix.portal.testutil.TrackingLog
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.LockActivity
import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity
import com.meltarix.portal.ui.preferences.AboutActivity
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationDrawerTest {
    /**
     * The compose rule is created empty because ActivityScenario launches the activity, not the
     * rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val tracking = TrackingLog().plant()

    /**
     * The tracking log and BillingStandIn are reset after each test, since the second test
     * configures products in BillingStandIn.
     */
    @After fun tearDown() {
        tracking.uproot()
        BillingStandIn.reset()
    }

    private lateinit var activity: HostActivity
    private lateinit var params: NavigationDrawerParams

    /** Starts the app's screen and opens its drawer, as the user does. */
    private fun launch() {
        ActivityScenario.launch(HostActivity::class.java).onActivity {
            activity = it
            params = NavigationDrawerParams(it)
            // The drawer opens with animate set to false.
            it.findViewById<DrawerLayout>(R.id.host_drawer_layout).openDrawer(GravityCompat.START, false)
        }
    }

    /**
     * Waits up to 60 seconds until at least one node with the given text exists.
     */
    private fun waitForText(text: String) = compose.waitUntil(60_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Each call takes the next started activity intent recorded by the shadow application.
     */
    private fun nextStarted() = shadowOf(app()).nextStartedActivity

    @Test
    fun drawerShowsAccountAndFoldersAndItsActionsWork() {
        addAccount(1, "anna@example.org")
        launch()
        // Folders are inserted after launch, so refresh() is called before the drawer is expected
        // to list them.
        val inboxId = io {
            val db = params.mailDatabase
            val inbox = db.folderDao().insertNonSuspend(FolderEntity(accountId = 1, accountUid = "uuid-1", folderType = 0, folderName = "Inbox", folderPath = "INBOX", unreadCount = 3))
            db.folderDao().insertNonSuspend(FolderEntity(accountId = 1, accountUid = "uuid-1", folderType = 5, folderName = "Sub", folderPath = "INBOX/Sub", parentFolderId = inbox))
            db.virtualFolderDao().insertNonSuspend(VirtualFolderEntity(remoteUid = "v1", accountId = "uuid-1", folderType = "oneinbox"))
            inbox
        }
        params.viewModel.refresh()
        waitForText("Inbox")
        // The inbox's unreadCount of 3 appears as the text "3".
        listOf("Mail", "anna@example.org", "3", "One Inbox").forEach { compose.onNodeWithText(it).assertExists() }
        // Sub is a child of the inbox and stays hidden until "All folders" is clicked. "Lock app"
        // is absent because no PIN hash is stored, and no ad banner is attached.
        compose.onNodeWithText("Sub").assertDoesNotExist()
        compose.onNodeWithText("Lock app").assertDoesNotExist()
        assertFalse(activity.supportFragmentManager.fragments.any { it is AdBannerFragment })

        // Expanding shows the child folder and switches the toggle's label to "Fewer folders".
        compose.onNodeWithText("All folders").performClick()
        waitForText("Sub")
        compose.onNodeWithText("Fewer folders").assertExists()

        compose.onNodeWithText("Refresh").performClick()
        waitFor { tracking.count("mail.drawer.folder_refresh") == 1 }

        // "Folder settings" starts FolderManagementActivity for account 1.
        compose.onNodeWithText("Folder settings").performClick()
        nextStarted().let {
            assertEquals(FolderManagementActivity::class.java.name, it.component!!.className)
            assertEquals(1L, it.getLongExtra(FolderManagementActivity.EXTRA_ACCOUNT_ID, 0))
        }

        // Clicking Inbox selects the real folder with the id returned by the insert.
        compose.onNodeWithText("Inbox").performClick()
        val list = activity.currentMainFragment as MailListFragment
        waitFor { list.viewModel.selectedFolderChangedLiveData.value?.id == inboxId }
        assertFalse(list.viewModel.selectedFolderChangedLiveData.value!!.isVirtual)

        compose.onNodeWithText("About").performClick()
        assertEquals(AboutActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun premiumLayoutWhenUpSellingAppliesItsClickBuysAndLockLayoutLocksTheApp() {
        // Maps the drawer's purchase slot to sku.drawer, marks that product offered, and stores
        // the hash of PIN 1234. The asserts below expect the banner and the "Lock app" entry under
        // this setup.
        app().getSharedPreferences("iap_config", Context.MODE_PRIVATE).edit().putString("mail_navigation_drawer", "sku.drawer").commit()
        BillingStandIn.setProductOffered("sku.drawer", true)
        app().getSharedPreferences(AppLockScreen.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(AppLockScreen.KEY_PIN_HASH, AppLockScreen.hash("1234")).commit()
        addAccount(2)
        launch()
        waitForText("Lock app")
        waitFor { activity.supportFragmentManager.fragments.any { it is AdBannerFragment } }
        waitFor { tracking.count("mail.drawer.upselling_view") == 1 }
        params.viewModel.refresh() // recomposes: the entry point is not tracked again
        compose.waitForIdle()
        assertEquals(1, tracking.count("mail.drawer.upselling_view"))
        // Clicking the banner fragment's root view buys the configured product.
        activity.supportFragmentManager.fragments.first { it is AdBannerFragment }.requireView().performClick()
        assertTrue(BillingStandIn.isPurchased("sku.drawer")) // the store sells it only because this test said so

        // "Lock app" starts LockActivity and leaves AppLockScreen reporting the app locked.
        compose.onNodeWithText("Lock app").performClick()
        assertEquals(LockActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(AppLockScreen(app()).isLocked)
    }
}
