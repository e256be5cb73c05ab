/*
 * Hands tests the mail database and mail repository that the app component holds, both looked up
 * by name through `appGraph`. It also builds a virtual-folder repository over that same database
 * instance. `sql` writes rows that have no DAO. `folder` inserts folder rows with defaults. `mail`
 * only builds an entity, which the caller still has to store.
 */
package com.meltarix.portal.testutil

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.injection.DatabaseModule
import dagger.Lazy

/** The mail database and its repositories as the app component holds them (call them off the main thread: [io]). */
class MailStorage {
    val context: Context = ApplicationProvider.getApplicationContext()
    val db: MailDatabase = appGraph("mailDatabaseProvider")
    /**
     * Wraps the already built database so `virtualFolderRepository` works on the same instance as
     * the app component.
     */
    val lazyDb = Lazy { db }
    val mails: MailRepository = appGraph("mailRepositoryProvider")
    val virtualFolders = DatabaseModule.virtualFolderRepository(lazyDb)

    /** Rows of tables no DAO writes (conversation links, account mappings). */
    fun sql(sql: String, vararg args: Any?) = db.openHelper.writableDatabase.execSQL(sql, args)

    /**
     * Inserts directly, with no suspension. For example, `folder(3)` stores folder id 3 for
     * account 1 with the strings f3, /f3 and r3, no parent and sync on.
     */
    fun folder(id: Long, accountId: Long = 1, uuid: String = "a", type: Int = 0, sync: Boolean = true, parent: Long? = null) =
        db.folderDao().insertNonSuspend(
            FolderEntity(id, accountId, uuid, type, "f$id", "/f$id", parent, "r$id", isSyncEnabled = sync),
        )

    /**
     * Returns an unsaved entity with id 0. `date` fills both the date and the internal date.
     */
    fun mail(uid: String, folderId: Long = 1, account: String = "a", date: Long = 1, starred: Boolean = false,
             hidden: Int = 0, unread: Boolean = false, type: String = "email") =
        Generator.mailEntity(0, uid, 1, account, folderId = folderId, isStarred = starred, isHidden = hidden,
            mailType = type, date = date, internalDate = date, isUnread = unread)
}
