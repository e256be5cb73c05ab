package com.meltarix.portal.iap

/**
 * Where the app offers an in-app purchase; [iapIdentifier] names it in the IAP configuration.
 */
enum class EntryPoint(val iapIdentifier: String) {
    MAIL_TRACK_FREE("mail_track_free"),
    MAIL_TRACK_FREE_COM("mail_track_free_com"),
    NAVIGATION_DRAWER("mail_navigation_drawer"),
    NAVIGATION_DRAWER_COM("mail_navigation_drawer_com");

    companion object {
        /** Accounts of the international (.com) brand buy through their own entry points. */
        fun getEntryPointForAccount(isGMXCom: Boolean, entryPoint: EntryPoint): EntryPoint = when {
            !isGMXCom -> entryPoint
            entryPoint == MAIL_TRACK_FREE -> MAIL_TRACK_FREE_COM
            entryPoint == NAVIGATION_DRAWER -> NAVIGATION_DRAWER_COM
            else -> entryPoint
        }
    }
}
