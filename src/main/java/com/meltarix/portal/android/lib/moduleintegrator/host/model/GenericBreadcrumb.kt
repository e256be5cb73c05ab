package com.meltarix.portal.android.lib.moduleintegrator.host.model

/**
 * A step recorded for crash reports.
 */
data class GenericBreadcrumb @JvmOverloads constructor(
    val message: String,
    val category: String,
    val data: Map<String, String> = emptyMap()
)
