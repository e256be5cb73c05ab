package com.meltarix.portal.android.lib.moduleintegrator.host

import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * What the host app offers to the modules. Implemented by the app and handed to ModuleApi.onCreate.
 */
interface HostApi {
    /** The host's account switcher shown on top of a module drawer, or null for none. */
    val accountsFragment: Fragment?
    val isAllInOne: Boolean
    val lockScreen: HostLockScreen
    val currentSelectedAccount: HostAccount?

    /** Starts Firebase; the token comes back through the modules' Push.registerPush. */
    fun requestFirebaseInitialization()

    /** Drops the Firebase instance id when no module needs push. */
    fun requestInstanceIdRemoval()
}
