package com.meltarix.portal

import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.fasterxml.jackson.databind.JsonNode
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.cocos.DownloadIAPConfigWorker
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.stubs.server.IapConfigServer
import com.meltarix.portal.testutil.accountInApp
import com.meltarix.portal.testutil.pollUntil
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
    fun appDiBuildsTheInitializerAndOperationFactoryAndTheModulesStart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val iap = IapConfigServer().apply { skus["mail_upsell"] = "sku.premium" }
        ServerUrls(app).iapConfigUrl = iap.configUrl
        val component = ComponentProvider.getApplicationComponent()
        val account = accountInApp(2L)

        val initializer = component.getGradleModuleInitializer()
        assertSame(initializer, component.getGradleModuleInitializer())
        initializer.initModules()

        val authentication = AuthenticationModule.getAuthenticationInjectionComponent()
        assertSame(app, authentication.getAppContext())
        assertTrue(authentication.getModuleAdapter() is AuthenticationModuleAdapterImpl)

        val workManager = WorkManager.getInstance(app)
        val work = workManager.getWorkInfosForUniqueWork(DownloadIAPConfigWorker.WORK_NAME).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        pollUntil { workManager.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        assertEquals("sku.premium", InAppPurchaseLibInitializer.getInAppPurchaseComponent().iapConfigRepository().skuFor("mail_upsell"))
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(account.notificationChannelId))
        iap.server.shutdown()

        val operationFactory = component.getMailOperationFactory()
        assertSame(operationFactory, component.getMailOperationFactory())
        val operation = operationFactory.recreateOperation(OperationStoreEntity(4, OperationType.MOVE, """{"to":9}"""))
        assertEquals(4L, operation.id)
        assertEquals(9, (operation.data as JsonNode)["to"].asInt())
    }
}
