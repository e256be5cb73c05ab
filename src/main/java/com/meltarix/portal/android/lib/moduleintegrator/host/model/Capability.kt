/*
 * What a host account can do; only CLOUD is defined.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model

enum class Capability {
    CLOUD
}
