/*
 * Hosts the mail part and the application's modules in one activity. Tab 0 is mail and tab n is
 * modules[n-1]. selectTab swaps the fragments in the main container and the module drawer, while
 * the Compose mail drawer is visible only on the mail tab. The selected tab is kept in the saved
 * state, and new intents choose a tab through the modules' intent resolvers. Attention messages
 * are fetched on every resume and whenever the drawer's selected account changes. Each is
 * remembered per tab together with its account's uuid and marks the tab label until the tab is
 * opened or the message expires.
 */
package com.meltarix.portal.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.inapppurchase.ui.OnBannerClickListener
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.navigationDrawer.compose.ExtendedNavDrawerTheme
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawer
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLayer
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The app's one screen: the main area with a tab per part (mail, cloud, news) and the drawer of the
 * selected part: the mail navigation drawer, or the module's drawer fragment.
 */
class HostActivity : AppCompatActivity(), HostActivityApi, OnBannerClickListener {

    /**
     * Assigned in onCreate; closeDrawer depends on it.
     */
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var mailDrawer: ComposeView

    /** Index of the selected tab: 0 mail, then the application's modules in order. */
    var selectedTab = TAB_MAIL
        /**
         * Written only by selectTab and by the restore in onCreate, so it always equals the last
         * tab whose fragments were requested.
         */
        private set

    /** Per module tab: the attention message shown there and its account's uuid, kept until the tab is opened. */
    private val attentionMessages = mutableMapOf<Int, Pair<String, AttentionMessage>>()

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
        // Modules are told about the activity before any tab is selected, so the fragments
        // selectTab requests below come after this call.
        app.modules.forEach { it.onHostActivityCreated(this) }
        // Each view's index in this list is its tab number. Tab 1 opens modules[0] and is labelled
        // from MODULE_TABS[0], which is cloud, so the modules must be in the same cloud-then-news
        // order.
        listOf(R.id.host_tab_mail, R.id.host_tab_cloud, R.id.host_tab_news).forEachIndexed { tab, id ->
            ActivityCompat.requireViewById<View>(this, id).setOnClickListener { selectTab(tab) }
        }
        // On first creation the launching intent picks the tab. After recreation the fragment
        // manager restores the fragments itself, so only the index and the drawer visibility are
        // restored, with no new transaction.
        if (savedInstanceState == null) {
            selectTab(tabForIntent(intent))
        } else {
            selectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB)
            showDrawerOfSelectedTab()
        }
        PermissionPlayOutLayer.startOnce(this)
        lifecycleScope.launch {
            // snapshotFlow emits the current account id when collection starts and again on each
            // change. Messages are therefore fetched once at start and again for every account
            // switch.
            snapshotFlow { navigationDrawerParams.viewModel.selectedAccountId.value }.collect { showAttentionMessages() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent. An intent that no module resolves
        // leaves the current tab as it is instead of switching back to mail.
        setIntent(intent)
        // In tabForIntent, indexOfFirst returns -1 when no module resolves the intent, and -1 + 1
        // gives TAB_MAIL. A match at modules index 1 gives tab 2.
        tabForIntent(intent).takeIf { it != TAB_MAIL }?.let(::selectTab)
    }

    /** The tab of the module whose IntentResolver takes [intent] (e.g. its notification's), else the mail tab. */
    private fun tabForIntent(intent: Intent): Int =
        (application as MailApplication).modules.indexOfFirst { it.getIntentResolver().canResolve(intent) } + 1

    /**
     * Asks each module for its attention message for the selected account (off the main thread) and
     * marks its tab; a message newly shown is reported displayed once.
     */
    private fun showAttentionMessages() {
        val app = application as MailApplication
        lifecycleScope.launch {
            // The account and every module's message are read together on IO, so the index into
            // messages equals the index into modules.
            val (account, messages) = withContext(Dispatchers.IO) {
                val account = app.hostApi.currentSelectedAccount
                // Without a selected account every entry is null and no module is asked.
                account to app.modules.map { module -> account?.let(module::getAttentionMessage) }
            }
            messages.forEachIndexed { index, message ->
                val tab = index + 1
                // A message is stored and reported only when its id differs from the one
                // remembered for that tab. For example, id A on tab 1 is reported once and later
                // resumes skip it; a new id B replaces A and is reported.
                if (account != null && message != null && attentionMessages[tab]?.second?.id != message.id) {
                    attentionMessages[tab] = account.uuid to message
                    // The report runs on IO once per new message, one module after another within
                    // the loop.
                    withContext(Dispatchers.IO) { app.modules[index].onAttentionMessageDisplayed(message.id) }
                }
                // A remembered message marks its tab only for the account it came with and only
                // until its expiry, compared against System.currentTimeMillis. The entry is not
                // removed, so switching back to that account marks the tab again.
                val shown = attentionMessages[tab]?.takeIf { it.first == account?.uuid && it.second.expiry > System.currentTimeMillis() }
                markTab(tab, shown != null)
            }
        }
    }

    private fun markTab(tab: Int, marked: Boolean) {
        // tab must be at least 1: tab 1 maps to MODULE_TABS[0], the cloud view and label. The mail
        // tab never reaches this method.
        val (id, label) = MODULE_TABS[tab - 1]
        ActivityCompat.requireViewById<TextView>(this, id).text =
            if (marked) getString(R.string.host_tab_attention, getString(label)) else getString(label)
    }

    override fun onResume() {
        super.onResume()
        val hostApi = (application as MailApplication).hostApi
        // On every resume, accounts are synced before the modules get the PIN configuration and
        // before the lock check.
        hostApi.syncAccounts()
        (application as MailApplication).modules.forEach { it.onPinLockingConfigured(hostApi.lockScreen.isLockConfigured) }
        // While the lock is active, each resume opens the lock screen again. LockActivity finishes
        // itself after a correct PIN, and this activity then resumes.
        if (hostApi.lockScreen.isLocked) {
            hostApi.lockScreen.callLockScreen(this)
        }
        showAttentionMessages()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate when the activity is recreated.
        outState.putInt(KEY_SELECTED_TAB, selectedTab)
    }

    /** Shows the main and drawer fragments of the mail part (tab 0) or of a module. */
    fun selectTab(tab: Int) {
        // Assigned first because selectedModule() reads it.
        selectedTab = tab
        val transaction = supportFragmentManager.beginTransaction()
        val module = selectedModule()
        if (module == null) {
            // A new MailMainFragment is created even if mail is already shown. The module drawer
            // fragment is removed so that no module drawer stays behind the mail drawer.
            transaction.replace(R.id.host_main_container, MailMainFragment())
            supportFragmentManager.findFragmentById(R.id.host_module_drawer)?.let { transaction.remove(it) }
        } else {
            val app = application as MailApplication
            // Opening a module tab forgets its message and clears the mark. The same message id
            // fetched later counts as new and is reported again.
            attentionMessages.remove(tab)
            markTab(tab, false)
            app.hostApi.syncAccounts()
            // Accounts are synced first so the module receives the current selected account.
            module.getAccountEventsHandler().onAccountSelected(app.hostApi.currentSelectedAccount)
            val fragments = module.getFragments()
            // The module's main fragment must be a Fragment; the cast fails otherwise.
            transaction.replace(R.id.host_main_container, fragments.getMainFragment(null) as Fragment)
            transaction.replace(R.id.host_module_drawer, fragments.getNavigationDrawerFragment(null), fragments.getNavigationDrawerFragmentTag())
        }
        // commit() only schedules the transaction, so currentMainFragment can still return the
        // previous fragment right after selectTab.
        transaction.commit()
        showDrawerOfSelectedTab()
    }

    private fun selectedModule(): ModuleApi? =
        if (selectedTab == TAB_MAIL) null else (application as MailApplication).modules[selectedTab - 1]

    private fun showDrawerOfSelectedTab() {
        // On module tabs the Compose drawer is hidden; selectTab has put the module's own drawer
        // fragment into its container instead.
        mailDrawer.visibility = if (selectedTab == TAB_MAIL) View.VISIBLE else View.GONE
    }

    override fun closeDrawer() {
        // Closes whichever drawer sits at the start edge, whether the mail drawer or a module's.
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    /** The premium banner of the mail drawer: the purchase of its entry point for the selected account. */
    override fun onBannerClicked() {
        // Without a selected account the click does nothing.
        val account = ComponentProvider.getApplicationComponent().getPreferences().getSelectedAccount() ?: return
        // The entry point is chosen from the account's flag together with the navigation drawer
        // source.
        IapWrapper().launchPurchase(this, EntryPoint.getEntryPointForAccount(account.isGMXCom, EntryPoint.NAVIGATION_DRAWER))
    }

    companion object {
        /**
         * Also the value tabForIntent returns when no module resolves an intent.
         */
        const val TAB_MAIL = 0
        private val MODULE_TABS = listOf(R.id.host_tab_cloud to R.string.host_tab_cloud, R.id.host_tab_news to R.string.host_tab_news)
        private const val KEY_SELECTED_TAB = "selected_tab"
    }
}
