package com.meltarix.portal.tracking

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackingModuleAdapter
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.tracking.data.TrackingPermissions
import com.meltarix.portal.android.mail.tracking.endpoints.BrainEndpoint
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's side of the tracking module: account data and tracking permissions (brain tracking is
 * allowed unless the user opted out for the account).
 */
@Singleton
class TrackingModulePlugin @Inject constructor(
    private val context: Context,
    private val preferences: Preferences,
    private val brainEndpoint: Lazy<BrainEndpoint>,
) : TrackingModuleAdapter {

    private val prefs by lazy { context.getSharedPreferences("tracking_permissions", Context.MODE_PRIVATE) }

    /** Starts tracking: events stored by an earlier run are sent. */
    fun init() {
        brainEndpoint.get().forceSend()
    }

    /** Tracks an action of the in-app-purchase module as section "iap.<action>". */
    fun trackIapAction(action: String, label: String?) {
        brainEndpoint.get().submitPixel(context, null, TrackerSection("iap.$action"), label)
    }

    fun getTrackingAccountInfo(accountId: Long): TrackingAccountInfo? =
        preferences.getAccount(accountId)?.let {
            TrackingAccountInfo(it.id, TrackingPermissions(prefs.getBoolean(permissionKey(accountId), true)))
        }

    fun setBrainTrackingAllowed(accountId: Long, allowed: Boolean) {
        prefs.edit().putBoolean(permissionKey(accountId), allowed).apply()
    }

    override fun getAppVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"

    override fun getHashedAccountId(accountId: Long): String? = preferences.getAccount(accountId)?.hashedAccountId

    private fun permissionKey(accountId: Long) = "brain_allowed_$accountId"
}
