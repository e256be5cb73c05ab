package com.meltarix.portal

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import com.meltarix.portal.android.securityverification.prefs.SecurityPushPreferences
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.core.MailComposeModulePlugin
import com.meltarix.portal.core.MailDraftSyncModuleAdapter
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter
import com.meltarix.portal.core.MailPgpModulePlugin
import com.meltarix.portal.core.MailSyncModuleAdapterImpl
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl
import com.meltarix.portal.gradlemoduleadapter.DomainsModuleAdapter
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.notifications.NotificationChannelManager
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter
import com.meltarix.portal.ui.login.MailLoginAdapter
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import com.meltarix.portal.ui.newsletter.LottieColorsProviderImpl
import com.meltarix.portal.ui.newsletter.NewsletterWebViewAdapterImpl
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import timber.log.Timber

/**
 * Starts the library modules of the app with the app's adapters (built only through the given
 * GradleModuleInitializer_Factory, which the component uses for this scoped binding).
 */
@Singleton
class GradleModuleInitializer @Inject constructor(
    private val context: Context,
    private val trackingModulePlugin: TrackingModulePlugin,
    private val okHttpClient: OkHttpClient,
    private val domainsModuleAdapter: DomainsModuleAdapter,
    private val mailComposeModulePlugin: MailComposeModulePlugin,
    private val mailPgpModulePlugin: MailPgpModulePlugin,
    private val mailDraftSyncModuleAdapter: MailDraftSyncModuleAdapter,
    private val mailOutboxSyncModuleAdapter: MailOutboxSyncModuleAdapter,
    private val mailSyncModuleAdapter: MailSyncModuleAdapterImpl,
    private val trackAndTraceAdapter: TrackAndTraceAdapter,
    private val mailLoginAdapter: MailLoginAdapter,
    private val trustedDialogAdapter: TrustedDialogAdapter,
    private val preferences: Preferences,
    private val mailListModuleAdapter: MailListModuleAdapterImpl,
    private val newsletterWebviewModuleAdapter: NewsletterWebViewAdapterImpl,
    private val lottieColorsProvider: LottieColorsProviderImpl,
    private val securityVerificationModuleAdapter: SecurityVerificationModuleAdapterImpl,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val netIdModuleAdapter: NetIdModuleAdapterImpl,
    private val trackingCrashesAdapter: TrackingCrashesAdapterImpl,
    private val authenticationModuleAdapter: AuthenticationModuleAdapterImpl,
) {

    fun initModules() {
        AuthenticationModule.init(context, authenticationModuleAdapter)
        InAppPurchaseLibInitializer.init(
            context,
            mapOf(IAP_CONFIGURATION to CocosConfiguration(ServerUrls(context).iapConfigUrl)),
            okHttpClient,
            trackIapActionListener = TrackIapActionListener(trackingModulePlugin::trackIapAction),
            isUseDraftCocos = false,
        )
        MailListModule.init(context, mailListModuleAdapter)
        trackingModulePlugin.init()
        NotificationChannelManager().run { initAllNotificationChannels(cleanWrongNotificationChannelsAndGroupsIfNecessary()) }
        registerSecurityPushes(preferences.getAccounts())
    }

    /** What the start does for each account, for one that is added later: its notification channels and security pushes. */
    fun initAccount(account: Account) {
        NotificationChannelManager().initNotificationChannel(account)
        registerSecurityPushes(arrayOf(account))
    }

    /** Subscribes the security pushes of every account whose subscription is missing or expired. */
    private fun registerSecurityPushes(accounts: Array<Account>) {
        val securityPushPreferences = SecurityPushPreferences(context, securityVerificationModuleAdapter)
        CoroutineScope(backgroundDispatcher).launch {
            accounts.filter { securityPushPreferences.needsToBeRegistered(it.uuid) }.forEach {
                try {
                    if (securityVerificationModuleAdapter.subscribeSecurityPushes(it.uuid)) {
                        securityPushPreferences.saveRegisterData(it.uuid)
                    }
                } catch (e: Exception) {
                    Timber.w(e, "Security push registration failed for %s", it)
                }
            }
        }
    }

    private companion object {
        const val IAP_CONFIGURATION = "mail"
    }
}
