package com.meltarix.portal.android.onlinestorage.modules

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager
import javax.inject.Inject

/**
 * From Android 11 on, uploaded photos keep their location only with ACCESS_MEDIA_LOCATION; users of
 * auto upload who lack it are asked for it.
 */
class Android11PermissionsMigrator @Inject constructor(private val autoUploadManager: AutoUploadManager) {

    fun fixMissingReadLocationPermissionInAndroid11Plus(activity: AppCompatActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && autoUploadManager.isAutoUploadEnabled &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION), REQUEST_CODE)
        }
    }

    companion object {
        const val REQUEST_CODE = 4203
    }
}
