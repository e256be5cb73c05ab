/*
 * Provides the module's hand-built objects: one private SharedPreferences file, one OkHttpClient
 * and one Room database for transfers. Each exists once per component because of @Singleton.
 */
package com.meltarix.portal.android.onlinestorage.injection

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferDao
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
object OnlineStorageModule {
    /**
     * Every injected SharedPreferences is this same "onlinestorage" file, which holds, for
     * example, CloudApi's base-URL setting and the auto-upload state.
     */
    @Provides
    @Singleton
    fun providePreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("onlinestorage", Context.MODE_PRIVATE)

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient()

    /**
     * The database file name is fixed; changing it would start an empty transfer database.
     */
    @Provides
    @Singleton
    fun provideTransferDatabase(context: Context): TransferDatabase =
        Room.databaseBuilder(context, TransferDatabase::class.java, "cloud_transfers.db").build()

    /**
     * Unscoped, so each injection asks the single database for its DAO again.
     */
    @Provides
    fun provideTransferDao(database: TransferDatabase): TransferDao = database.transferDao()
}
