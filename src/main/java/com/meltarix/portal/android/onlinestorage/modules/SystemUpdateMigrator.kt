package com.meltarix.portal.android.onlinestorage.modules

import android.content.SharedPreferences
import android.os.Build
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager
import javax.inject.Inject

/**
 * After a system update the media store may number the photos anew, so auto upload scans them
 * all again.
 */
class SystemUpdateMigrator @Inject constructor(
    private val prefs: SharedPreferences,
    private val autoUploadManager: AutoUploadManager
) {
    fun doMigrationIfSystemUpdateHappened() {
        val lastSdk = prefs.getInt(KEY_SDK, -1)
        if (lastSdk != Build.VERSION.SDK_INT) {
            prefs.edit().putInt(KEY_SDK, Build.VERSION.SDK_INT).apply()
            if (lastSdk != -1) autoUploadManager.startOrStopAutoUpload(true)
        }
    }

    companion object {
        private const val KEY_SDK = "systemSdk"
    }
}
