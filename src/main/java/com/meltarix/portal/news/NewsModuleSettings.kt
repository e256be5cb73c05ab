/*
 * Gives the host the intent that opens the news settings screen from the given activity.
 */
package com.meltarix.portal.news

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings
import com.meltarix.portal.news.preferences.NewsPreferenceActivity

class NewsModuleSettings : Settings {
    override fun getIntentToSettingsActivity(activity: Activity): Intent = Intent(activity, NewsPreferenceActivity::class.java)
}
