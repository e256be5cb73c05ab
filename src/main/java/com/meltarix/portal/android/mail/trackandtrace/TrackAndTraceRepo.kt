package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderMetaDao
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import javax.inject.Inject

/** Parcel-tracking data of the mails: the stored orders of each account. */
class TrackAndTraceRepo @Inject constructor(private val genericOrderMetaDao: GenericOrderMetaDao) {

    /** Stores the order (or updates the stored one with its id) and tells the account's order list. */
    suspend fun storeOrder(order: GenericOrderMetaEntity) {
        if (genericOrderMetaDao.insert(order) == -1L) genericOrderMetaDao.update(order)
        genericOrderMetaDao.triggerUIUpdate(order.accountUid)
    }

    /** The account's orders that are not marked to delete, paged. */
    fun getOrders(accountUid: String) = genericOrderMetaDao.getGenericOrdersByAccountUid(accountUid)
}
