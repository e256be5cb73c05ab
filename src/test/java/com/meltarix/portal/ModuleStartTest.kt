package com.meltarix.portal

import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.cocos.DownloadIAPConfigWorker
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.stubs.server.IapConfigServer
import com.meltarix.portal.testutil.accountInApp
import com.meltarix.portal.testutil.validateNetwork
import com.meltarix.portal.testutil.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModuleStartTest {

    @Test
    fun appDiBuildsTheInitializerAndTheModulesStart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val iap = IapConfigServer().apply { skus["mail_upsell"] = "sku.premium" }
        ServerUrls(app).iapConfigUrl = iap.configUrl
        val component = ComponentProvider.getApplicationComponent()
        val account = accountInApp(2L)

        val initializer = component.getGradleModuleInitializer()
        // Two calls return the very same initializer, so the component holds one instance rather
        // than building a new one per call.
        assertSame(initializer, component.getGradleModuleInitializer())
        initializer.initModules()

        val authentication = AuthenticationModule.getAuthenticationInjectionComponent()
        assertSame(app, authentication.getAppContext())
        assertTrue(authentication.getModuleAdapter() is AuthenticationModuleAdapterImpl)

        val workManager = WorkManager.getInstance(app)
        // single() fails the test unless exactly one work item is registered under the unique
        // name, so initModules must enqueue it once.
        val work = workManager.getWorkInfosForUniqueWork(DownloadIAPConfigWorker.WORK_NAME).get().single()
        validateNetwork()
        waitUntil { workManager.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED } // the app's WorkManager runs it
        assertEquals("sku.premium", InAppPurchaseLibInitializer.getInAppPurchaseComponent().iapConfigRepository().skuFor("mail_upsell"))
        // The channel is looked up by the id of the account set up before the modules started; a
        // null result fails the test.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(account.notificationChannelId))
        iap.server.shutdown()
    }
}
