/*
 * Connects the news feature to the host's module API. It hands over a push handler, settings, a
 * fragment factory, an intent resolver and an account-event handler, and supplies attention
 * messages for the news tab. The injected fields and the push handler are only set in onCreate, so
 * getPush, getAccountEventsHandler and onAttentionMessageDisplayed throw if called before it. An
 * attention message comes either from a debug badge switch or from the stored breaking-news
 * message. Once the host reports a message as displayed, the module tracks that and clears the
 * stored message.
 */
package com.meltarix.portal.news

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.Push
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import com.meltarix.portal.news.push.NewsPushHandler
import com.meltarix.portal.tracking.MailTrackerSections

import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class NewsModule : ModuleApi {

    @Inject
    internal lateinit var accountEventHandler: AccountEventHandler

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var attentionMessageSharedPreferences: AttentionMessageSharedPreferences

    override fun onHostActivityCreated(activity: AppCompatActivity) {
        // empty
    }

    /**
     * Used only to give debug attention messages an id between 0 and 9999.
     */
    private val random = Random()
    /**
     * Built directly rather than injected, so getAttentionMessage's non-debug branch does not
     * depend on onCreate having run.
     */
    private val newsPreferenceManager = NewsPreferenceManager()
    private lateinit var newsPushHandler: NewsPushHandler

    private val settings: Settings = NewsModuleSettings()

    private val fragments: Fragments = NewsModuleFragmentsProvider.getFragments()

    override fun onCreate(context: Context, hostApi: HostApi, canStart: Boolean) {
        // Fills the three @Inject fields; anything that reads them must come after this call.
        ComponentProvider.getApplicationComponent().inject(this)
        newsPushHandler = NewsPushHandler()
    }

    override fun getPush(): Push = newsPushHandler

    override fun getSettings(): Settings = settings

    override fun getFragments(): Fragments = fragments

    override fun getAccountEventsHandler(): AccountEvents = accountEventHandler

    override fun getIntentResolver(): IntentResolver = NewsIntentResolver()

    /**
     * Returns false for every account and preference state.
     */
    override fun shouldModuleBeEnabled(): Boolean = false

    override fun onPinLockingConfigured(configured: Boolean) {
        // empty
    }

    override fun getAttentionMessage(hostAccount: HostAccount): AttentionMessage? {
        // In debug badge mode each call builds a new low-priority news-tab message with a fresh id
        // and a time 20 seconds after now. For example, a call at 1,000,000 ms gives 1,020,000 ms.
        return if (attentionMessageSharedPreferences.getDebugNewsBadgeMode()) {
            AttentionMessage(
                AttentionMessage.Priority.LOW,
                AttentionMessage.Type.NEWS_TAB,
                random.nextInt(10_000),
                Date().time + TimeUnit.SECONDS.toMillis(20)
            )
        } else {
            // Without debug mode the stored breaking-news message is returned as is, and it may be
            // null.
            newsPreferenceManager.breakingNewsAttentionMessage
        }
    }

    /**
     * The given id is only logged, so any displayed id clears whatever breaking-news message is
     * stored.
     */
    override fun onAttentionMessageDisplayed(attentionMessageId: Int) {
        Timber.v("Magazine/News Module acknowledges onAttentionMessageDisplayed for id %d", attentionMessageId)
        tracker.callAccountIndependentTracker(MailTrackerSections.NEWS_ATTENTION_MESSAGE_DISPLAYED)
        newsPreferenceManager.clearBreakingNewsAttentionMessage()
    }

    override fun getLoginWizardSteps(account: HostAccount, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep> {
        return emptyList()
    }

    private var iapConfig: IAPConfig? = null

    override fun getIAPConfig(): IAPConfig? = iapConfig

    private val moduleFeatures = emptyMap<ModuleFeature, ModuleFeatureApi>()

    override fun getModuleFeatures(): Map<ModuleFeature, ModuleFeatureApi> = moduleFeatures
}
