/*
 * Drives the host activity in Robolectric into the news tab and checks the drawer fragment it
 * shows: the title, an About footer with no count, and one list row per category from
 * NewsCategoryProvider. A row click must close the drawer and reload the news web view for that
 * category. So the test opens the drawer first, then pumps the drawer's scroll and the main
 * looper, and then reads the fragment's category and the web view's last URL and headers. Started
 * activities are read from the shadow's queue in the order the clicks made them.
 */
package com.meltarix.portal.news

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.meltarix.portal.news.categories.NewsCategoryProvider
import com.meltarix.portal.news.preferences.NewsPreferenceActivity
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.preferences.AboutActivity
import de.web.mobile.android.mail.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsDrawerFragmentTest {

    @Test
    fun newsTabShowsDrawerWhoseCategoriesSettingsAndAboutWork() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        activity.findViewById<View>(R.id.host_tab_news).performClick()
        // The tab click posts a fragment transaction, and idling the main looper runs it, so the
        // drawer fragment can then be found by its tag.
        looper.idle()
        val drawer = activity.supportFragmentManager.findFragmentByTag(NewsDrawerFragment.TAG) as NewsDrawerFragment
        val view = drawer.requireView()
        val news = activity.currentMainFragment as NewsFragment
        assertEquals(activity.getString(R.string.news_navigation_drawer_title),
            view.findViewById<TextView>(R.id.toolbarLogoTextView).text.toString())
        val footer = view.findViewById<View>(R.id.aboutFooterLayout)
        assertEquals(View.VISIBLE, footer.visibility)
        assertEquals(activity.getString(R.string.about),
            footer.findViewById<TextView>(R.id.navigationDrawerFolderNameTextView).text.toString())
        // The footer uses the drawer's row views, and its count view must be hidden for About.
        assertEquals(View.GONE, footer.findViewById<View>(R.id.navigationDrawerCountTextView).visibility)

        val list = view.findViewById<ListView>(R.id.news_drawer_list)
        val categories = NewsCategoryProvider.getNewsCategories()
        assertEquals(categories.size, list.adapter.count)
        // Builds each row straight from the adapter, which needs no layout pass; each row must
        // carry its category's tag under R.id.category_tag, in provider order.
        val rows = categories.indices.map { list.adapter.getView(it, null, list) }
        assertEquals(categories.map { it.tag }, rows.map { it.getTag(R.id.category_tag) })
        // Index 1 is also the row clicked below, so the provider must give at least two
        // categories.
        assertEquals(activity.getString(categories[1].title), (rows[1] as TextView).text.toString())

        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.host_drawer_layout)
        // Opened without animation so the item click has an open drawer to close, which the
        // isDrawerOpen check below relies on.
        drawerLayout.openDrawer(GravityCompat.START, false)
        list.performItemClick(rows[1], 1, 1)
        // the drawer's close animation advances on draw passes, which Robolectric does not run here
        repeat(40) { drawerLayout.computeScroll(); looper.idleFor(Duration.ofMillis(25)) }
        // The news fragment was fetched before the click, so the click must update that same
        // NewsFragment instance.
        assertEquals(categories[1].tag, news.category)
        val webView = shadowOf(news.view as android.webkit.WebView)
        // The loaded URL ends with "/" plus the chosen tag, and the load sent the X-UI-DEV header.
        assertTrue(webView.lastLoadedUrl.endsWith("/" + categories[1].tag))
        assertTrue(webView.lastAdditionalHttpHeaders.containsKey("X-UI-DEV"))
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START))

        view.findViewById<View>(R.id.toolbarSettingsImageButton).performClick()
        // nextStartedActivity takes the intent off the queue, so the next read returns the
        // footer's intent, not the settings one again.
        assertEquals(NewsPreferenceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        footer.performClick()
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, about.component?.className)
        // Defaulting to false makes a missing show_news_info extra fail the check.
        assertTrue(about.getBooleanExtra("show_news_info", false))
    }
}
