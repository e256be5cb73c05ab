package com.meltarix.portal.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.navigationDrawer.compose.ExtendedNavDrawerTheme
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawer
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import de.web.mobile.android.mail.R

/**
 * The app's one screen: the main area with a tab per part (mail, cloud, news) and the drawer of the
 * selected part: the mail navigation drawer, or the module's drawer fragment.
 */
class HostActivity : AppCompatActivity(), HostActivityApi {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var mailDrawer: ComposeView

    /** Index of the selected tab: 0 mail, then the application's modules in order. */
    var selectedTab = TAB_MAIL
        private set

    /** The module's main fragment, or for the mail part its MailListFragment. */
    override val currentMainFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.host_main_container)
            .let { (it as? MailMainFragment)?.mailListFragment ?: it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        drawerLayout = ActivityCompat.requireViewById(this, R.id.host_drawer_layout)
        mailDrawer = ActivityCompat.requireViewById(this, R.id.host_mail_drawer)
        val navigationDrawerParams = NavigationDrawerParams(this)
        mailDrawer.setContent { ExtendedNavDrawerTheme { NavigationDrawer(navigationDrawerParams) } }

        val app = application as MailApplication
        app.modules.forEach { it.onHostActivityCreated(this) }
        listOf(R.id.host_tab_mail, R.id.host_tab_cloud, R.id.host_tab_news).forEachIndexed { tab, id ->
            ActivityCompat.requireViewById<View>(this, id).setOnClickListener { selectTab(tab) }
        }
        if (savedInstanceState == null) {
            selectTab(TAB_MAIL)
        } else {
            selectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB)
            showDrawerOfSelectedTab()
        }
    }

    override fun onResume() {
        super.onResume()
        val hostApi = (application as MailApplication).hostApi
        hostApi.syncAccounts()
        (application as MailApplication).modules.forEach { it.onPinLockingConfigured(hostApi.lockScreen.isLockConfigured) }
        if (hostApi.lockScreen.isLocked) {
            hostApi.lockScreen.callLockScreen(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SELECTED_TAB, selectedTab)
    }

    /** Shows the main and drawer fragments of the mail part (tab 0) or of a module. */
    fun selectTab(tab: Int) {
        selectedTab = tab
        val transaction = supportFragmentManager.beginTransaction()
        val module = selectedModule()
        if (module == null) {
            transaction.replace(R.id.host_main_container, MailMainFragment())
            supportFragmentManager.findFragmentById(R.id.host_module_drawer)?.let { transaction.remove(it) }
        } else {
            val app = application as MailApplication
            app.hostApi.syncAccounts()
            module.getAccountEventsHandler().onAccountSelected(app.hostApi.currentSelectedAccount)
            val fragments = module.getFragments()
            transaction.replace(R.id.host_main_container, fragments.getMainFragment(null) as Fragment)
            transaction.replace(R.id.host_module_drawer, fragments.getNavigationDrawerFragment(null), fragments.getNavigationDrawerFragmentTag())
        }
        transaction.commit()
        showDrawerOfSelectedTab()
    }

    private fun selectedModule(): ModuleApi? =
        if (selectedTab == TAB_MAIL) null else (application as MailApplication).modules[selectedTab - 1]

    private fun showDrawerOfSelectedTab() {
        mailDrawer.visibility = if (selectedTab == TAB_MAIL) View.VISIBLE else View.GONE
    }

    override fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    companion object {
        const val TAB_MAIL = 0
        private const val KEY_SELECTED_TAB = "selected_tab"
    }
}
