@file:Suppress("DEPRECATION")

package com.meltarix.portal.modules

import androidx.fragment.app.Fragment
import com.google.firebase.iid.FirebaseInstanceId
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.push.FirebasePushPreferences
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException

/**
 * The mail app as host of the cloud and news modules. Every mail account comes with cloud storage,
 * so each host account has the CLOUD capability.
 */
class MailHostApi(
    private val app: MailApplication,
    private val preferences: Preferences,
    override val lockScreen: AppLockScreen,
) : HostApi {

    override val accountsFragment: Fragment
        get() = HostAccountsFragment()

    /** The mail app hosts all modules in one app. */
    override val isAllInOne = true

    override val currentSelectedAccount: HostAccount?
        get() = preferences.getSelectedAccount()?.let(::toHostAccount)

    private var knownAccounts = emptyMap<String, HostAccount>()

    /** Tells the modules which mail accounts were added or removed since the last call. */
    @Synchronized
    fun syncAccounts() {
        val current = preferences.getAccounts().associate { it.uuid to toHostAccount(it) }
        val handlers = app.modules.map { it.getAccountEventsHandler() }
        (knownAccounts - current.keys).values.forEach { account -> handlers.forEach { it.onAccountDeleted(account) } }
        (current - knownAccounts.keys).values.forEach { account -> handlers.forEach { it.onAccountAdded(account) } }
        knownAccounts = current
    }

    private fun toHostAccount(account: Account) = HostAccount(account.uuid, setOf(Capability.CLOUD))

    override fun requestFirebaseInitialization() {
        app.initFirebase()
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { result -> onPushToken(result.token) }
            .addOnFailureListener { Timber.w(it, "No FCM token") }
    }

    /** Keeps a new FCM token and hands it to the modules that need push, on an IO thread (CloudPush does HTTP). */
    fun onPushToken(token: String) {
        Completable.fromAction {
            FirebasePushPreferences().setPushToken(token)
            app.modules.map { it.getPush() }.filter { it.isFCMRequired }.forEach { it.registerPush(token) }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.e(it) })
    }

    /** Removes the instance id only when no module needs push; a module not created yet counts as needing it. */
    override fun requestInstanceIdRemoval() {
        if (app.modules.any { runCatching { it.getPush().isFCMRequired }.getOrDefault(true) }) {
            Timber.d("Instance id kept: a module needs push")
            return
        }
        app.initFirebase()
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            Timber.w(e, "Instance id not removed")
        }
    }
}
