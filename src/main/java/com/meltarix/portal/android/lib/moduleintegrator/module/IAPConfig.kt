package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * The in-app purchase entry points (identifiers) a module offers.
 */
data class IAPConfig(val entryPoints: List<String>)
