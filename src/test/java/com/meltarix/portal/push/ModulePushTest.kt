/*
 * Feeds Firebase messages straight into MailMessagingService and follows them into the news and
 * cloud modules. A push of an unknown type is dropped. A breaking-news push stores the news
 * attention message and posts a notification on the breaking news channel. The host's news tab
 * then shows a dot and logs the displayed event once, even across a pause and resume, and a tap on
 * the notification selects the news tab. A new FCM token and a cloud push reach the cloud module
 * off the main thread. A request to remove the Firebase instance id is refused while a module
 * needs push, and succeeds once breaking news and cloud push are both off.
 */
package com.meltarix.portal.push

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.modules.FileModule
import com.meltarix.portal.android.onlinestorage.push.PushMessageHandler
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import com.meltarix.portal.news.push.NewsPushHandler
import com.meltarix.portal.testutil.TrackingLog
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.cloudServer
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.testutil.waitUntil
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ModulePushTest {
    private val app = ApplicationProvider.getApplicationContext<MailApplication>()
    /**
     * Built through Robolectric, so onCreate has run before any message is fed in.
     */
    private val service = Robolectric.buildService(MailMessagingService::class.java).create().get()

    /**
     * Builds a RemoteMessage whose data maps KEY_TYPE to the type, plus the given pairs, as the
     * service receives it.
     */
    private fun push(type: String, vararg data: Pair<String, String>) = service.onMessageReceived(
        RemoteMessage.Builder("fcm").setData(mapOf(MailMessagingService.KEY_TYPE to type, *data)).build())
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun newsPushMarksTheNewsTabIsReportedDisplayedOnceAndItsNotificationOpensIt() {
        addAccount(1)
        val tracking = TrackingLog().plant()
        // An unknown type with a valid id must store nothing.
        push("UNKNOWN", NewsPushHandler.EXTRA_ID to "7")
        assertNull(NewsPreferenceManager().breakingNewsAttentionMessage)
        push(NewsPushHandler.BREAKING_NEWS, NewsPushHandler.EXTRA_ID to "7", NewsPushHandler.EXTRA_TITLE to "Flood", NewsPushHandler.EXTRA_TEXT to "Rivers rise")
        // The string id "7" comes back as the int 7.
        assertEquals(7, NewsPreferenceManager().breakingNewsAttentionMessage!!.id)
        val posted = notifications().single()
        // Channel id, title and text are joined in one string, so one assertion covers all three.
        assertEquals("breaking_news_channel Flood Rivers rise", posted.run { "$channelId ${extras[Notification.EXTRA_TITLE]} ${extras[Notification.EXTRA_TEXT]}" })

        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        val news = host.get().findViewById<TextView>(R.id.host_tab_news)
        // The tab gets " •" once the message is seen, and the displayed event is logged exactly
        // once.
        waitFor { news.text == "News •" && tracking.count("news.attention_message.displayed") == 1 }
        // Resuming queries again, and the message already shown must keep the dot without logging
        // the event a second time.
        host.pause().resume()
        repeat(3) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } // the resume's query runs on IO
        assertEquals("News •", news.text)
        assertEquals(1, tracking.count("news.attention_message.displayed"))
        // Only the news tab gets the mark; the cloud tab keeps its plain label.
        assertEquals("Cloud", host.get().findViewById<TextView>(R.id.host_tab_cloud).text)

        host.newIntent(shadowOf(posted.contentIntent).savedIntent) // the notification's tap
        // The tap selects tab index 2 and clears the dot from the news label.
        assertEquals("News 2", "${news.text} ${host.get().selectedTab}")
        tracking.uproot()
    }

    @Test
    fun tokenAndCloudPushReachTheCloudModuleOffMainThreadAndInstanceIdStaysWhileNewsOrCloudNeedPush() {
        val server = cloudServer(app)
        // The quota of 1000 for u1 is the value the check below waits for.
        server.quotas["u1"] = 1000
        app.fileModule.getAccountEventsHandler().onAccountAdded(HostAccount("u1", setOf(Capability.CLOUD)))
        // A thread-safe list, since log calls come from background threads while the test reads
        // it.
        val logged = CopyOnWriteArrayList<Pair<String, Thread>>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged += message to Thread.currentThread()
            }
        }
        Timber.plant(tree)
        service.onNewToken("token1")
        // The token reaches the server for u1 asynchronously, so the test polls.
        waitUntil { server.pushTokens["u1"] == setOf("token1") }
        // The token's log line must come from a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().thread, logged.single { it.first == "New FCM token received from host" }.second)
        io { app.hostApi.requestInstanceIdRemoval() } // as the cloud module asks with its push off
        // Breaking news is still on here, so the removal is refused and logged.
        assertTrue(logged.any { it.first == "Instance id kept: a module needs push" })

        push(FileModule.CLOUD_STORAGE, PushMessageHandler.EXTRA_ACCOUNT_ID to "u1")
        val account = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getAccount(AccountId("u1"))!!
        // The cloud push makes the module fetch account info, and a quota maximum of 1000 shows it
        // did.
        waitUntil { account.userAccountInfoManager.getQuotaDefinition(Contract.QUOTA_TYPES.CONTENT_SIZE, false)?.getMax() == 1000L }
        NewsPreferenceManager().isBreakingNewsEnabled = false
        ComponentProvider.getApplicationComponent().cloudPush.isPushEnabled = false
        // With both switched off, a breaking-news push posts no notification.
        push(NewsPushHandler.BREAKING_NEWS, NewsPushHandler.EXTRA_ID to "8")
        assertTrue(notifications().isEmpty())
        val id = io { app.initFirebase(); FirebaseInstanceId.getInstance().id }
        io { app.hostApi.requestInstanceIdRemoval() } // breaking news and cloud push off: removed
        // A different id after the request shows that the old one was removed.
        assertNotEquals(id, io { FirebaseInstanceId.getInstance().id })
        Timber.uproot(tree)
        server.server.shutdown()
    }
}
