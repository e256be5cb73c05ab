/*
 * Shows one text line from a string resource, with the installed app's version name filled in.
 */
package com.meltarix.portal.android.onlinestorage.preferences.about

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.meltarix.portal.android.onlinestorage.module.R

/** About the cloud storage: its name and the app's version. */
class AboutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(TextView(this).apply { text = getString(R.string.cloud_about_text, version) })
    }
}
