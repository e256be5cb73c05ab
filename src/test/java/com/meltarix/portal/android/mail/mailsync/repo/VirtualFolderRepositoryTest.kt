/*
 * Tests the virtual folder repository and the provider that DatabaseModule builds from it, on the
 * MailStorage database. It covers lookups by account and folder type, and mails linked to a folder
 * through cross-reference rows, with filters and counts. It also covers the folder's sync state
 * fields. The second test checks that updateFolders refreshes only folders already stored, keeping
 * their ids and sync dates. storeFolders adds two folders for account "a", one for "b", and an
 * xref row tying numeric account 1 to "a", which lookups by numeric id need.
 */
package com.meltarix.portal.android.mail.mailsync.repo

import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.injection.DatabaseModule
import com.meltarix.portal.model.Folder
import com.meltarix.portal.testutil.MailStorage
import com.meltarix.portal.testutil.io
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VirtualFolderRepositoryTest {
    private val s = MailStorage()
    private val repo = s.virtualFolders
    private val provider = DatabaseModule.virtualFolderProvider(repo)

    private fun storeFolders() {
        repo.insertOrUpdateFolders(listOf(
            VirtualFolderEntity(remoteUid = "news", accountId = "a", folderType = "newsletter"),
            VirtualFolderEntity(remoteUid = "one", accountId = "a", folderType = "oneinbox"),
            VirtualFolderEntity(remoteUid = "newsB", accountId = "b", folderType = "newsletter"),
        ))
        s.sql("INSERT INTO virtual_account_xref VALUES (1, 'a')")
    }

    @Test
    fun virtualFoldersHoldTheirMailsFiltersCountsAndSyncState() = io {
        storeFolders()
        val news = repo.getVirtualFolder("a", 10)!!
        // Type 10 selects the newsletter folder, which comes back as a Folder with its id and
        // true.
        assertEquals(Folder(news.id, true), provider.getVirtualFolderByFolderType(1, 10))
        assertEquals(Folder.InvalidFolder, provider.getVirtualFolderByFolderType(1, 17))
        // Type 17 is answered with InvalidFolder, but type 0 is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { provider.getVirtualFolderByFolderType(1, 0) }
        // Looking up by the type name "oneinbox" gives the same folder as type 12.
        assertEquals(repo.getVirtualFolder("a", 12)!!.id, repo.getVirtualFolderId(1, "oneinbox"))
        assertNull(repo.getVirtualFolderId(1, 3))
        assertEquals(14, VirtualFolderRepository.folderTypeOf("socialmedia"))
        // A name with no mapping falls back to 6.
        assertEquals(6, VirtualFolderRepository.folderTypeOf("unknown"))

        s.folder(1)
        val ids = s.mails.insertList(listOf(
            s.mail("old", date = 10), s.mail("unread", date = 20, unread = true), s.mail("star", date = 30, starred = true),
            s.mail("unsynced", date = 40).copy(isSynced = false), s.mail("outside", date = 50),
        ))
        // Only the first four mails are linked to the newsletter folder; "outside" stays in folder
        // 1 alone.
        s.db.mailVirtualFolderXRefDao().insertOrUpdateList(ids.take(4).map { MailVirtualFolderXRefEntity(it, news.id, "a", "MAIL") })
        val folder = Folder(news.id, true)
        // With 10 as the second argument the result is unread (date 20) and star (date 30); old,
        // dated 10, and the unsynced mail are left out.
        assertEquals(setOf(ids[1], ids[2]), repo.getMails(news, 10).first().map { it.id }.toSet())
        assertEquals(listOf(ids[1]), repo.getMails(news, 0, unreadOnly = true).first().map { it.id })
        assertEquals(listOf(ids[2]), repo.getMails(folder, setOf(MailFilter.FAVORITE)).map { it.id })
        assertEquals(3, repo.getMails(folder, setOf(MailFilter.WITH_ATTACHMENT)).size)
        assertEquals(4, repo.getNumberOfSyncedMails(news.id))
        // The newest linked mail is the unsynced one at 40; outside, at 50, is not linked and does
        // not count.
        assertEquals(40L, repo.getMostRecentMailTimeStampForFolder(1, folder))
        assertEquals(listOf("news"), repo.getVirtualFoldersForMail(ids[0]).map { it.remoteUid })
        // A mail with no cross-reference row has no virtual folder.
        assertNull(repo.getFirstVirtualFolderForMail(ids[4]))
        // each account's own folder of type 6, reached by account uid and by numeric account id
        s.folder(6, type = 6); s.folder(7, accountId = 2, uuid = "b", type = 6)
        s.mails.insertList(listOf(s.mail("inA", folderId = 6), s.mail("inB", folderId = 7, account = "b")))
        assertEquals(listOf("inB"), repo.getRemoteMailUuids("b"))
        assertEquals(listOf("inA"), s.mails.getRemoteMailUids(6, 1))

        repo.updateFolderIsRefreshing(news.id, true)
        repo.updateFolderData(news.id, 9, "e1", lastSynced = 100)
        repo.updateFolderUnreadCount(news.id, 2)
        assertEquals(1, repo.updateFolderLastVisitDate(folder, 200))
        // With updateFolderLastSync false, the refreshing flag is cleared but lastSynced stays at
        // 100.
        repo.updateBaseFolderSyncState(news.id, updateFolderLastSync = false)
        with(repo.getVirtualFolder(folder)!!) {
            assertTrue(!isRefreshing && lastSynced == 100L && lastVisit == 200L && etag == "e1" && totalNumberOfMessages == 9 && unreadCount == 2)
        }
        repo.updateFolderIsRefreshing(news.id, true)
        // Passing true writes the given time, here 300, and again clears the refreshing flag.
        repo.updateBaseFolderSyncState(news.id, true, lastSynced = 300)
        assertEquals(300L, repo.getVirtualFolder(news.id)!!.lastSynced)
        assertFalse(repo.getVirtualFolder(news.id)!!.isRefreshing)
    }

    @Test
    fun updateKeepsStoredIdsAndSyncDatesAndSkipsUnknownFolders() = io {
        storeFolders()
        val stored = repo.getVirtualFolders("a").associateBy { it.remoteUid }
        // Sync dates are set in the database first, so the update below can be shown not to
        // overwrite them.
        repo.updateFolderData(stored.getValue("news").id, 1, null, lastSynced = 111)
        repo.updateFolderLastVisitDate(Folder(stored.getValue("news").id, true), 222)
        // The incoming news entity carries id 999 and sync dates 5 and 6, which must not replace
        // the stored ones; brandNew is not stored yet.
        repo.updateFolders("a", listOf(
            VirtualFolderEntity(id = 999, remoteUid = "news", accountId = "a", folderType = "newsletter", etag = "new", lastSynced = 5, lastVisit = 6, totalNumberOfMessages = 7),
            VirtualFolderEntity(remoteUid = "brandNew", accountId = "a", folderType = "contracts"),
        ))
        val after = repo.getVirtualFolders("a").associateBy { it.remoteUid }
        // brandNew was not added, and "one", absent from the list, was not removed.
        assertEquals(setOf("news", "one"), after.keys)
        with(after.getValue("news")) {
            // The stored id, lastSynced 111 and lastVisit 222 are kept, while the etag and the
            // message count of 7 come from the incoming entity.
            assertTrue(id == stored.getValue("news").id && lastSynced == 111L && lastVisit == 222L && etag == "new" && totalNumberOfMessages == 7)
        }
        // Folders are deleted by remote uid.
        repo.deleteFolders(listOf("one"))
        assertEquals(setOf("news"), repo.getVirtualFolders("a").map { it.remoteUid }.toSet())
        repo.deleteAllFoldersForAccount("a")
        assertTrue(repo.getVirtualFolders("a").isEmpty())
        // Deleting everything of account "a" leaves account "b"'s folder in place.
        assertEquals(1, repo.getVirtualFolders("b").size)
    }
}
