package com.meltarix.portal.android.onlinestorage.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import java.io.IOException
import timber.log.Timber

/**
 * Downloads one configuration document of the module from the server and stores it; retried when
 * the server cannot be reached.
 */
abstract class ConfigDownloadWorker(context: Context, params: WorkerParameters, private val configName: String) :
    Worker(context, params) {

    override fun doWork(): Result {
        val component = ComponentProvider.getApplicationComponent()
        return try {
            component.getAppSettingsPreferences().saveConfig(configName, component.getCloudApi().getConfig(configName))
            Result.success()
        } catch (e: IOException) {
            Timber.w(e, "Configuration %s not downloaded", configName)
            Result.retry()
        }
    }
}
