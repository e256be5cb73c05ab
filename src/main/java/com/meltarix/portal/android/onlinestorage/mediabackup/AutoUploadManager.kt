package com.meltarix.portal.android.onlinestorage.mediabackup

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.workers.AutoUploadWorker
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Automatic upload of new photos into the auto-backup account. It is paused while the app may not
 * read the photos.
 */
@Singleton
class AutoUploadManager @Inject constructor(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val onlineStorageAccountManager: OnlineStorageAccountManager
) {
    val isAutoUploadEnabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false) && !prefs.getBoolean(KEY_PAUSED, false)

    val mediaPermission: String
        get() = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    /** Pauses while the media permission is missing, resumes once it is granted. */
    fun pauseMediaBackupIfMissingPermissions() {
        val missing = ContextCompat.checkSelfPermission(context, mediaPermission) != PackageManager.PERMISSION_GRANTED
        prefs.edit().putBoolean(KEY_PAUSED, missing).apply()
    }

    /** Turns auto upload on into the account, or off with null. */
    fun setAutoUploadAccount(accountId: AccountId?) {
        onlineStorageAccountManager.autobackupAccountId = accountId
        prefs.edit().putBoolean(KEY_ENABLED, accountId != null).apply()
        pauseMediaBackupIfMissingPermissions()
        startOrStopAutoUpload(true)
    }

    /** Schedules the auto-upload worker when auto upload is on, else cancels it; [rescanAll] uploads all photos again. */
    fun startOrStopAutoUpload(rescanAll: Boolean) {
        if (isAutoUploadEnabled && onlineStorageAccountManager.autobackupAccountId != null) {
            if (rescanAll) prefs.edit().putLong(KEY_LAST_SCAN, 0).apply()
            AutoUploadWorker.Enqueuer(context).enqueue()
        } else {
            AutoUploadWorker.Enqueuer(context).cancel()
        }
    }

    /** The photos added since the last call (in seconds, as the media store counts). */
    fun takeNewMedia(): List<Source> {
        val since = prefs.getLong(KEY_LAST_SCAN, 0)
        val now = System.currentTimeMillis() / 1000
        val sources = mutableListOf<Source>()
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            collection, arrayOf(MediaStore.Images.Media._ID), "${MediaStore.Images.Media.DATE_ADDED} > ?",
            arrayOf(since.toString()), null
        )?.use { cursor ->
            while (cursor.moveToNext()) sources.add(Source(ContentUris.withAppendedId(collection, cursor.getLong(0))))
        }
        prefs.edit().putLong(KEY_LAST_SCAN, now).apply()
        return sources
    }

    companion object {
        private const val KEY_ENABLED = "autoUpload.enabled"
        private const val KEY_PAUSED = "autoUpload.paused"
        private const val KEY_LAST_SCAN = "autoUpload.lastScan"
    }
}
