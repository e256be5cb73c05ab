/*
 * Checks the notification channels and groups the app keeps in the system NotificationManager.
 * Adding an account through accountInApp creates its mail channel from its NotificationSetting and
 * a group named by its login name. A security channel goes in that group, and the shared misc and
 * news channels are created too. NotificationChannelManager counts an empty, missing or
 * IMPORTANCE_NONE channel as disabled, and a missing or blocked group as blocked. The cleanup of
 * channels and groups named by a bare uuid runs once, and a preferences flag stops later runs.
 */
package com.meltarix.portal.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.testutil.accountInApp
import de.web.mobile.android.mail.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationChannelManagerTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val notificationManager = context.getSystemService(NotificationManager::class.java)!!

    @Test
    fun channelsOfEachAccountFromItsNotificationSettingPlusSharedChannels() {
        // A ringtone URI, an LED colour resource, a vibration pattern and the vibrate flag; each
        // is read back from the created channel below.
        val setting = NotificationSetting("content://media/internal/audio/media/12", R.color.notification_led, longArrayOf(0, 100, 50), true)
        // created as the account is added
        val account = accountInApp(1L, "uuid-1", setting)
        val manager = NotificationChannelManager()

        val mail = notificationManager.getNotificationChannel(account.notificationChannelId)
        assertEquals(Uri.parse(setting.ringtone), mail.sound)
        // The setting holds a colour resource id, so the channel's light colour is compared with
        // the resolved colour.
        assertEquals(context.getColor(R.color.notification_led), mail.lightColor)
        assertArrayEquals(setting.vibration, mail.vibrationPattern)
        assertTrue(mail.shouldVibrate())
        assertEquals(account.notificationChannelGroupId, mail.group)
        assertEquals(account.loginName, notificationManager.getNotificationChannelGroup(account.notificationChannelGroupId).name)
        // The security channel's id is "security_" plus the account uuid.
        assertEquals(account.notificationChannelGroupId, notificationManager.getNotificationChannel("security_uuid-1").group)
        // Misc notifications stay at minimum importance, while news is high.
        assertEquals(NotificationManager.IMPORTANCE_MIN, notificationManager.getNotificationChannel(NotificationChannelManager.MISC_NOTIFICATION_CHANNEL_ID).importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel(NotificationChannelManager.NEWS_NOTIFICATION_CHANNEL_ID).importance)
        assertTrue(manager.isNotificationChannelEnabled(account.notificationChannelId))
        assertFalse(manager.isNotificationChannelGroupBlocked(account.notificationChannelGroupId))
    }

    @Test
    fun enabledAndBlockedChecks() {
        val manager = NotificationChannelManager()
        notificationManager.createNotificationChannel(NotificationChannel("off", "off", NotificationManager.IMPORTANCE_NONE))
        notificationManager.createNotificationChannelGroup(NotificationChannelGroup("blocked", "blocked").apply { isBlocked = true })
        // An empty id, an id with no channel and a channel at IMPORTANCE_NONE all give false.
        assertEquals(listOf(false, false, false), listOf("", "missing", "off").map { manager.isNotificationChannelEnabled(it) })
        // A group that doesn't exist counts as blocked, the same as one with isBlocked set.
        assertEquals(listOf(true, true), listOf("missing", "blocked").map { manager.isNotificationChannelGroupBlocked(it) })
    }

    @Test
    fun oldPerUuidChannelsAreCleanedUpOnlyOnce() {
        // as before the channels were re-created: no flag yet, an old channel and group named by the uuid
        context.getSharedPreferences(NotificationChannelManager.NOTIFICATION_CHANNELS_FIXED_PREFERENCES, 0).edit().clear().commit()
        // The channel and the group both use the bare uuid as their id, which is what the cleanup
        // removes.
        notificationManager.createNotificationChannelGroup(NotificationChannelGroup("uuid-2", "old"))
        notificationManager.createNotificationChannel(NotificationChannel("uuid-2", "old", NotificationManager.IMPORTANCE_HIGH))
        accountInApp(2L, "uuid-2")
        val manager = NotificationChannelManager()

        // The cleanup runs first, and its result is passed to initAllNotificationChannels.
        manager.initAllNotificationChannels(manager.cleanWrongNotificationChannelsAndGroupsIfNecessary())
        assertNull(notificationManager.getNotificationChannel("uuid-2"))
        assertNull(notificationManager.getNotificationChannelGroup("uuid-2"))

        // After one cleanup the flag is set, so a uuid-named channel made later survives and a new
        // manager's cleanup returns an empty result.
        notificationManager.createNotificationChannel(NotificationChannel("uuid-2", "again", NotificationManager.IMPORTANCE_LOW))
        assertTrue(NotificationChannelManager().cleanWrongNotificationChannelsAndGroupsIfNecessary().isEmpty())
        assertNotNull(notificationManager.getNotificationChannel("uuid-2"))
    }
}
