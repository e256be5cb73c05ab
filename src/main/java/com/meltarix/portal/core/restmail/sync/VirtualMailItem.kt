package com.meltarix.portal.core.restmail.sync

/** A mail listed in a virtual folder. */
data class VirtualMailItem(val mailId: Long, val remoteMailUid: String, val folderId: Long, val internalDate: Long)
