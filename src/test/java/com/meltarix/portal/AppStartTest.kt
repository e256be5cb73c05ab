package com.meltarix.portal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ActivityScenario
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.stubs.AppStandIns
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.validateNetwork
import com.meltarix.portal.testutil.waitUntil
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start: the stand-in servers and the signed-in account (AppStandIns), a validated network, then
 * HostActivity as the launcher starts it; the user opens the drawer, refreshes the folders and opens
 * the inbox. Writes a screenshot to target/screenshots/host-activity.png: the drawer with the account's
 * folders, and beside it the inbox's mails.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun appStartsWithTheStandInsAccountItsFoldersAndTheMailDrawer() {
        assertEquals(2, (app() as MailApplication).modules.size)
        val standIns = AppStandIns(app())
        validateNetwork() // the app's IAP configuration download (queued at its start) runs against the stand-in
        waitUntil(20_000) { app().getSharedPreferences("iap_config", 0).run { contains("mail_navigation_drawer") && contains("mail_track_free") } }
        lateinit var activity: HostActivity
        ActivityScenario.launch(HostActivity::class.java).onActivity {
            activity = it
            assertTrue(it.currentMainFragment is MailListFragment)
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.host_mail_drawer).visibility)
            it.findViewById<DrawerLayout>(R.id.host_drawer_layout).openDrawer(GravityCompat.START, false)
        }
        compose.onNodeWithText("anna@example.org").assertExists()
        compose.onNodeWithText("Refresh").performClick()
        compose.waitUntil(20000) { compose.onAllNodesWithText("Spam").fetchSemanticsNodes().isNotEmpty() }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(2 * root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas) // left: the drawer with the account and its folders
        compose.onNodeWithText("Inbox").performClick() // the list shows the inbox's mails from the server
        waitUntil(20_000) { (activity.currentMainFragment as MailListFragment).binding!!.mailListView.childCount == 3 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the drawer's closing slide and the rows' fade-in
        canvas.translate(root.width.toFloat(), 0f)
        root.draw(canvas) // right: the inbox's mails

        val file = File("target/screenshots/host-activity.png").apply { parentFile?.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
        standIns.close()
    }
}
