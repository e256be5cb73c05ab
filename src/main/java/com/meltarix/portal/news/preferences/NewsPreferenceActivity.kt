/*
 * Shows a single checkbox for breaking news, bound to NewsPreferenceManager; each change is stored
 * at once.
 */
package com.meltarix.portal.news.preferences

import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import de.web.mobile.android.mail.R

/** Settings of the news tab: breaking-news messages on or off. */
class NewsPreferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.news_settings_title)
        val newsPreferenceManager = NewsPreferenceManager()
        setContentView(CheckBox(this).apply {
            setText(R.string.news_settings_breaking_news)
            // Starts from the stored value, which is on until the user turns it off.
            isChecked = newsPreferenceManager.isBreakingNewsEnabled
            setOnCheckedChangeListener { _, checked ->
                newsPreferenceManager.isBreakingNewsEnabled = checked
                // Turning it off also drops any stored breaking-news message, so none stays shown
                // while the feature is off.
                if (!checked) newsPreferenceManager.clearBreakingNewsAttentionMessage()
            }
        })
    }
}
