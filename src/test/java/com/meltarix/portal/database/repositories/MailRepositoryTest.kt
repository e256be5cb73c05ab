/*
 * Exercises the mail repository and its DAO against the Room database that MailStorage provides
 * under Robolectric. It checks flag, move and delete calls, listing and filter queries, trimming
 * of mails outside the sync interval, and the content URIs announced through the content resolver.
 * Each test creates its folders first and inserts mails for account "a" through insertList, which
 * returns the row ids in input order. It then reads the state back through the DAO or the
 * repository. The notified() helper reads the URIs recorded by Robolectric's shadow content
 * resolver, in the order they were sent.
 */
package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.RoomMailProvider
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.testutil.MailStorage
import com.meltarix.portal.testutil.io
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailRepositoryTest {
    private val s = MailStorage()
    private val repo = s.mails
    private val dao = s.db.mailDao()
    private val authority = RoomMailProvider.getAuthority(s.context)
    private fun notified() = shadowOf(s.context.contentResolver).notifiedUris.map { it.uri }

    @Test
    fun storesFlagsMovesAndAnnouncesMails() = io {
        s.folder(1); s.folder(2)
        // Destructuring takes the two ids in the order of the input list, so id1 belongs to u1 and
        // id2 to u2.
        val (id1, id2) = repo.insertList(listOf(s.mail("u1"), s.mail("u2")))
        repo.updateMailStarredState("a", arrayOf("u1"), true)
        repo.updateMailStarredState(listOf(id2), true)
        repo.updateMailUnread(listOf(id1), true)
        repo.updateMailAnsweredState(id1, true)
        repo.updateMailForwardedState(id1, true)
        repo.setMessagesHidden(setOf(id2), 1)
        // u1 is passed twice. The assertions below still expect exactly one u1 row, now in folder
        // 2 and none left in folder 1.
        repo.moveMessages("a", arrayOf("u1", "u1"), 2)
        val m1 = dao.getMail(id1)!!
        assertTrue(m1.isStarred && m1.isUnread && m1.isAnswered && m1.isForwarded)
        assertEquals(2L, repo.getMail(2, "u1")!!.folderId)
        assertNull(repo.getMail(1, "u1"))
        assertTrue(dao.getMail(id2)!!.isStarred && dao.getMail(id2)!!.isVisible == 1)
        // The whole sequence of calls above must announce exactly these three URIs in this order.
        // Any extra or missing notification fails the test.
        assertEquals(
            listOf(RoomMailProvider.getMailStarredUri(authority), RoomMailProvider.getMailMovedUri(authority),
                RoomMailProvider.getMailExtendedViewUri(authority)),
            notified(),
        )
    }

    @Test
    fun insertOrUpdateUpdatesTheRowOfTheSameRemoteUidAndAccount() = io {
        // Inserting the same remote uid for the same account a second time, with date 9 instead of
        // 5 and now starred, returns the first row id and overwrites that row's fields.
        val id = dao.insertOrUpdate(s.mail("u1", date = 5))
        assertEquals(id, dao.insertOrUpdate(s.mail("u1", date = 9, starred = true)))
        assertEquals(9L, dao.getMail(id)!!.receivedDate)
        assertTrue(dao.getMail(id)!!.isStarred)
        // The same uid under account "b" gets its own row, so each account holds one u1 row and
        // the sum checked below is 2.
        val other = dao.insertOrUpdate(s.mail("u1", account = "b"))
        assertTrue(other != id)
        assertEquals(2, dao.getMailsByRemoteUids("a", listOf("u1")).size + dao.getMailsByRemoteUids("b", listOf("u1")).size)
    }

    @Test
    fun operationsOnManyIdsRunInChunksBelowSqlitesLimit() = io {
        s.folder(1); s.folder(2)
        // Only u1 to u3 exist. Every other uid or id matches no row, so each count below comes
        // from these three mails.
        val ids = repo.insertList((1..3).map { s.mail("u$it") })
        val uids = (1..40_000).map { "u$it" }
        // manyIds holds 3 + 40,001 ids and uids holds 40,000 strings, more than SQLite binds in
        // one statement by default, so the calls below are expected to split the lists.
        val manyIds = ids + (10_000L..50_000L)
        repo.updateMailStarredState("a", uids.toTypedArray(), true)
        repo.moveMessages("a", uids.toTypedArray(), 2)
        assertEquals(setOf("u1", "u2", "u3"), repo.getExistingRemoteMailUids(2, uids).toSet())
        assertEquals(3, repo.getMailsByRemoteUuids(1, uids).count())
        assertEquals(3, repo.getMailsByIds("a", manyIds).count { it.isStarred })
        repo.updateMailStarredState(manyIds, false)
        assertEquals(0, repo.getMailsByIds("a", manyIds).count { it.isStarred })
        // Deleting by id removes the three moved mails, which leaves folder 2 empty.
        repo.deleteMails(manyIds)
        assertTrue(repo.getMailsByFolderIdAndAccountUid(2, "a").isEmpty())
    }

    @Test
    fun redundantMailsOutsideTheSyncIntervalAreHiddenWhenStarredAndDeletedOtherwise() = io {
        s.folder(1)
        // Dates run from 10 to 50 in steps of 10, and only u2 (date 20) is starred.
        val ids = repo.insertList((1..5).map { s.mail("u$it", date = it * 10L, starred = it == 2) })
        // With 2 as the last argument, the two newest mails u4 and u5 stay synced. Of the older
        // ones, starred u2 is kept but loses isSynced and isVisibleForPush, while u1 and u3 are
        // deleted.
        repo.removeRemovableMessagesOutsideOfSyncInterval("a", 1, 2)
        val kept = repo.getMailsByFolderIdAndAccountUid(1, "a").associateBy { it.remoteMailUid }
        assertEquals(setOf("u2", "u4", "u5"), kept.keys)
        assertFalse(kept.getValue("u2").isSynced || kept.getValue("u2").isVisibleForPush)
        assertTrue(kept.getValue("u4").isSynced)
        // Only the starred mail that was kept is announced, through its single-mail URI. ids[1] is
        // u2's row.
        assertEquals(listOf(RoomMailProvider.getSingleMailUri(authority, ids[1])), notified())
        // The sync point is the date of the oldest mail still synced: u4 at 40, not u2 at 20. Two
        // mails remain synced.
        assertEquals(40L, repo.getSyncPointDateMillis("a", 1))
        assertEquals(2, repo.getNumberOfSyncedMails("a", 1))
        // Widening the interval to 5 brings nothing back: the deleted rows stay gone and the same
        // three rows remain.
        repo.removeRemovableMessagesOutsideOfSyncInterval("a", 1, 5)
        assertEquals(3, repo.getMailsByFolderIdAndAccountUid(1, "a").size)
    }

    @Test
    fun folderAndUnifiedInboxListingsApplyMailFilterSets() = io {
        // The unified listing below takes mails from folders 1 and 2 (types 0 and 6) but not from
        // folder 3 (type 2).
        s.folder(1, type = 0); s.folder(2, type = 6); s.folder(3, type = 2)
        val ids = repo.insertList(listOf(
            s.mail("plain", date = 1), s.mail("unread", date = 2, unread = true),
            s.mail("star", date = 3, starred = true), s.mail("noAtt", date = 4).copy(hasAttachment = false),
            s.mail("ad", date = 5, type = "emailAd"), s.mail("hiddenConv", date = 6),
            s.mail("inbox6", folderId = 2, date = 7), s.mail("other", folderId = 3, date = 8),
        ))
        // Every mail gets a conversation row c0 to c7. Only index 5 (hiddenConv) gets "x" in the
        // third column, which drops it from the folder listing but not from the unified one.
        ids.forEachIndexed { i, id -> s.sql("INSERT INTO conversation_mail_xref VALUES (?, ?, ?, 0)", id, "c$i", if (i == 5) "x" else null) }
        fun folder(vararg f: MailFilter) = repo.getMailsForFolder(1, 1, f.toSet()).map { it.id }
        fun unified(vararg f: MailFilter) = repo.getMailsForFolder(-100, -200, f.toSet()).map { it.id }
        // Listings run newest date first. Folder 1 shows its five mails without hiddenConv, and
        // the ad is included.
        assertEquals(ids.slice(0..4).reversed(), folder())
        assertEquals(listOf(ids[1]), folder(MailFilter.UNREAD))
        assertEquals(listOf(ids[2]), folder(MailFilter.FAVORITE))
        // noAtt is the only folder 1 mail without an attachment, so it is the one that drops out.
        assertEquals(ids.slice(listOf(4, 2, 1, 0)), folder(MailFilter.WITH_ATTACHMENT))
        // Filters combine with AND, and no mail here is both unread and starred.
        assertEquals(emptyList<Long>(), folder(MailFilter.UNREAD, MailFilter.FAVORITE))
        // The unified listing, asked with -100 and -200, spans folders 1 and 2 newest first. It
        // includes hiddenConv and leaves out the ad and the mail of the type 2 folder.
        assertEquals(ids.slice(listOf(6, 5, 3, 2, 1, 0)), unified())
        assertEquals(listOf(ids[2]), unified(MailFilter.FAVORITE, MailFilter.WITH_ATTACHMENT))
    }

    @Test
    fun newMailsOfSyncedFoldersInboxAdsAndHiddenSyncPoint() = io {
        // Folder 2 is created with sync off.
        s.folder(1); s.folder(2, sync = false)
        val push = { m: MailEntity -> m.copy(isVisibleForPush = true) }
        val ids = repo.insertList(listOf(
            push(s.mail("old", date = 10, unread = true)), push(s.mail("new", date = 20, unread = true)),
            push(s.mail("read", date = 30)), push(s.mail("unsynced", folderId = 2, date = 40, unread = true)),
            s.mail("ad1", date = 50, hidden = 1, type = "emailAd", unread = true), s.mail("ad2", date = 60, type = "emailAd"),
            s.mail("ad3", folderId = 2, date = 5, hidden = 1, type = "emailAd"),
        ))
        // Only "new" is returned. "old" is left out with date 10, equal to the bound, and so are
        // "read", "unsynced" in the unsynced folder, and the ads.
        assertEquals(listOf(ids[1]), repo.getNewMailsInSyncedFolder(1, 10).map { it.mailId })
        // Of the three ads, only ad1 is returned for the arguments 1 and 1. The lookup with 2
        // returns nothing, although ad3 is stored in folder 2.
        assertEquals(listOf(ids[4]), repo.getInboxAdsByFolder(1, 1).map { it.id })
        assertTrue(repo.getInboxAdsByFolder(2, 1).isEmpty())
        assertEquals(10L, repo.getSyncPointDateMillis("a", 1))
        // In folder 2, ad3 dated 5 counts only for the variant that includes hidden mails. Without
        // it, the earliest date is that of "unsynced", 40.
        assertEquals(5L, repo.getSyncPointDateMillisIncludingHiddenMails("a", 2))
        assertEquals(40L, repo.getSyncPointDateMillis("a", 2))
        repo.updateInboxAdAsRead("ad1")
        assertFalse(dao.getMail(ids[4])!!.isUnread)
        // Account "a" reports hidden inbox ads before the cleanup.
        // deleteAllSwipedInboxAdsForAccount(1) returns true, and afterwards none are reported.
        assertTrue(repo.areInboxAdsHidden("a"))
        assertTrue(repo.deleteAllSwipedInboxAdsForAccount(1))
        assertFalse(repo.areInboxAdsHidden("a"))
        // deleteAllInboxAds also removes ad2, which was never hidden.
        repo.deleteAllInboxAds()
        assertNull(dao.getMail(ids[5]))
    }
}
