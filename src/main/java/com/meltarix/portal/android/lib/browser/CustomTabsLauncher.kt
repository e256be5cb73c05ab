package com.meltarix.portal.android.lib.browser

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import javax.inject.Inject

/**
 * Opens web pages in a Custom Tab of the user's browser.
 */
class CustomTabsLauncher @Inject constructor() {
    fun launch(uri: Uri, activity: Activity) {
        CustomTabsIntent.Builder().build().launchUrl(activity, uri)
    }
}
