package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.MailDatabase
import dagger.Lazy

/** Base of the mail database repositories. */
abstract class BaseRepository(private val database: Lazy<MailDatabase>) {
    /** Runs block in one database transaction: all of its writes land, or none. */
    fun runInTransaction(block: () -> Unit) = database.get().runInTransaction(Runnable { block() })
}
