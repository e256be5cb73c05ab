/*
 * Callbacks through which a module learns of changes to the host's accounts.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * Host account changes delivered to a module.
 */
interface AccountEvents {
    fun onAccountDeleted(hostAccount: HostAccount)

    fun onAccountAdded(hostAccount: HostAccount)

    fun onTokenRefreshed(hostAccount: HostAccount)

    /**
     * Takes null, so a module must cope with no account selected.
     */
    fun onAccountSelected(hostAccount: HostAccount?)
}
