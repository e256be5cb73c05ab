package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db

import android.content.Context
import android.net.Uri

/**
 * Content URIs of the module: their authorities derive from the app's package.
 */
object Contract {
    lateinit var documentsAuthority: String
        private set
    lateinit var documentsRootsUri: Uri
        private set

    @JvmStatic
    fun initBaseUris(context: Context) {
        documentsAuthority = "${context.packageName}.cloud.documents"
        documentsRootsUri = Uri.parse("content://$documentsAuthority/root")
    }

    /** The quotas the server reports. */
    enum class QUOTA_TYPES {
        CONTENT_SIZE
    }
}
