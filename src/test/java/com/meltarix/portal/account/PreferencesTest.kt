package com.meltarix.portal.account

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.DatabaseModule
import com.meltarix.portal.model.Folder
import com.meltarix.portal.push.FirebasePushPreferences
import com.meltarix.portal.testutil.MailStandIns
import com.meltarix.portal.testutil.MailStorage
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.pollUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    @Test
    fun accountsTheirSettingsAndTheSelectionOutlastARestart() {
        val first = addAccount(1)
        addAccount(2, "ben@example.org", gmxCom = true)
        // Re-initialising after both accounts are added makes the Preferences below load them from
        // storage instead of reusing the objects just created.
        ComponentProvider.init(app())
        val prefs = ComponentProvider.getApplicationComponent().getPreferences()
        assertEquals(listOf("uuid-1", "uuid-2"), prefs.getAccounts().map { it.uuid })
        // Account 2 was added last and is the one expected as selected, with its email and GMX
        // flag kept.
        with(prefs.getSelectedAccount()!!) { assertEquals(listOf(2L, "ben@example.org", true), listOf(id, email, isGMXCom)) }
        assertArrayEquals(first.notificationSetting.vibration, prefs.getAccount(1L)!!.notificationSetting.vibration)
    }

    @Test
    fun anAddedAccountHasItsRowsAndSecurityPushes() {
        FirebasePushPreferences().setPushToken("fcm-1")
        val s = MailStandIns()
        pollUntil { s.mail.securityPushes == setOf(MailStandIns.UUID to "urn:fcm:fcm-1") }
        val storage = MailStorage()
        io {
            storage.folder(1, accountId = 7, uuid = MailStandIns.UUID)
            storage.mails.insertList(listOf(storage.mail("star", account = MailStandIns.UUID, starred = true)))
            assertEquals(1, storage.mails.getFavouriteMailsCount(MailStandIns.UUID))
            storage.virtualFolders.insertOrUpdateFolders(listOf(VirtualFolderEntity(remoteUid = "n", accountId = MailStandIns.UUID, folderType = "newsletter")))
            val newsletter = storage.virtualFolders.getVirtualFolder(MailStandIns.UUID, 10)!!.id
            // Only the folder row above links account id 7 to the uuid, and the provider is
            // expected to find the newsletter folder of type 10 through that id.
            assertEquals(Folder(newsletter, true), DatabaseModule.virtualFolderProvider(storage.virtualFolders).getVirtualFolderByFolderType(7, 10))
        }
        s.close()
    }
}
