package com.meltarix.portal

import android.app.Application
import android.provider.Settings
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.meltarix.portal.android.emigdomains.BuildConfig
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.onlinestorage.modules.FileModule
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.modules.AppLockScreen
import com.meltarix.portal.modules.MailHostApi
import com.meltarix.portal.news.NewsModule

/**
 * The app: builds the Dagger component, starts the library modules and creates the cloud and news
 * modules with the app as their host.
 */
class MailApplication : Application(), Configuration.Provider {

    lateinit var hostApi: MailHostApi
        private set
    lateinit var fileModule: FileModule
        private set
    lateinit var newsModule: NewsModule
        private set

    /** The modules shown beside the mail part, in tab order. */
    val modules: List<ModuleApi>
        get() = listOf(fileModule, newsModule)

    /**
     * WorkManager starts on first use with this configuration (no startup provider is merged in). The
     * default process is named, so that work runs where `applicationInfo.processName` is not set.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setDefaultProcessName(packageName).build()

    override fun onCreate() {
        super.onCreate()
        instance = this
        initFirebase()
        ComponentProvider.init(this)
        val component = ComponentProvider.getApplicationComponent()
        component.getGradleModuleInitializer().initModules()
        component.getMailOperationQueue().resume()
        hostApi = MailHostApi(this, component.getPreferences(), AppLockScreen(this))
        fileModule = FileModule(BuildConfig.DEBUG)
        newsModule = NewsModule()
        modules.forEach { it.onCreate(this, hostApi, true) }
    }

    /** Sets up the default FirebaseApp once; Firebase keeps it for the whole process. */
    fun initFirebase() {
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(
                this,
                FirebaseOptions.Builder()
                    .setProjectId(FIREBASE_PROJECT_ID)
                    .setApplicationId(FIREBASE_APPLICATION_ID)
                    .setApiKey(FIREBASE_API_KEY)
                    .setGcmSenderId(FIREBASE_SENDER_ID)
                    .build()
            )
        }
    }

    /** The device's advertising id, or null when there is none or the user limits ad tracking. */
    fun getAdvertisingId(): String? {
        if (Settings.Secure.getInt(contentResolver, LIMIT_AD_TRACKING, 0) != 0) {
            return null
        }
        return Settings.Secure.getString(contentResolver, ADVERTISING_ID)
    }

    companion object {
        private const val FIREBASE_PROJECT_ID = "mail-app"
        private const val FIREBASE_SENDER_ID = "100000000001"
        private const val FIREBASE_APPLICATION_ID = "1:100000000001:android:0f1e2d3c4b5a6978"
        private const val FIREBASE_API_KEY = "AIzaSyB-mailapp000000000000000000000000"
        private const val ADVERTISING_ID = "advertising_id"
        private const val LIMIT_AD_TRACKING = "limit_ad_tracking"

        @JvmStatic
        lateinit var instance: MailApplication
            private set
    }
}
