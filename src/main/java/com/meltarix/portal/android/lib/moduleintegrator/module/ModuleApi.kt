package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage

/**
 * Module API,  providing access to all module's gateways.
 */
interface ModuleApi {
    /**
     * See [Push].
     */
    fun getPush(): Push

    /**
     * See [Settings].
     */
    fun getSettings(): Settings

    /**
     * See [IAPConfig].
     */
    fun getIAPConfig(): IAPConfig?

    /**
     * See [AccountEvents].
     */
    fun getAccountEventsHandler(): AccountEvents

    /**
     * See [Fragments].
     */
    fun getFragments(): Fragments

    /**
     * See [ModuleFeatureApi]
     */
    fun getModuleFeatures(): Map<ModuleFeature, ModuleFeatureApi>

    /**
     * See [IntentResolver]
     */
    fun getIntentResolver(): IntentResolver

    /**
     * Creates the module layer
     *
     * @param context The context of the application.
     * @param hostApi The api providing information from the host.
     * @param canStart Indicates if the module is allowed to start.
     */
    fun onCreate(context: Context, hostApi: HostApi, canStart: Boolean)

    /**
     * Return true if it should be enabled. Otherwise false.
     */
    fun shouldModuleBeEnabled(): Boolean

    /**
     * Return a list of [LoginWizardStep] to be executed inside the login wizard of this module.
     */
    fun getLoginWizardSteps(
        account: HostAccount,
        loginWizardHostCallback: LoginWizardHostCallback
    ): List<LoginWizardStep>

    /**
     * Called by the host when an activity has been created
     */
    fun onHostActivityCreated(activity: AppCompatActivity)

    /**
     * Provides an attention message for the given account.
     *
     * @param hostAccount The account set up on the host.
     * @return The message which should be displayed for the user, or null for none.
     */
    fun getAttentionMessage(hostAccount: HostAccount): AttentionMessage?

    /**
     * The attention message was displayed to the user. Use this callback
     * to update internal state. Any attention message might be cleared to
     * prevent it from being shown again.
     *
     * @param attentionMessageId The id of the displayed item.
     */
    fun onAttentionMessageDisplayed(attentionMessageId: Int)

    /**
     * Notifies the module whether pin locking is configured.
     */
    fun onPinLockingConfigured(configured: Boolean)
}
