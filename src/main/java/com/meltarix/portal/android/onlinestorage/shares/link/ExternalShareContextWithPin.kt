package com.meltarix.portal.android.onlinestorage.shares.link

/** A share of another user, opened with its link id and, if it has one, its PIN. */
data class ExternalShareContextWithPin(val shareId: String, val pin: String?)
