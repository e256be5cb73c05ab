/*
 * Drives MailListFragment inside a Robolectric HostActivity with Room data for account 3. It
 * checks what the RecyclerView rows show: bold unread senders, One Inbox category rows with their
 * collapsible header, trusted images, and selection badges. It also checks the switch between the
 * plain inbox and the One Inbox when a setting or feature toggle changes. Each screen test calls
 * start() first, which sets up the activity and fills inboxId and oneInboxId for later folder
 * selections. Because loading is asynchronous, every check uses waitFor until the adapter and the
 * laid-out children reach the expected count. The last test binds one category view holder
 * directly, without the fragment.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.testutil.TrackingLog
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailListFragmentTest {
    /**
     * Tracked events are collected per test, and the log is uprooted in tearDown so events don't
     * leak between tests.
     */
    private val tracking = TrackingLog().plant()
    @After fun tearDown() = tracking.uproot()

    /**
     * The controller is kept as a field so the tests can pause and resume the activity later.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java)
    private lateinit var params: NavigationDrawerParams
    private lateinit var list: MailListFragment
    private var inboxId = 0L
    private var oneInboxId = 0L

    /** Account 3: an inbox with a read and an unread mail, the One Inbox and its newsletter category. */
    private fun start() {
        // The account is added before setup, and the activity's current main fragment is then
        // expected to be the mail list.
        addAccount(3)
        val activity = controller.setup().get()
        params = NavigationDrawerParams(activity)
        list = activity.currentMainFragment as MailListFragment
        io {
            val db: MailDatabase = params.mailDatabase
            inboxId = db.folderDao().insertNonSuspend(FolderEntity(accountId = 3, accountUid = "uuid-3", folderType = 0, folderName = "Inbox", folderPath = "INBOX"))
            oneInboxId = db.virtualFolderDao().insertNonSuspend(VirtualFolderEntity(remoteUid = "o", accountId = "uuid-3", folderType = "oneinbox"))
            val newsletter = db.virtualFolderDao().insertNonSuspend(VirtualFolderEntity(remoteUid = "n", accountId = "uuid-3", folderType = "newsletter"))
            // Ann's mail is unread and newer (2000 against 1000), so it is row 0 in the inbox.
            // Both mails belong to the One Inbox, but only Ann's is linked to the newsletter
            // category.
            db.mailDao().insertNonSuspend(Generator.mailEntity(id = 1, remoteMailUid = "1", accountId = 3, sender = "Ann", folderId = inboxId, isUnread = true, date = 2000, internalDate = 2000))
            db.mailDao().insertNonSuspend(Generator.mailEntity(id = 2, remoteMailUid = "2", accountId = 3, sender = "Bob", folderId = inboxId, date = 1000, internalDate = 1000))
            db.mailVirtualFolderXRefDao().insertOrUpdateList(listOf(1L to oneInboxId, 2L to oneInboxId, 1L to newsletter)
                .map { (mail, folder) -> MailVirtualFolderXRefEntity(mail, folder, "uuid-3", "MAIL") })
        }
    }

    private fun rows(): RecyclerView = list.binding!!.mailListView
    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out yet. That is why each
     * wait checks childCount before row() is called.
     */
    private fun row(i: Int): View = rows().findViewHolderForAdapterPosition(i)!!.itemView
    private fun select(folder: Folder) = params.onFolderSelected(3, folder)

    @Test
    fun mailListShowsMailsAndOneInboxCategoriesWithHeaderAndBadgeFlip() {
        start()
        select(Folder(inboxId, false))
        waitFor { rows().adapter!!.itemCount == 2 && rows().childCount == 2 }
        row(0).findViewById<TextView>(R.id.mailListSender).let {
            assertEquals("Ann", it.text)
            // A null typeface counts as style 0, that is normal.
            assertEquals(Typeface.BOLD, it.typeface?.style ?: 0)
        }
        assertEquals(Typeface.NORMAL, row(1).findViewById<TextView>(R.id.mailListSender).typeface?.style ?: 0)

        select(Folder(oneInboxId, true))
        val header = list.binding!!.categoriesHeaderLayout
        // The One Inbox shows three items, the newsletter category row on top and then the two
        // mails. The header must also be visible and report new mails.
        waitFor { rows().adapter!!.itemCount == 3 && rows().childCount == 3 && header.visibility == View.VISIBLE && header.hasNewMails() }
        row(0).let { // the newsletter category: stored as expanded, one new mail from Ann
            assertEquals("Ann", it.findViewById<TextView>(R.id.mailListFolderPreview).text)
            assertEquals("1 new", it.findViewById<TextView>(R.id.mailListFolderNewLabel).text)
            assertTrue(it.findViewById<View>(R.id.contentFolderItem).paddingTop > 0)
        }

        // Each header click toggles the category row and logs one tracking event. The reopen event
        // is expected with uivariant=newbadge.
        header.performClick() // collapse
        waitFor { rows().findViewHolderForAdapterPosition(0)?.itemView?.visibility == View.GONE }
        assertEquals(1, tracking.count("mail.list.smartinbox.categories_closed"))
        header.performClick() // expand again, with the new badge
        waitFor { rows().findViewHolderForAdapterPosition(0)?.itemView?.visibility == View.VISIBLE }
        assertTrue(tracking.events.any { it.startsWith("mail.list.smartinbox.categories_opened [uivariant=newbadge]") })

        // Clicking the category row selects another folder, so the wait ends once the selected id
        // is no longer the One Inbox.
        row(0).performClick() // a category row opens its folder
        waitFor { list.viewModel.selectedFolderChangedLiveData.value?.id != oneInboxId }
        select(Folder(inboxId, false))
        waitFor { rows().adapter!!.itemCount == 2 && rows().childCount == 2 }
        // Bob's row starts unselected. Clicking its contact badge selects the mail and shows the
        // checked image.
        val checked = row(1).findViewById<View>(R.id.contactBadgeCheckedImageView)
        assertEquals(View.INVISIBLE, checked.visibility)
        row(1).findViewById<View>(R.id.mailListContactBadge).performClick() // select: the badge flips
        waitFor { row(1).findViewById<View>(R.id.contactBadgeCheckedImageView).visibility == View.VISIBLE }
    }

    @Test
    fun recentInboxMailWithTrustedImageShowsIt() {
        start()
        io {
            // Mail 3 takes Generator's defaults for everything but id, uid, account and folder.
            // The assertions expect it as row 0 and as the only row with a trusted image.
            params.mailDatabase.mailDao().insertNonSuspend(Generator.mailEntity(id = 3, remoteMailUid = "3", accountId = 3, folderId = inboxId))
            params.mailDatabase.trustedDialogImageDao().insertTrustedDialogImage(listOf(TrustedDialogImageEntity(3, "http://localhost/trusted.png")))
        }
        select(Folder(inboxId, false))
        waitFor { rows().adapter!!.itemCount == 3 && rows().childCount == 3 }
        row(0).findViewById<View>(R.id.mailListTrustedImage).let {
            assertEquals(View.VISIBLE, it.visibility)
            // The image view's content description holds the image URL.
            assertEquals("http://localhost/trusted.png", it.contentDescription)
        }
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.mailListTrustedImage).visibility)
    }

    @Test
    fun oneInboxSettingChangedElsewhereSwitchesFolderAndTracksAndSmartFoldersOffFallBackToInbox() {
        start()
        select(Folder(inboxId, false))
        // Pausing and resuming after writing one_inbox_3 is what makes the fragment pick up a
        // setting changed outside it.
        waitFor { list.viewModel.isOneInboxChosen == false && rows().adapter!!.itemCount == 2 }
        val settings = app().getSharedPreferences("mail_list_settings", Context.MODE_PRIVATE)
        settings.edit().putBoolean("one_inbox_3", true).commit()
        controller.pause().resume()
        waitFor { list.viewModel.selectedFolderChangedLiveData.value?.id == oneInboxId }
        waitFor { tracking.count("mail.list.oneinbox.selected") == 1 }

        settings.edit().putBoolean("one_inbox_3", false).commit()
        controller.pause().resume()
        // Turning the setting off falls back to the real inbox, not a virtual folder.
        waitFor { list.viewModel.selectedFolderChangedLiveData.value?.let { it.id == inboxId && !it.isVirtual } == true }
        waitFor { tracking.count("mail.list.oneinbox.deselected") == 1 }

        // With the 3.SMART_FOLDERS toggle off, selecting the One Inbox directly still ends on the
        // real inbox.
        app().getSharedPreferences("feature_toggles", Context.MODE_PRIVATE).edit().putBoolean("3.SMART_FOLDERS", false).commit()
        select(Folder(oneInboxId, true))
        waitFor { list.viewModel.selectedFolderChangedLiveData.value?.let { it.id == inboxId && !it.isVirtual } == true }
    }

    @Test
    fun oneInboxRowStyling() {
        // The view is inflated without a parent and its holder is bound directly, so no adapter or
        // fragment is involved.
        val view = android.view.LayoutInflater.from(app()).inflate(R.layout.mail_list_one_inbox_folder_item, null)
        val clicks = mutableListOf<Any>()
        val holder = com.meltarix.portal.ui.maillist.oneinbox.MailListOneInboxFolderViewHolder(view, object : com.meltarix.portal.mail.maillist.ui.MailListItemActions {
            override fun itemClicked(item: com.meltarix.portal.mail.maillist.data.MailListItem, position: Int) { clicks += item }
            override fun mailBadgeClicked(item: com.meltarix.portal.mail.maillist.data.MailListMailItem) = Unit
        })
        val name = view.findViewById<TextView>(R.id.mailListFolderName)
        val preview = view.findViewById<TextView>(R.id.mailListFolderPreview)
        val label = view.findViewById<TextView>(R.id.mailListFolderNewLabel)
        // Only the two sender lists and the visibility vary between the binds below. The other
        // arguments stay fixed.
        fun bind(new: List<String>, read: List<String>, visible: Boolean = true) = holder.bind(
            com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem(7, 10, "newsletter", new, read, visible),
            com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate(isNewFolder = false), null,
        )
        // 120 new senders exceed the label's cap and show as 99+. Having new mails also makes the
        // name bold.
        bind(List(120) { "s$it" }, listOf("r"))
        assertEquals("99+ new", label.text)
        assertEquals(View.VISIBLE, label.visibility)
        // Masking the BOLD bit means a bold italic style would also pass.
        assertEquals(Typeface.BOLD, name.typeface.style and Typeface.BOLD)
        // The blank sender name is skipped in the preview. With no new mails, the label hides and
        // the name loses bold.
        bind(emptyList(), listOf("A", "", "B"))
        assertEquals("A, B", preview.text)
        assertEquals(View.GONE, label.visibility)
        assertEquals(0, name.typeface?.style?.and(Typeface.BOLD) ?: 0)
        // With no senders at all, the preview falls back to the empty-category string.
        bind(emptyList(), emptyList())
        assertEquals(app().getString(R.string.one_categories_folder_empty_label), preview.text)
        view.performClick()
        assertEquals(1, clicks.size)
        // An invisible category collapses to GONE with zero width and height, so it takes no space
        // in the list.
        bind(listOf("x"), emptyList(), visible = false)
        assertEquals(View.GONE, view.visibility)
        assertEquals(0, view.layoutParams.height)
        assertEquals(0, view.layoutParams.width)
    }
}
