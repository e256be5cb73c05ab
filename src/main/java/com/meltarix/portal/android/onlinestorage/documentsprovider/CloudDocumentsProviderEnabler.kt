package com.meltarix.portal.android.onlinestorage.documentsprovider

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import javax.inject.Inject

/**
 * Whether the cloud is offered to other apps through the system's documents UI: the enabled state
 * of [CloudDocumentsProvider]. A change tells the documents UI to read the roots again.
 */
class CloudDocumentsProviderEnabler @Inject constructor(private val context: Context) {
    private val provider = ComponentName(context, CloudDocumentsProvider::class.java)

    var isEnabled: Boolean
        get() = context.packageManager.getComponentEnabledSetting(provider) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        set(value) {
            val state = if (value) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            context.packageManager.setComponentEnabledSetting(provider, state, PackageManager.DONT_KILL_APP)
            context.contentResolver.notifyChange(Contract.documentsRootsUri, null)
        }
}
