package com.meltarix.portal.navigationDrawer.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import javax.inject.Inject

/**
 * What the mail navigation drawer of [activity] works with: its view model (kept by the activity),
 * the tracker, the premium banner fragment and what a folder click does.
 */
class NavigationDrawerParams(val activity: FragmentActivity) {

    @Inject lateinit var preferences: Preferences
    @Inject lateinit var mailDatabase: MailDatabase
    @Inject lateinit var tracker: dagger.Lazy<Tracker>
    @Inject lateinit var featureManager: FeatureManager
    @Inject lateinit var iapWrapper: IapWrapper
    @Inject lateinit var mailSyncer: MailSyncer

    init {
        ComponentProvider.getApplicationComponent().inject(this)
    }

    val viewModel: NavigationDrawerViewModel = ViewModelProvider(
        activity,
        viewModelFactory {
            initializer {
                NavigationDrawerViewModel(
                    activity.applicationContext, preferences, mailDatabase, tracker.get(), featureManager, iapWrapper,
                    mailSyncer, (activity.application as? MailApplication)?.hostApi?.lockScreen,
                )
            }
        },
    )[NavigationDrawerViewModel::class.java]

    val trackerHelper: Lazy<Tracker> = lazy { tracker.get() }

    private val premiumFragments = mutableMapOf<Int, Fragment>()

    /** Keeps the first premium fragment placed into a container and returns the kept one. */
    fun saveAndRetrievePremiumFragment(containerId: Int, fragment: Fragment): Fragment =
        premiumFragments.getOrPut(containerId) { fragment }

    /** Shows the folder in the mail list of the host's main area and closes the drawer. */
    var onFolderSelected: (accountId: Long, folder: Folder) -> Unit = { accountId, folder ->
        val hostActivity = activity as? HostActivityApi
        (hostActivity?.currentMainFragment as? MailListFragment)
            ?.takeIf { it.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) }
            ?.let { it.viewModel.setAccountAndFolderAndTrack(accountId, folder) }
        hostActivity?.closeDrawer()
    }

    /** Selects the account for the app and shows its inbox in the mail list. */
    var onAccountSelected: (accountId: Long) -> Unit = { accountId ->
        viewModel.selectAccount(accountId) {
            ((activity as? HostActivityApi)?.currentMainFragment as? MailListFragment)
                ?.takeIf { it.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) }
                ?.viewModel?.setAccount(accountId)
        }
    }
}
