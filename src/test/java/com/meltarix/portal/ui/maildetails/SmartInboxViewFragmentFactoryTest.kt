/*
 * Tests which smart-inbox header fragment `SmartInboxViewFragmentFactory` builds, using the app's
 * database and `FeatureManager`. Each call describes mail 11 of account 4, which lies in folder 5,
 * and is reached from the virtual folder 99. The tests read the chosen folders back from the
 * fragment's arguments. Feature toggles are written to shared preferences under keys of the form
 * "4.<FEATURE>". They add up within a test, so the order of the `toggle` calls matters. Each test
 * body runs in `io` because it touches the database.
 */
package com.meltarix.portal.ui.maildetails

import android.content.Context
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.DatabaseModule
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.smartinbox.contract.ContractSmartInboxHeaderFragment
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.smartinbox.socialmedia.SocialMediaSmartInboxHeaderFragment
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.trackandtrace.ui.TnTSmartViewFragment
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartInboxViewFragmentFactoryTest {
    // The app's MailDatabase, its VirtualFolderRepository and FeatureManager; the database is used off the main thread.
    private val db = appGraph<MailDatabase>("mailDatabaseProvider")
    /**
     * The lambda becomes the Lazy that `virtualFolderRepository` expects, so it reads the same
     * database.
     */
    private val repository = DatabaseModule.virtualFolderRepository { db }
    /**
     * With `Dispatchers.Unconfined`, the factory's coroutine starts in the calling IO thread
     * instead of switching to a dispatcher of its own.
     */
    private val factory = SmartInboxViewFragmentFactory(FeatureManager(app()), repository, Dispatchers.Unconfined)
    private val calling = Folder(99, true)
    private val mailFolder = Folder(5, false)

    private fun virtualFolder(type: String): Long {
        // Maps account 4 to uuid-4, the account the virtual folder row names. No DAO writes this
        // table. OR IGNORE keeps a second call from failing on a mapping that already exists.
        db.openHelper.writableDatabase.execSQL("INSERT OR IGNORE INTO virtual_account_xref (accountId, accountUuid) VALUES (4, 'uuid-4')")
        // The type string serves as both the remote uid and the folder type. The new row id comes
        // back so tests can compare folders.
        return db.virtualFolderDao().insertNonSuspend(VirtualFolderEntity(remoteUid = type, accountId = "uuid-4", folderType = type))
    }

    private fun create(type: SmartHeaderType, onboarding: Boolean = false): Fragment? = factory.createFragment(
        SmartHeaderFragmentData(MailViewItem(4, mailFolder, 11, "uid11", "a@b.c", null, type), onboarding, "{}", true), calling,
    )

    private fun toggle(feature: FeatureEnum, on: Boolean) =
        app().getSharedPreferences("feature_toggles", Context.MODE_PRIVATE).edit().putBoolean("4.${feature.name}", on).commit()

    /**
     * Rebuilds a Folder from the arguments "<key>.id" and "<key>.isVirtual".
     */
    private fun Fragment.folder(key: String) = Folder(requireArguments().getLong("$key.id"), requireArguments().getBoolean("$key.isVirtual"))

    @Test
    fun headerFragmentPerTypeWithTheTypesVirtualFolderOrTheMailsFolder() = io {
        // Since a newsletter virtual folder exists, the header gets that folder, and the calling
        // folder is passed through unchanged.
        val newsletter = virtualFolder("newsletter")
        (create(SmartHeaderType.NEWSLETTER) as NewsletterSmartViewFragment).let {
            assertEquals(Folder(newsletter, true), it.folder("virtualFolder"))
            assertEquals(calling, it.folder("callingFolder"))
        }
        // no contracts folder for the account: the mail's own folder
        assertEquals(mailFolder, (create(SmartHeaderType.CONTRACT) as ContractSmartInboxHeaderFragment).folder("virtualFolder"))
        assertTrue(create(SmartHeaderType.SOCIAL_MEDIA) is SocialMediaSmartInboxHeaderFragment)
        // With no toggles written, parcel tracking defaults to on.
        assertTrue(create(SmartHeaderType.TNT)!!.requireArguments().getBoolean("displayParcelTracking"))
        // Important and none types get no header at all.
        assertNull(create(SmartHeaderType.IMPORTANT))
        assertNull(create(SmartHeaderType.NONE))
    }

    @Test
    fun featureTogglesDecideWhichHeaderIsBuilt() = io {
        // Turning off parcel tracking still builds the TnT fragment, only with the flag false.
        // Turning off the TnT smart view afterwards removes it entirely.
        toggle(FeatureEnum.TNT_PARCEL_TRACKING, false)
        assertEquals(false, (create(SmartHeaderType.TNT) as TnTSmartViewFragment).requireArguments().getBoolean("displayParcelTracking"))
        toggle(FeatureEnum.TNT_SMART_VIEW, false)
        assertNull(create(SmartHeaderType.TNT))
        toggle(FeatureEnum.SOCIAL_MEDIA_CATEGORY, false)
        assertNull(create(SmartHeaderType.SOCIAL_MEDIA))

        toggle(FeatureEnum.NEWSLETTER_SMART_VIEW, false)
        virtualFolder("newsletter")
        // With the newsletter smart view off, only onboarding gets a header: the teaser, bound to
        // the mail's folder even though a newsletter folder exists. Turning the teaser toggle off
        // removes that too.
        assertNull(create(SmartHeaderType.NEWSLETTER, onboarding = false))
        (create(SmartHeaderType.NEWSLETTER, onboarding = true) as NewsletterTeaserSmartViewFragment).let {
            assertEquals(mailFolder, it.folder("folder"))
        }
        toggle(FeatureEnum.NEWSLETTER_SMART_VIEW_TEASER, false)
        assertNull(create(SmartHeaderType.NEWSLETTER, onboarding = true))
        // contracts have no toggle
        assertTrue(create(SmartHeaderType.CONTRACT) is ContractSmartInboxHeaderFragment)
    }

    @Test
    fun virtualFolderProviderGivesTheTypesFolderOrInvalid() = io {
        // The provider looks up a folder by account id and folder-type number. Type 12 finds the
        // "oneinbox" row for account 4. Type 14, or account 5, has no row and gives InvalidFolder,
        // while type 0 throws IllegalArgumentException.
        val provider = DatabaseModule.virtualFolderProvider(repository)
        val oneInbox = virtualFolder("oneinbox")
        assertEquals(Folder(oneInbox, true), provider.getVirtualFolderByFolderType(4, 12))
        assertEquals(Folder.InvalidFolder, provider.getVirtualFolderByFolderType(4, 14))
        assertEquals(Folder.InvalidFolder, provider.getVirtualFolderByFolderType(5, 12))
        assertTrue(runCatching { provider.getVirtualFolderByFolderType(4, 0) }.exceptionOrNull() is IllegalArgumentException)
    }
}
