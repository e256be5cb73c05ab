/*
 * Process-wide holder of the Dagger component. init must run before any getApplicationComponent
 * call; otherwise reading the lateinit property throws UninitializedPropertyAccessException.
 */
package com.meltarix.portal.android.onlinestorage.injection

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.modules.FileModule
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig
import timber.log.Timber

/** Holds the cloud module's component, built by [FileModule.onCreate]. */
object ComponentProvider {
    private lateinit var component: OnlineStorageComponent

    @JvmStatic
    fun init(context: Context, fileModule: FileModule, hostApi: HostApi) {
        // The treeCount check plants the debug tree only once, even if init runs again.
        if (HostBuildConfig.debug && Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        // The component is given the application context, so its singletons do not hold on to
        // whatever context the caller passed in.
        component = DaggerOnlineStorageComponent.factory().create(context.applicationContext, fileModule, hostApi)
    }

    @JvmStatic
    fun getApplicationComponent(): OnlineStorageComponent = component
}
