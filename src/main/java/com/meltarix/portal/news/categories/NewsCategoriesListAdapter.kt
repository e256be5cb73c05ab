/*
 * Fills a list with the news categories, one TextView row each, showing the title resource and
 * tagging the row with the category tag.
 */
package com.meltarix.portal.news.categories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import de.web.mobile.android.mail.R

/** One row per news category; each row carries its category tag under R.id.category_tag. */
class NewsCategoriesListAdapter(
    private val context: Context,
    private val categories: List<NewsCategory>,
) : BaseAdapter() {

    override fun getCount() = categories.size

    override fun getItem(position: Int) = categories[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when given; otherwise it inflates the platform one-line layout,
        // whose root is a TextView, so both casts hold.
        val view = convertView as TextView?
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        val category = categories[position]
        view.setText(category.title)
        // Stored under an id key, so other tags on the row stay free, and a click handler can read
        // the tag from the view.
        view.setTag(R.id.category_tag, category.tag)
        return view
    }
}
