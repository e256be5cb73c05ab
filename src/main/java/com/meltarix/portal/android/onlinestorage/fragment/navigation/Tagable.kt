package com.meltarix.portal.android.onlinestorage.fragment.navigation

/** A fragment that names the drawer entry it belongs to. */
interface Tagable {
    val navigationTag: String?
}
