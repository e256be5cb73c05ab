/*
 * Declares the app-wide Dagger graph. The listed modules supply bindings, and classes with @Inject
 * constructors fill in the rest. The factory takes the Application as a bound instance, from which
 * CoreModule derives Context. The getters hand graph objects to code that Dagger does not
 * construct, and the inject methods fill the @Inject members of objects created elsewhere.
 */
package com.meltarix.portal.injection

import android.app.Application
import android.content.Context
import com.meltarix.portal.GradleModuleInitializer
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.core.PayMailManager
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.news.NewsModule
import com.meltarix.portal.notifications.NotificationChannelManager
import com.meltarix.portal.queue.MailOperationFactory
import com.meltarix.portal.queue.MailOperationQueue
import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity
import com.meltarix.portal.ui.login.MfARedirectActivity
import com.meltarix.portal.ui.maildetails.MailDetailsActivity
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLayer
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        CoreModule::class,
        DatabaseModule::class,
        MailUiModule::class,
        MailListAppModule::class,
        CloudAppModule::class,
        NewsAppModule::class,
    ],
)
interface ApplicationComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): ApplicationComponent
    }

    fun getContext(): Context

    fun getPreferences(): Preferences

    fun getPayMailManager(): PayMailManager

    fun getGradleModuleInitializer(): GradleModuleInitializer

    fun getMailOperationFactory(): MailOperationFactory

    fun getMailOperationQueue(): MailOperationQueue

    fun inject(notificationChannelManager: NotificationChannelManager)

    fun inject(newsModule: NewsModule)

    fun inject(activity: MfARedirectActivity)

    fun inject(params: NavigationDrawerParams)

    fun inject(activity: FolderManagementActivity)

    fun inject(activity: MailDetailsActivity)

    fun inject(layer: PermissionPlayOutLayer)
}
