package com.meltarix.portal.testutil

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.injection.DatabaseModule
import dagger.Lazy

/** Builds with DatabaseModule's in-memory databases, leaving its setting as it was. */
fun <T> inMemory(build: DatabaseModule.() -> T): T {
    val was = DatabaseModule.inMemory
    DatabaseModule.inMemory = true
    return try { DatabaseModule.build() } finally { DatabaseModule.inMemory = was }
}

/** The mail database and its repositories as DatabaseModule provides them to the app component, in memory. */
class MailStorage {
    val context: Context = ApplicationProvider.getApplicationContext()
    val db: MailDatabase = inMemory { mailDatabase(context) }
    val lazyDb = Lazy { db }
    val mails = DatabaseModule.mailRepository(context, lazyDb, MailProviderClient(lazyDb))
    val virtualFolders = DatabaseModule.virtualFolderRepository(lazyDb)

    /** Rows of tables no DAO writes (conversation links, account mappings). */
    fun sql(sql: String, vararg args: Any?) = db.openHelper.writableDatabase.execSQL(sql, args)

    fun folder(id: Long, accountId: Long = 1, uuid: String = "a", type: Int = 0, sync: Boolean = true, parent: Long? = null) =
        db.folderDao().insertNonSuspend(
            FolderEntity(id, accountId, uuid, type, "f$id", "/f$id", parent, "r$id", isSyncEnabled = sync),
        )

    fun mail(uid: String, folderId: Long = 1, account: String = "a", date: Long = 1, starred: Boolean = false,
             hidden: Int = 0, unread: Boolean = false, type: String = "email") =
        Generator.mailEntity(0, uid, 1, account, folderId = folderId, isStarred = starred, isHidden = hidden,
            mailType = type, date = date, internalDate = date, isUnread = unread)
}
