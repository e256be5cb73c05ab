/*
 * Builds the Dagger graph of the purchase library from instances the host binds through the
 * Builder: configurations, HTTP client, context, default products, tracking listener and draft
 * flag. IapConfigRepository is built from these by its @Inject constructor. Because it is
 * @Singleton, one instance is shared per component.
 */
package com.meltarix.portal.android.inapppurchase.di

import android.content.Context
import com.meltarix.portal.android.inapppurchase.cocos.CocosConfigurations
import com.meltarix.portal.android.inapppurchase.cocos.IapConfigRepository
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import dagger.BindsInstance
import dagger.Component
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Singleton
@Component
interface InAppPurchaseComponent {
    fun iapConfigRepository(): IapConfigRepository

    fun trackIapActionListener(): TrackIapActionListener

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun bindCocosConfiguration(cocosConfigurations: CocosConfigurations): Builder

        @BindsInstance
        fun bindOkHttpInstance(okHttpClient: OkHttpClient): Builder

        @BindsInstance
        fun bindContext(context: Context): Builder

        @BindsInstance
        fun bindFreeProducts(freeProducts: Map<String, @JvmSuppressWildcards PlayStoreDetail>): Builder

        @BindsInstance
        fun bindTrackIapActionListener(trackIapActionListener: TrackIapActionListener): Builder

        @BindsInstance
        fun bindUseDraftCocos(@Named(USE_DRAFT_COCOS) useDraftCocos: Boolean): Builder

        fun build(): InAppPurchaseComponent
    }

    companion object {
        const val USE_DRAFT_COCOS = "useDraftCocos"
    }
}
