package com.meltarix.portal.android.database.room.dao

import com.meltarix.portal.android.database.room.entities.MailListEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import timber.log.Timber

/** A folder that vanished while being observed gives an empty list instead of an error. */
fun Flow<List<MailListEntity>>.handleUnknownFolder(): Flow<List<MailListEntity>> = catch { error ->
    Timber.w(error, "mail list of an unknown folder")
    emit(emptyList())
}
