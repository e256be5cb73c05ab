/*
 * Lists the news categories in a fixed order. Each tag is appended to the news base URL, and the
 * first entry is the fragment's default.
 */
package com.meltarix.portal.news.categories

import androidx.annotation.StringRes
import de.web.mobile.android.mail.R

/** A news category: its tag (path of its news page) and its title. */
data class NewsCategory(val tag: String, @StringRes val title: Int)

object NewsCategoryProvider {

    private val categories = listOf(
        NewsCategory("top", R.string.news_category_top),
        NewsCategory("politics", R.string.news_category_politics),
        NewsCategory("business", R.string.news_category_business),
        NewsCategory("sports", R.string.news_category_sports),
        NewsCategory("entertainment", R.string.news_category_entertainment),
    )

    /**
     * Lets Java callers use it as a static method.
     */
    @JvmStatic
    fun getNewsCategories(): List<NewsCategory> = categories
}
