/*
 * Holds one in-app purchase dependency component in a companion property, built by init from the
 * caller's configuration, HTTP client, context, free products, tracking listener and draft flag.
 * Other code in the module reads it through getInAppPurchaseComponent, which throws
 * UninitializedPropertyAccessException if init has not run yet.
 */
package com.meltarix.portal.android.inapppurchase

import android.content.Context
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.inapppurchase.cocos.CocosConfigurations
import com.meltarix.portal.android.inapppurchase.cocos.DownloadIAPConfigWorker
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.di.DaggerInAppPurchaseComponent
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseComponent
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import okhttp3.OkHttpClient

class InAppPurchaseLibInitializer {

    companion object {
        /**
         * Each init call replaces it, so readers see the component from the most recent init.
         */
        private lateinit var component: InAppPurchaseComponent

        @JvmStatic
        internal fun getInAppPurchaseComponent(): InAppPurchaseComponent = component

        @JvmStatic
        @JvmOverloads
        fun init(
            appContext: Context,
            cocosConfigurations: Map<String, CocosConfiguration>,
            okhttpClient: OkHttpClient,
            defaultProducts: Map<String, PlayStoreDetail> = emptyMap(),
            trackIapActionListener: TrackIapActionListener,
            isUseDraftCocos: Boolean,
            enqueuer: DownloadIAPConfigWorker.Enqueuer = DownloadIAPConfigWorker.Enqueuer(appContext)
        ) {
            component = DaggerInAppPurchaseComponent
                .builder()
                .bindCocosConfiguration(CocosConfigurations(cocosConfigurations))
                .bindOkHttpInstance(okhttpClient)
                .bindContext(appContext)
                .bindFreeProducts(defaultProducts)
                .bindTrackIapActionListener(trackIapActionListener)
                .bindUseDraftCocos(isUseDraftCocos)
                .build()

            // Runs only after the component is assigned, so anything reading it afterwards sees
            // this call's component.
            enqueuer.enqueue()
        }
    }
}
