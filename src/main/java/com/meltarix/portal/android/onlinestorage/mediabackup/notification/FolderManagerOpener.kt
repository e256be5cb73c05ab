/*
 * Opens the system's downloads screen from the injected context, and shows a short toast instead
 * when no app handles that screen.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.notification

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.meltarix.portal.android.onlinestorage.module.R
import javax.inject.Inject

/** Opens the system's downloads screen, where downloaded files are found. */
class FolderManagerOpener @Inject constructor(private val context: Context) {

    fun openFolderManager() {
        // The injected context is the application context, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.cloud_no_downloads_app, Toast.LENGTH_SHORT).show()
        }
    }
}
