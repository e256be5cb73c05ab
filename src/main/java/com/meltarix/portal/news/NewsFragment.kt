/*
 * Shows the news tab as one web view that loads the news base URL plus the current category tag,
 * sending the extra headers that NewsHeaderProvider builds for the best matching account and the
 * device. The category survives recreation through the saved state. The news drawer changes it
 * through newsDrawerClickedForCategory, which reloads at once while a view exists.
 */
package com.meltarix.portal.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.news.categories.NewsCategoryProvider
import com.meltarix.portal.news.preferences.NewsAccountFilter
import com.meltarix.portal.news.webview.NewsHeaderProvider
import de.web.mobile.android.mail.R

/**
 * Main fragment of the news tab: a web view showing the news page of one category, loaded with the
 * news headers.
 */
class NewsFragment : Fragment(), ModuleFragmentApi {

    private var webView: WebView? = null
    /**
     * Starts as the first provider category, so a fresh fragment opens the top news.
     */
    var category: String = NewsCategoryProvider.getNewsCategories().first().tag
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A restored state wins over the default; without a bundle or key the current value stays.
        category = savedInstanceState?.getString(KEY_CATEGORY) ?: category
        return WebView(requireContext()).also {
            // With a WebViewClient set, links open inside this web view instead of being handed to
            // another app.
            it.webViewClient = WebViewClient()
            webView = it
            loadCategory()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CATEGORY, category)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the view makes any later loadCategory return early until onCreateView builds a
        // new one.
        webView = null
    }

    /**
     * Works without a view too: the category is kept and loaded by the next onCreateView.
     */
    fun newsDrawerClickedForCategory(category: String) {
        this.category = category
        loadCategory()
    }

    private fun loadCategory() {
        val view = webView ?: return
        val app = requireContext().applicationContext as MailApplication
        // Headers are built on each load, so they follow the account selected at that moment.
        val headers = NewsHeaderProvider(NewsAccountFilter(ComponentProvider.getApplicationComponent().getPreferences()))
            .provideAdditionHeaders(DeviceInfoCreator(app, ConnectivityManagerWrapper(app)))
        // The tag is appended as is, e.g. the base URL followed by "politics".
        view.loadUrl(getString(R.string.news_base_url) + category, headers)
    }

    companion object {
        private const val KEY_CATEGORY = "category"

        /**
         * The fragment starts with no arguments, so its category comes only from the default, the
         * saved state or the drawer.
         */
        fun newInstance(): NewsFragment = NewsFragment()
    }
}
