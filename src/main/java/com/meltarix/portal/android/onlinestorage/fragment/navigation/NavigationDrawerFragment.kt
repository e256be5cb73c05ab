/*
 * Builds the side navigation drawer for the online-storage module. It inflates the drawer layout
 * and wires its menu items, and it shows the selected account's storage quota, an optional lock
 * button and an in-app purchase banner. The selected item is restored from saved state or read
 * from the host's current page, then kept in step with clicks through setSelection. Quota data can
 * first be refreshed from the server by DownloadUserInfoCommand, then is read from the local
 * database on the io scheduler and shown on the main thread. EventBus account events and onResume
 * both reload the quota and recheck banner visibility. onAttach must have stored the
 * HostActivityApi before onCreateView, because the selection lookup dereferences it.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.ui.AdBannerFragment
import com.meltarix.portal.android.inapppurchase.ui.OnBannerClickListener
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.FolderManagerOpener
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.QuotaDefinition
import com.meltarix.portal.android.onlinestorage.modules.FileModule
import com.meltarix.portal.android.onlinestorage.preferences.about.AboutActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.tracking.UpsellingLabelBuilder
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingEntryPoint
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer
import com.meltarix.portal.android.onlinestorage.utils.HostHelper
import com.meltarix.portal.android.onlinestorage.utils.drawing.StorageIndicatorColorProvider
import com.meltarix.portal.android.onlinestorage.widget.DrawerMenuItem

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Implements OnBannerClickListener so the ad banner placed in iap_ad_banner can start the upsell
 * flow through onBannerClicked.
 */
class NavigationDrawerFragment : Fragment,
    OnBannerClickListener, NavigationDrawerFragmentApi {
    /**
     * Set in onAttach and dereferenced with !! in several places, so those paths may only run
     * while the fragment is attached.
     */
    private var hostActivityApi: HostActivityApi? = null

    private lateinit var headerSettingsButton: ImageButton
    private lateinit var progressBar: ProgressBar
    private lateinit var textSpaceAvailable: TextView
    private lateinit var textSpaceTotal: TextView
    private lateinit var aboutMenuItem: DrawerMenuItem
    private lateinit var rootMenuItem: DrawerMenuItem
    private lateinit var photosMenuItem: DrawerMenuItem
    private lateinit var downloadsMenuItem: DrawerMenuItem
    private lateinit var settingsMenuItem: DrawerMenuItem
    private lateinit var trashMenuItem: DrawerMenuItem
    private lateinit var sharesMenuItem: DrawerMenuItem
    private lateinit var lockAppButton: RelativeLayout
    private lateinit var navigationDrawerScrollview: ScrollView
    private lateinit var navigationDrawerScrollviewContainer: FrameLayout
    private lateinit var notSupportedView: View
    private lateinit var iapAdBanner: FrameLayout
    /**
     * Captured once in onCreateView from the scroll view container. changeLockAppButtonVisibility
     * edits this same object and reassigns it, so onResume relies on onCreateView having run
     * first.
     */
    private var containerLayoutParams: RelativeLayout.LayoutParams? = null
    private lateinit var drawerItemContainer: LinearLayout

    @Inject
    internal lateinit var folderManagerOpener: FolderManagerOpener

    @Inject
    lateinit var onlineStorageAccountManager: OnlineStorageAccountManager


    @Inject
    lateinit var tracker: Tracker

    @Inject
    lateinit var fileModule: FileModule

    @Inject
    lateinit var hostApi: HostApi

    @Inject
    lateinit var rxCommandExecutor: RxCommandExecutor

    @Inject
    lateinit var upsellingPerformer: UpsellingPerformer

    @Inject
    lateinit var upsellingLabelBuilder: UpsellingLabelBuilder

    /**
     * Written by the coroutine in setUpIapAdBanner. It stays false until that check finishes, so
     * any visibility check made earlier hides the banner.
     */
    private var isUpsellingEntryPointAvailable = false

    /**
     * Index of the highlighted drawer item. It is written by setSelection and saved under
     * SELECTED_ITEM_KEY so a recreated view can restore it.
     */
    private var selectedItem: Int = 0
    /**
     * Holds the latest quota database read. A new read disposes the previous one, and onPause
     * disposes it, so a stale read cannot deliver after a newer one starts.
     */
    private var quotaDefinitionDisposable: Disposable? = null


    constructor() {
        // Injection runs at construction rather than in onAttach. Any NavigationDrawerFragment
        // instance, including one from newInstance, has its dependencies at once.
        ComponentProvider.getApplicationComponent().inject(this)
    }

    companion object {
        @JvmField
        val TAG: String = NavigationDrawerFragment::class.java.canonicalName
        const val SELECTED_ITEM_KEY = "SELECTED_ITEM"

        @JvmStatic
        fun newInstance(bundle: Bundle?): NavigationDrawerFragment {
            // The bundle is attached as arguments unchanged and may be null. Nothing in this class
            // reads these arguments back.
            val fragment = NavigationDrawerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Saved state takes priority over the host's current page, so recreation keeps the last
        // selection. The main fragment is consulted only when no saved value exists.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_ITEM_KEY)) {
            selectedItem = savedInstanceState.getInt(SELECTED_ITEM_KEY)
        } else {
            selectedItem = getSelectionFromMainFragment()
        }
        // Inflated without attaching to the container, as onCreateView requires. The fragment
        // manager adds the returned view itself.
        val view = inflater.inflate(R.layout.cloud_fragment_navigation_drawer, container, false)
        bindView(view)
        maybeShowGearIcon()
        val accountsFragment = ComponentProvider
                .getApplicationComponent()
                .hostApi
                .accountsFragment
        // When the host supplies an accounts fragment, it replaces whatever is in
        // container_accounts. When it supplies null, the container keeps its inflated content.
        if (accountsFragment != null) {
            childFragmentManager.beginTransaction().replace(R.id.container_accounts, accountsFragment).commit()
        }
        // Starts the quota load now. Its result arrives later on the main thread, after this
        // method has returned.
        loadQuotaDetailsFromServer()
        // The cast requires the scroll view container's parent to be a RelativeLayout, otherwise
        // it throws ClassCastException.
        containerLayoutParams = navigationDrawerScrollviewContainer.layoutParams as RelativeLayout.LayoutParams
        // Applies the highlight for the chosen index now that the menu item views are bound.
        setSelection(selectedItem)

        // In all-in-one mode the settings menu item is hidden. The header gear icon from
        // maybeShowGearIcon offers settings there instead, but only when at least one account
        // exists.
        settingsMenuItem.visibility =
                if (hostApi.isAllInOne) View.GONE else View.VISIBLE

        return view
    }

    private fun maybeShowGearIcon() {
        // Both conditions must hold to show the gear. Otherwise the button keeps whatever
        // visibility the layout gave it and gets no click listener.
        if (hostApi.isAllInOne && !onlineStorageAccountManager.getListOfAccounts().isEmpty()) {
            headerSettingsButton.visibility = View.VISIBLE
            headerSettingsButton.setOnClickListener { onGearIconClicked() }
        }
    }

    private fun onGearIconClicked() {
        // If the icon drawable is Animatable its animation is started. Settings open either way,
        // right after.
        val drawable = headerSettingsButton.drawable
        if (drawable is Animatable) {
            drawable.start()
        }
        openSettings()
    }

    private fun openSettings() {
        // The settings intent comes from fileModule. The tracker call runs after startActivity
        // returns.
        requireActivity().startActivity(fileModule.getSettings().getIntentToSettingsActivity(requireActivity()))
        tracker.callTracker(TrackerSection.SETTINGS_OPEN)
    }

    private fun bindView(view: View) {
        headerSettingsButton = view.findViewById(R.id.drawer_button_settings)
        progressBar = view.findViewById(R.id.drawer_progressbar_spaceused)
        textSpaceAvailable = view.findViewById(R.id.drawer_text_storage_used)
        textSpaceTotal = view.findViewById(R.id.drawer_text_storage_total)
        aboutMenuItem = view.findViewById(R.id.drawer_item_about)
        rootMenuItem = view.findViewById(R.id.drawer_item_root)
        photosMenuItem = view.findViewById(R.id.drawer_item_photos)
        downloadsMenuItem = view.findViewById(R.id.drawer_item_downloads)
        settingsMenuItem = view.findViewById(R.id.drawer_item_settings)
        trashMenuItem = view.findViewById(R.id.drawer_item_trash)
        sharesMenuItem = view.findViewById(R.id.drawer_item_shares)
        lockAppButton = view.findViewById(R.id.drawer_lock_app)
        navigationDrawerScrollviewContainer = view.findViewById(R.id.drawer_scrollview_container)
        navigationDrawerScrollview = view.findViewById(R.id.drawer_scrollview)
        notSupportedView = view.findViewById(R.id.not_supported_view_drawer)
        drawerItemContainer = view.findViewById(R.id.drawer_item_container)
        val otherMobileWebTextView = view.findViewById<TextView>(R.id.drawer_logo_text)

        // Keeps the current typeface but applies a style taken from an integer resource, so the
        // style can differ by resource qualifier.
        otherMobileWebTextView.setTypeface(
                otherMobileWebTextView.typeface,
                resources.getInteger(R.integer.cloud_navigation_drawer_logo_text_style)
        )
        // Banner setup runs on each view creation, so every new view launches its own availability
        // check.
        setUpIapAdBanner(view)
        view.findViewById<View>(R.id.drawer_storageleft_container).setOnClickListener { onStorageLeftContainerClick() }
        lockAppButton.setOnClickListener { onLockAppClicked() }
        // All seven menu items share onDrawerItemClicked, which dispatches on the clicked view's
        // id.
        trashMenuItem.setOnClickListener { onDrawerItemClicked(it) }
        aboutMenuItem.setOnClickListener { onDrawerItemClicked(it) }
        rootMenuItem.setOnClickListener { onDrawerItemClicked(it) }
        photosMenuItem.setOnClickListener { onDrawerItemClicked(it) }
        downloadsMenuItem.setOnClickListener { onDrawerItemClicked(it) }
        sharesMenuItem.setOnClickListener { onDrawerItemClicked(it) }
        settingsMenuItem.setOnClickListener{ onDrawerItemClicked(it) }
    }

    /**
     * Checks the visible Fragment and returns the matching drawer item
     *
     * @return index of the item to select (0 root, 1 trash, 2 shares, 3 photos)
     */
    private fun getSelectionFromMainFragment(): Int {
        // Default 0 is kept when the main fragment is not a SmartDriveFragment, when its active
        // child is not Tagable, or when the tag matches nothing. Example: a Tagable child with tag
        // "SharesFragment" yields 2.
        var selectedItem = 0
        // Requires onAttach to have set hostActivityApi; otherwise the !! throws
        // NullPointerException.
        val mainFragment = hostActivityApi!!.currentMainFragment
        if (mainFragment is SmartDriveFragment) {
            val currentFragment = mainFragment.currentActiveFragment
            if (currentFragment is Tagable) {
                val tag = currentFragment.navigationTag
                // "AllFilesFragment" skips the comparisons and keeps the default 0.
                if (!StringUtils.areEqual(tag, "AllFilesFragment")) {
                    if (StringUtils.areEqual(tag, "TrashFragment")) {
                        selectedItem = 1
                    } else if (StringUtils.areEqual(tag, "SharesFragment")) {
                        selectedItem = 2
                    } else if (StringUtils.areEqual(tag, "TimelineFragment")) {
                        selectedItem = 3
                    }
                }
            }
        }
        return selectedItem
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if an already registered subscriber registers again, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        // Unregistered before super.onStop, so account events are only received between onStart
        // and onStop.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private fun setUpIapAdBanner(view: View) {
        iapAdBanner = view.findViewById(R.id.iap_ad_banner)
        // The IAP launcher is set up with this fragment and its child fragment manager before the
        // banner availability check starts.
        upsellingPerformer.setupIapLauncher(this, childFragmentManager)

        // Runs on the main thread in the fragment's lifecycleScope. It is therefore cancelled when
        // the fragment is destroyed, even during the delay below.
        lifecycleScope.launch(Dispatchers.Main) {
            val iapIdentifier = UpsellingEntryPoint.DrawerBanner().iapIdentifier
            isUpsellingEntryPointAvailable = InAppPurchaseApi.isEntryPointAvailable(iapIdentifier)
            if (isUpsellingEntryPointAvailable) {
                // The banner fragment is placed in its container here, but whether the container
                // is shown is decided separately by setIapAdBannerVisibility.
                // commitAllowingStateLoss avoids an exception if this commit happens after state
                // was saved.
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.iap_ad_banner,
                        AdBannerFragment.newInstance(
                            R.drawable.cloud_iap_banner_icon,
                            resources.getString(R.string.cloud_iap_banner_title),
                            resources.getString(R.string.cloud_iap_banner_detail),
                            resources.getString(R.string.cloud_iap_banner_footer)
                        ),
                        "AdBannerFragment"
                    )
                    .commitAllowingStateLoss()
            }

            // Without an IAP user id for the selected account yet, wait before evaluating the banner visibility
            val selectedAccount = onlineStorageAccountManager.getSelectedAccount()
            // A missing selected account also takes the 5000 ms wait, because the safe call then
            // yields null.
            if (selectedAccount?.obfuscatedIapUserId == null) {
                delay(5000)
            }

            // Banner visibility is evaluated once here after the optional wait. Later updates come
            // from onResume and account events.
            setIapAdBannerVisibility()
        }
    }

    private fun setIapAdBannerVisibility() {
        val selectedAccount = onlineStorageAccountManager.getSelectedAccount()
        // All four conditions must hold. Because of short-circuit evaluation,
        // isIapAvailableForCurrentAccount is queried only when the first three are true.
        val isCurrentAccountEligibleForUpselling =
            selectedAccount != null
                    && selectedAccount.moduleAccountCapabilities.upsellEnabled()
                    && isUpsellingEntryPointAvailable
                    && upsellingPerformer.isIapAvailableForCurrentAccount(UpsellingEntryPoint.DrawerBanner())

        // The cast requires the scroll view's parent to be a FrameLayout.
        val layoutParams = navigationDrawerScrollview.layoutParams as FrameLayout.LayoutParams

        if (isCurrentAccountEligibleForUpselling) {
            // While the banner is shown, the scroll view's bottom margin becomes 112 dp; the other
            // three margins are kept as they are.
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    DeviceUtils.dpToPx(requireActivity(), 112f)
            )

            iapAdBanner.visibility = View.VISIBLE
        } else {
            // Without the banner the bottom margin returns to 0, so the menu uses the full height.
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    0
            )

            iapAdBanner.visibility = View.GONE
        }

        // Reassigning the layout params requests a new layout. Editing the object alone would not
        // take effect until some other layout pass.
        navigationDrawerScrollview.layoutParams = layoutParams
    }

    /**
     * Does nothing without a selected account. When the cloud tab is selected, user info is
     * downloaded first and the database is read in the callback given to execute. Otherwise only
     * the stored values are read.
     */
    private fun loadQuotaDetailsFromServer() {
        val selectedAccount = onlineStorageAccountManager.getSelectedAccount()
        if (selectedAccount != null) {
            if (HostHelper.isCloudTabSelected(activity)) {
                val downloadUserInfoCommand = DownloadUserInfoCommand(selectedAccount)
                rxCommandExecutor.execute(
                        downloadUserInfoCommand
                ) { loadQuotaFromDBForSelectedAccount() }
            } else {
                loadQuotaFromDBForSelectedAccount()
            }
        }
    }

    /**
     * Colors the storage bar for the given value and animates it
     * to the given value if it has changed
     *
     * @param usedStoragePercent used storage in percent
     */
    private fun setStorageBarValue(usedStoragePercent: Int) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached.
        val context: Context = requireActivity()
        progressBar.progressTintList =
                ColorStateList.valueOf(
                        StorageIndicatorColorProvider.provideStorageUsageColor(
                                context,
                                usedStoragePercent
                        )
                )
        // Update Gauge
        if (usedStoragePercent != progressBar.progress) {
            // A maximum of 100 makes the progress value read directly as a percentage.
            progressBar.max = 100
            val animation = ValueAnimator.ofInt(0, usedStoragePercent)
            // 5 ms per percent, so a full 100 percent bar takes 500 ms.
            animation.duration = usedStoragePercent * 5L
            animation.interpolator = LinearInterpolator()
            animation.addUpdateListener { animator -> progressBar.progress = animator.animatedValue as Int }
            animation.start()
        }
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop. Each
     * account event reloads the quota, possibly from the server, and rechecks the banner for the
     * newly selected account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GenericAccountEvent) {
        loadQuotaDetailsFromServer()
        setIapAdBannerVisibility()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super, under the same key that onCreateView reads back.
        outState.putInt(SELECTED_ITEM_KEY, selectedItem)
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so a lock configured on another screen shows the button when
        // the user returns.
        val shouldLockButtonBeVisible = ComponentProvider.getApplicationComponent().hostApi.lockScreen.isLockConfigured
        changeLockAppButtonVisibility(shouldLockButtonBeVisible)
        // On resume only the stored quota is read; no server request is made here.
        loadQuotaFromDBForSelectedAccount()
        setIapAdBannerVisibility()

        val account = ComponentProvider.getApplicationComponent().hostApi.currentSelectedAccount
        // The not-supported view is shown when there is no account or it lacks CLOUD. This method
        // never hides it again; only showCloudNotSupportedView(false) reverses it.
        if (account == null || !account.capabilities.contains(Capability.CLOUD)) {
            showCloudNotSupportedView(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // require throws IllegalArgumentException with this message if the host does not implement
        // HostActivityApi. That guarantees the later !! dereferences while attached.
        require(context is HostActivityApi) { "Activity needs to implement HostActivityApi" }
        hostActivityApi = context
    }

    /**
     * Shows or hides the lock button based on the boolean supplied
     * @param shouldLockButtonBeVisible
     */
    private fun changeLockAppButtonVisibility(shouldLockButtonBeVisible: Boolean) {
        if (shouldLockButtonBeVisible) {
            // With the lock button visible, the container's bottom margin is 51 dp. Without it the
            // margin is 0. Both paths need containerLayoutParams from onCreateView.
            containerLayoutParams!!.setMargins(
                    containerLayoutParams!!.leftMargin,
                    containerLayoutParams!!.topMargin,
                    containerLayoutParams!!.rightMargin,
                    DeviceUtils.dpToPx(requireActivity(), 51f)
            )
        } else {
            containerLayoutParams!!.setMargins(
                    containerLayoutParams!!.leftMargin,
                    containerLayoutParams!!.topMargin,
                    containerLayoutParams!!.rightMargin,
                    0
            )
        }
        lockAppButton.visibility = if (shouldLockButtonBeVisible) View.VISIBLE else View.GONE
        // Reassigning the params requests a relayout so the margin change takes effect.
        navigationDrawerScrollviewContainer.layoutParams = containerLayoutParams
    }

    private fun onStorageLeftContainerClick() {
        // The drawer is closed before AccountInfoActivity starts, and the click is tracked
        // afterwards.
        val intent = Intent(context, AccountInfoActivity::class.java)
        hostActivityApi!!.closeDrawer()
        requireActivity().startActivity(intent)
        tracker.callTracker(TrackerSection.DRAWER_SPACE_LEFT_CLICK)
    }

    /**
     * Called when the app lock should be engaged. Locks the app and shows the lock screen.
     */
    private fun onLockAppClicked() {
        // Does nothing when the fragment is detached. The lock state is set before the lock screen
        // is shown.
        val activity = this.activity
        if (activity != null) {
            val lockScreen = hostApi.lockScreen
            lockScreen.lockApp()
            lockScreen.callLockScreen(activity)
        }
    }

    /**
     * Method for handling the OnClickListener for drawer items
     *
     * @param v currently clicked element
     */
    private fun onDrawerItemClicked(v: View) {
        // The drawer closes on every click, even when no other action follows.
        hostActivityApi!!.closeDrawer()
        val activity = this.activity
        if (activity is HostActivityApi) {
            val hostActivityApi = activity
            // Every item acts only when the main fragment is a SmartDriveFragment. Otherwise a
            // click, including downloads, settings or about, just closes the drawer.
            if (hostActivityApi.currentMainFragment is SmartDriveFragment) {
                val smartDriveFragment = hostActivityApi.currentMainFragment as SmartDriveFragment
                if (v.id == R.id.drawer_item_trash) {
                    // The index passed to switchFragment matches the one passed to setSelection,
                    // so the shown page and the highlight stay aligned.
                    smartDriveFragment.switchFragment(1)
                    tracker.callTracker(TrackerSection.DRAWER_TRASH_CLICK)
                    setSelection(1)
                } else if (v.id == R.id.drawer_item_root) {
                    smartDriveFragment.switchFragment(0)
                    tracker.callTracker(TrackerSection.DRAWER_ROOT_CLICK)
                    setSelection(0)
                } else if (v.id == R.id.drawer_item_shares) {
                    smartDriveFragment.switchFragment(2)
                    setSelection(2)
                } else if (v.id == R.id.drawer_item_photos) {
                    smartDriveFragment.switchFragment(3)
                    setSelection(3)
                } else if (v.id == R.id.drawer_item_downloads) {
                    // Downloads, settings and about open other screens and leave the current
                    // selection unchanged.
                    tracker.callTracker(TrackerSection.DRAWER_DOWNLOADS_CLICK)
                    launchExternalDownloads()
                } else if (v.id == R.id.drawer_item_settings) {
                    this.hostActivityApi!!.closeDrawer()
                    openSettings()
                } else if (v.id == R.id.drawer_item_about) {
                    val intent = Intent(activity, AboutActivity::class.java)
                    requireActivity().startActivity(intent)
                }
            }
        }
    }

    /**
     * start external application or ui
     */
    private fun launchExternalDownloads() {
        folderManagerOpener.openFolderManager()
    }


    /**
     * Clears the five selectable items before marking one, so at most one of them is highlighted.
     * About and settings are never marked.
     */
    private fun setSelection(itemView: DrawerMenuItem) {
        downloadsMenuItem.isSelected = false
        trashMenuItem.isSelected = false
        rootMenuItem.isSelected = false
        sharesMenuItem.isSelected = false
        photosMenuItem.isSelected = false

        itemView.isSelected = true
    }

    /**
     * Any value is stored in selectedItem, but values outside 0 to 3 leave the highlight
     * unchanged. Calling this for 0 to 3 before the views are bound throws
     * UninitializedPropertyAccessException.
     */
    fun setSelection(typeToSelect: Int) {
        selectedItem = typeToSelect
        if (typeToSelect == 0) {
            setSelection(rootMenuItem)
        } else if (1 == typeToSelect) {
            setSelection(trashMenuItem)
        } else if (2 == typeToSelect) {
            setSelection(sharesMenuItem)
        } else if (3 == typeToSelect) {
            setSelection(photosMenuItem)
        }
    }

    /**
     * Swaps the drawer item list with the not-supported view. Both are lateinit, so the view must
     * be bound before this is called.
     */
    fun showCloudNotSupportedView(showNotSupportedView: Boolean) {
        if (showNotSupportedView) {
            drawerItemContainer.visibility = View.GONE
            notSupportedView.visibility = View.VISIBLE
        } else {
            drawerItemContainer.visibility = View.VISIBLE
            notSupportedView.visibility = View.GONE
        }
    }

    private fun loadQuotaFromDBForSelectedAccount() {
        val account = onlineStorageAccountManager.getSelectedAccount()
        // The read is skipped when detached, because the callbacks below touch views and
        // resources.
        if (account != null && isAdded) {
            val userAccountInfoManager = account.userAccountInfoManager
            // Disposing the previous read first means only the most recent request can update the
            // views.
            quotaDefinitionDisposable?.dispose()

            // getQuotaDefinition runs on the io scheduler and the result is delivered on the main
            // thread. A null definition throws inside create and reaches the error consumer, which
            // logs it and shows the initial values.
            val single = Single.create { emitter: SingleEmitter<QuotaDefinition> ->
                emitter.onSuccess(
                        userAccountInfoManager.getQuotaDefinition(
                                Contract.QUOTA_TYPES.CONTENT_SIZE,
                                false
                        )!!
                )
            }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
            // Both callbacks re-check isAdded, since the fragment can detach while the io read is
            // running.
            quotaDefinitionDisposable = single.subscribe(
                    { quotaDefinition: QuotaDefinition? ->
                        if (isAdded) {
                            if (quotaDefinition != null) {
                                updateQuotaView(quotaDefinition)
                            } else {
                                resetQuotaViewWithInitialValues()
                            }
                        }
                    }
            ) { throwable: Throwable -> Timber.e(throwable); if (isAdded) resetQuotaViewWithInitialValues() }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops a pending read while paused. onResume starts a fresh one.
        quotaDefinitionDisposable?.apply {
            if (!isDisposed) dispose()
        }
    }

    /**
     * Shows 0 percent with the color for 0 and a calculating text. textSpaceTotal is left as it
     * was.
     */
    private fun resetQuotaViewWithInitialValues() {
        progressBar.max = 100
        progressBar.progress = 0
        progressBar.progressTintList =
                ColorStateList.valueOf(
                        StorageIndicatorColorProvider.provideStorageUsageColor(
                                requireActivity(),
                                0
                        )
                )
        textSpaceAvailable.setText(R.string.cloud_drawer_text_storage_calculating)
        textSpaceAvailable.visibility = View.VISIBLE
    }

    private fun updateQuotaView(quotaDefinition: QuotaDefinition) {
        val maxSpace = quotaDefinition.getMax()
        // The maximum is formatted with the extra true flag, while the remaining space uses the
        // default formatting.
        val maxSpaceForDisplay = FileSizeFormatter.formatSize(maxSpace, true)
        val remaining = quotaDefinition.getRemaining()
        val remainingForDisplay = FileSizeFormatter.formatSize(remaining)
        textSpaceTotal.text = getString(
                R.string.cloud_dialog_account_info_storage_overall_text,
                maxSpaceForDisplay
        )
        textSpaceAvailable.text = getString(
                R.string.cloud_dialog_account_info_storage_available_text,
                remainingForDisplay
        )
        textSpaceAvailable.visibility = View.VISIBLE
        textSpaceTotal.visibility = View.VISIBLE
        // The percentage is taken already rounded from the quota definition and drives both the
        // bar color and its animation.
        val roundedPercentage = quotaDefinition.getRoundedPercentage()
        setStorageBarValue(roundedPercentage)
    }

    /**
     * Defaults to the drawer banner entry point. The tracking label is built from its campaign
     * before the upsell flow starts.
     */
    private fun launchIapPages(display: UpsellingEntryPoint = UpsellingEntryPoint.DrawerBanner()) {
        tracker.callTracker(TrackerSection.DRAWER_START_UPSELLING, upsellingLabelBuilder.build(display.campaign))
        upsellingPerformer.startUpsellFlow(display, requireActivity())
    }

    /**
     * Called by the banner fragment when clicked; opens the upsell flow with the default entry
     * point.
     */
    override fun onBannerClicked() {
        launchIapPages()
    }

    /**
     * Wraps the account's user info and system folder download so RxCommandExecutor can run it and
     * invoke the completion callback. The account is fixed when the command is built, so a later
     * account switch does not change its target.
     */
    private class DownloadUserInfoCommand(private val account: OnlineStorageAccount) : CompletableCommand {

        override fun doCommand() {
            account.smartDriveCommunicator.downloadUserInfosAndSystemFolders()
        }
    }
}
