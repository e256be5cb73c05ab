/*
 * This Dagger module hands the component the context and adapter passed to its constructor. Both
 * are provided in AuthenticationScope, and AuthenticationModule.init supplies them when it builds
 * the component.
 */
package com.meltarix.portal.authentication.di

import android.content.Context

import com.meltarix.portal.authentication.AuthenticationModuleAdapter
import com.meltarix.portal.authentication.AuthenticationScope

import dagger.Module
import dagger.Provides

@Module
internal class AuthenticationInjectionModule(private val appContext: Context,
                                             private val moduleAdapter: AuthenticationModuleAdapter) {
    @Provides
    @AuthenticationScope
    fun getAppContext(): Context {
        return appContext
    }

    @AuthenticationScope
    @Provides
    fun getModuleAdapter(): AuthenticationModuleAdapter {
        return moduleAdapter
    }
}
