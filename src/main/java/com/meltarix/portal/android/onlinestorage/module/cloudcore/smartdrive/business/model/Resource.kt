package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

/** A file stored in the cloud. */
data class Resource(val id: String, val name: String, val size: Long)
