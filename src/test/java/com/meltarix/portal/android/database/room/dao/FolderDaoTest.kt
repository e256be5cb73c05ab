/*
 * Exercises the folder DAO on the test MailStorage database. Account "a" gets three folders: a
 * type-0 root with two children, one of them not synced. Account "b" gets one folder. The lookups,
 * counts and update queries then run over these four rows. The expected values show that
 * MailStorage gives folder n the path "/fn" and the remote uid "rn".
 */
package com.meltarix.portal.android.database.room.dao

import com.meltarix.portal.android.database.room.entities.SortingPathUpdate
import com.meltarix.portal.testutil.MailStorage
import com.meltarix.portal.testutil.io
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FolderDaoTest {
    private val s = MailStorage()
    private val dao = s.db.folderDao()

    @Test
    fun looksUpCountsAndUpdatesFoldersOfAnAccount() = io {
        s.folder(1, type = 0); s.folder(2, type = 6, parent = 1); s.folder(3, type = 2, parent = 1, sync = false)
        s.folder(4, accountId = 2, uuid = "b", type = 0)
        dao.updateUnreadCount(1, 3); dao.updateUnreadCount(2, 4); dao.updateUnreadCount(4, 5)
        assertEquals(listOf(1L, 2L, 3L), dao.getAllByAccountSorted("a").map { it.id }.sorted())
        // Folders 2 and 3 have parent 1, so only the root is left.
        assertEquals(listOf(1L), dao.getAllWithoutSubFoldersByAccountSorted("a").map { it.id })
        assertEquals(listOf(1L, 2L), dao.getAllFolders("a", setOf(0, 6)).map { it.id })
        assertEquals(2L, dao.getByAccountAndPath("a", "/f2")!!.id)
        assertEquals(3L, dao.getByAccountAndRemoteUid("a", "r3")!!.id)
        assertNull(dao.getByAccountAndRemoteUid("b", "r3"))
        assertEquals(listOf(1L, 4L), dao.getByTypesFlowable(setOf(0)).blockingFirst().map { it.id })
        assertEquals(2L, dao.getById(2)!!.id)
        assertEquals(listOf(1L, 2L), dao.getSyncEnabledFolderList(1).map { it.id })
        assertEquals(3, dao.getFolderCount("a"))
        // The expected sum is 3, folder 1's unread count; folder 2's count of 4 is not part of it.
        assertEquals(3, dao.getSumOfUnreadMailsByAccountUuid("a"))
        // Type 0 and type 6 folders across both accounts add up to 3 + 4 + 5 = 12.
        assertEquals(12, dao.getUnreadCountOfFoldersByType(setOf(0, 6)))
        assertEquals(listOf(2L, 3L), dao.getSubFolders(1).map { it.id })
        assertEquals(2, dao.getByIdWithSubFolderCount(1)!!.subCount)
        // A folder without children gives null here rather than 0.
        assertNull(dao.getByIdWithSubFolderCount(2)!!.subCount)
        assertEquals(listOf(2L), dao.getFoldersWithCount("a", 1, setOf(6)).first().map { it.folder.id })

        dao.updateFolderNameAndPath(2, "n", "/n")
        dao.updateFolderSyncState(3, true)
        dao.updateFolderEtag(1, "e"); dao.updateFolderLastSync(1, 77); dao.updateFolderLastVisitDate(1, 88)
        dao.updateFolderIsRefreshing(1, true)
        // Id 9 matches no folder, so only folder 1 gets a new sorting path.
        dao.updateSortingPaths(listOf(SortingPathUpdate(1, "b"), SortingPathUpdate(9, "x")))
        dao.updateFolder(3, "three", 1, 10)
        // The separate updates to folder 1 above are all read back together from one row.
        with(dao.getFolder(1)) { assertTrue(etag == "e" && lastSynchronized == 77L && lastVisit == 88L && lastAccessed && sortingPath == "b") }
        assertEquals("/n", dao.getFolder(1L, "/n")!!.folderPath)
        // The single updateFolder call above set folder 3's name, its unread count of 1 and its
        // total of 10 together.
        with(dao.getFolder(3)) { assertTrue(isSyncEnabled && folderName == "three" && unreadCount == 1 && totalCount == 10) }
        // The return value is the number of rows changed, and folder 1's etag is among them.
        assertEquals(2, dao.resetEtagForUnifiedInbox())
        assertNull(dao.getFolder(1).etag)
        // The three rows of account "a" are deleted, while folder 4 of account "b" stays.
        assertEquals(3, dao.deleteByAccountUuid("a"))
        assertFalse(dao.getAllByAccountSorted("b").isEmpty())
    }
}
