/*
 * Runs the host activity end to end against a stub cloud server. After the cloud tab is selected,
 * tapping upload launches a document picker, and a picked file is fed back as the picker's result
 * so the upload runs in the background. The test then waits for the file list to show the file and
 * checks the owner, parent, name and bytes the stub received. It follows the transfer notification
 * back to the host and taps the row to download the file into the app's Downloads folder.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.cloudServer
import com.meltarix.portal.testutil.validateNetwork
import com.meltarix.portal.testutil.waitUntil
import com.meltarix.portal.ui.HostActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AllFilesFragmentTest {
    /**
     * Made per test instance; tearDown shuts its server down so each test gets a new one.
     */
    private val server = cloudServer(app())

    @After
    fun tearDown() = server.server.shutdown()

    @Test
    fun pickedFileIsUploadedListedAndTappedFileDownloadedByTheAppsWork() {
        addAccount(1)
        validateNetwork()
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.host_tab_cloud).performClick()
        // Runs the queued main-thread work so the cloud fragment is attached before its upload
        // button is looked up.
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.cloud_button_upload).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        val picked = File(app().cacheDir, "notes.txt").apply { writeText("hello cloud") }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Quantity 1 matches the single picked file.
        assertEquals(app().resources.getQuantityString(R.plurals.cloud_dialog_insert_toast_background_upload, 1), ShadowToast.getTextOfLatestToast())

        val list = activity.findViewById<ListView>(R.id.cloud_file_list)
        // Polled because the upload finishes off the main thread.
        waitUntil { list.adapter.count == 1 }
        assertEquals("uuid-1 / notes.txt hello cloud", server.files.values.single().run { "$owner $parent $name ${String(bytes)}" })
        val row = list.adapter.getView(0, null, list)
        assertEquals("notes.txt", row.findViewById<TextView>(android.R.id.text1).text)
        // "hello cloud" is 11 bytes, the size passed to the formatter.
        assertEquals(FileSizeFormatter.formatSize(11), row.findViewById<TextView>(android.R.id.text2).text)
        // a tap on the transfer notification opens the host on the cloud tab
        val notification = shadowOf(app().getSystemService(NotificationManager::class.java)).getNotification(4202)
        // The intent saved in the notification's pending intent is replayed into a new host, which
        // must select tab index 1.
        assertEquals(1, Robolectric.buildActivity(HostActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get().selectedTab)

        list.performItemClick(row, 0, 0)
        val downloaded = File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "notes.txt")
        // The row click starts the download. The file is expected in the external Downloads
        // directory with the uploaded text.
        waitUntil { downloaded.exists() && downloaded.readText() == "hello cloud" }
    }
}
