package com.meltarix.portal.ui.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.emigdomains.BuildConfig
import de.web.mobile.android.mail.R

/** About the app: name and version, plus the news source note when opened from the news tab. */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.about)
        var text = getString(R.string.about_app_text, getString(R.string.app_name), BuildConfig.MAIL_VERSION_NAME)
        if (intent.getBooleanExtra(EXTRA_SHOW_NEWS_INFO, false)) {
            text += "\n\n" + getString(R.string.about_news_text)
        }
        setContentView(TextView(this).apply {
            this.text = text
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        })
    }

    companion object {
        private const val EXTRA_SHOW_NEWS_INFO = "show_news_info"

        @JvmStatic
        fun getIntent(context: Context, showNewsInfo: Boolean): Intent =
            Intent(context, AboutActivity::class.java).putExtra(EXTRA_SHOW_NEWS_INFO, showNewsInfo)
    }
}
