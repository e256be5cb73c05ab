package com.meltarix.portal.android.mail.trackandtrace.database.dao

/** Common supertype of the track-and-trace DAOs. */
abstract class BaseDao<T>
