package com.meltarix.portal.android.lib.moduleintegrator.host.model

/**
 * An account set up on the host, as the modules see it.
 */
data class HostAccount(val uuid: String, val capabilities: Set<Capability>)
