package com.meltarix.portal.android.onlinestorage.documentsprovider

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import javax.inject.Inject

/**
 * Whether the cloud is offered to other apps through the system's documents UI. A change tells the
 * documents UI to read the roots again.
 */
class CloudDocumentsProviderEnabler @Inject constructor(private val context: Context, private val prefs: SharedPreferences) {
    var isEnabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, true)
        set(value) {
            prefs.edit().putBoolean(KEY_ENABLED, value).apply()
            context.contentResolver.notifyChange(Contract.documentsRootsUri, null)
        }

    companion object {
        private const val KEY_ENABLED = "documentsProvider.enabled"
    }
}
