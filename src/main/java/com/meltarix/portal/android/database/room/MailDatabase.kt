package com.meltarix.portal.android.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.dao.MailVirtualFolderXRefDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.database.room.dao.VirtualFolderDao
import com.meltarix.portal.android.database.room.entities.AccountEntity
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.ConversationMailXRefEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.MessageLabelXRefEntity
import com.meltarix.portal.android.database.room.entities.NotificationMailView
import com.meltarix.portal.android.database.room.entities.ShoppingFilterEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.database.room.entities.VirtualAccountInfoEntity
import com.meltarix.portal.android.database.room.entities.VirtualAccountXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity

@Database(
    entities = [
        MailEntity::class, FolderEntity::class, AttachmentEntity::class, VirtualFolderEntity::class,
        MailVirtualFolderXRefEntity::class, TrustedDialogImageEntity::class, ConversationMailXRefEntity::class,
        MessageLabelXRefEntity::class, ShoppingFilterEntity::class, AccountEntity::class,
        VirtualAccountInfoEntity::class, VirtualAccountXRefEntity::class,
    ],
    views = [NotificationMailView::class],
    version = 1,
    exportSchema = false,
)
abstract class MailDatabase : RoomDatabase() {
    abstract fun mailDao(): MailDao
    abstract fun folderDao(): FolderDao
    abstract fun attachmentDao(): AttachmentDao
    abstract fun virtualFolderDao(): VirtualFolderDao
    abstract fun mailVirtualFolderXRefDao(): MailVirtualFolderXRefDao
    abstract fun trustedDialogImageDao(): TrustedDialogImageDao
}
