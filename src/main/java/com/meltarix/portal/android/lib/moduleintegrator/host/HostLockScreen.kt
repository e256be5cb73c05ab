package com.meltarix.portal.android.lib.moduleintegrator.host

import android.app.Activity

/**
 * The host's PIN lock, as reached through HostApi.lockScreen.
 */
interface HostLockScreen {
    val isLockConfigured: Boolean

    fun lockApp()

    fun callLockScreen(activity: Activity)
}
