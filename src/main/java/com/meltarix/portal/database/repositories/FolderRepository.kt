package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.repository.BaseRepository
import dagger.Lazy
import javax.inject.Inject

/** Repository for the folders table of the mail database. */
class FolderRepository @Inject constructor(mailDatabase: Lazy<MailDatabase>) : BaseRepository(mailDatabase)
