package com.meltarix.portal.android.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.meltarix.portal.android.database.room.dao.AccountPreBiddingAdUnitDao
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.dao.InboxAdImageDao
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.android.database.room.entities.InboxAdMessageEntity

@Database(
    entities = [InboxAdData::class, InboxAdImage::class, AccountPreBiddingAdUnitEntity::class, InboxAdMessageEntity::class],
    version = 1,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class InboxAdRoomDatabase : RoomDatabase() {
    abstract fun inboxAdDao(): InboxAdDao
    abstract fun inboxAdImageDao(): InboxAdImageDao
    abstract fun accountPreBiddingAdUnitDao(): AccountPreBiddingAdUnitDao
}
