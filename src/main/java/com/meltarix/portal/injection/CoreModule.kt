/*
 * Supplies core app-wide bindings: Context taken from the Application, a single OkHttp client, the
 * IO dispatcher and the tracking endpoint. Several providers only map an interface onto its
 * implementation. Code asking for SecurityVerificationModuleAdapter, TrackerEndpoint,
 * MailListModuleAdapter or OperationFactory therefore gets the concrete object Dagger builds for
 * the implementation type. Where that implementation's provider is @Singleton, the interface and
 * the implementation resolve to the same instance.
 */
package com.meltarix.portal.injection

import android.app.Application
import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.tracking.brain.BrainTrackingEventDao
import com.meltarix.portal.android.mail.tracking.endpoints.BrainEndpoint
import com.meltarix.portal.android.mail.tracking.endpoints.TrackerEndpoint
import com.meltarix.portal.android.mail.tracking.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.android.mail.tracking.operationqueue.PixelOperationEnqueuer
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.queue.MailOperationFactory
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

@Module
object CoreModule {

    /**
     * Fixed id passed to BrainEndpoint right after the tracking batch URL.
     */
    private const val AGOF_ID = "mailapp_android"

    /**
     * Anything asking for Context gets the Application, so objects built from it hold the
     * application context rather than an activity's.
     */
    @Provides
    fun context(application: Application): Context = application

    /**
     * One client for the whole graph, because OkHttp clients keep their own connection and thread
     * pools and a client per consumer would duplicate them.
     */
    @Provides
    @Singleton
    fun okHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /** The dispatcher for background work (network, database). */
    @Provides
    fun backgroundDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Singleton, so SecurityVerificationModuleAdapter, which is bound to this object below,
     * resolves to one instance everywhere.
     */
    @Provides
    @Singleton
    fun securityVerificationModuleAdapterImpl(
        context: Context,
        mailCommunicatorProvider: MailCommunicatorProvider,
        preferences: Preferences,
        okHttpClient: OkHttpClient,
    ) = SecurityVerificationModuleAdapterImpl(context, mailCommunicatorProvider, preferences, okHttpClient)

    @Provides
    fun securityVerificationModuleAdapter(impl: SecurityVerificationModuleAdapterImpl): SecurityVerificationModuleAdapter = impl

    /**
     * Only the batch URL is read from ServerUrls. The endpoint is a singleton, so TrackerEndpoint
     * below is the same instance.
     */
    @Provides
    @Singleton
    fun brainEndpoint(
        trackingModulePlugin: TrackingModulePlugin,
        userAgentIdProvider: UserAgentIdProvider,
        brainTrackingEventDao: BrainTrackingEventDao,
        timeProvider: TimeProvider,
        serverUrls: ServerUrls,
        pixelOperationEnqueuer: PixelOperationEnqueuer,
        backgroundDispatcher: CoroutineDispatcher,
    ) = BrainEndpoint(
        trackingModulePlugin,
        userAgentIdProvider,
        brainTrackingEventDao,
        timeProvider,
        serverUrls.trackingBatchUrl,
        AGOF_ID,
        pixelOperationEnqueuer,
        backgroundDispatcher,
    )

    @Provides
    fun trackerEndpoint(brainEndpoint: BrainEndpoint): TrackerEndpoint = brainEndpoint

    @Provides
    fun mailListModuleAdapter(impl: MailListModuleAdapterImpl): MailListModuleAdapter = impl

    @Provides
    fun operationFactory(mailOperationFactory: MailOperationFactory): OperationFactory = mailOperationFactory
}
