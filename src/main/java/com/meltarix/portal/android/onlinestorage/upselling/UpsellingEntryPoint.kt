package com.meltarix.portal.android.onlinestorage.upselling

/** A place where the module offers upgrades: its IAP entry-point id and its tracking campaign. */
sealed class UpsellingEntryPoint(val iapIdentifier: String, val campaign: String) {
    class DrawerBanner : UpsellingEntryPoint("cloud_drawer_banner", "drawer_banner")
}
