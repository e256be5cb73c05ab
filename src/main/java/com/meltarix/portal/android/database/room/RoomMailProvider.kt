package com.meltarix.portal.android.database.room

import android.content.Context
import android.net.Uri

/**
 * The content URIs under which changes of the mail database are announced
 * (ContentResolver.notifyChange); observers register a ContentObserver on them.
 */
class RoomMailProvider private constructor() {
    companion object {
        fun getAuthority(context: Context): String = context.packageName + ".mailprovider"

        fun getMailUri(authority: String): Uri = Uri.parse("content://$authority/mails")

        fun getSingleMailUri(authority: String, mailId: Long): Uri = Uri.withAppendedPath(getMailUri(authority), mailId.toString())

        fun getMailExtendedViewUri(authority: String): Uri = Uri.parse("content://$authority/mails_extended")

        fun getMailMovedUri(authority: String): Uri = Uri.parse("content://$authority/mails_moved")

        fun getMailStarredUri(authority: String): Uri = Uri.parse("content://$authority/mails_starred")

        fun getMailStarredExtendedViewUri(authority: String): Uri = Uri.parse("content://$authority/mails_starred_extended")
    }
}
