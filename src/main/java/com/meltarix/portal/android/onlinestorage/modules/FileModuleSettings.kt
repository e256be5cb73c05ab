/*
 * Gives the host an intent that opens the cloud settings screen, built from the activity the host
 * passes in.
 */
package com.meltarix.portal.android.onlinestorage.modules

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings
import com.meltarix.portal.android.onlinestorage.preferences.CloudSettingsActivity

class FileModuleSettings : Settings {
    override fun getIntentToSettingsActivity(activity: Activity): Intent = Intent(activity, CloudSettingsActivity::class.java)
}
