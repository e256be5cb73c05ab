/*
 * Keeps the authentication module's Dagger component as a process-wide singleton. init must run
 * first, because it builds the component from the app context and adapter. Reading the component
 * before init throws UninitializedPropertyAccessException, and a second init replaces the
 * component.
 */
package com.meltarix.portal.authentication

import android.content.Context

import com.meltarix.portal.authentication.di.AuthenticationInjectionComponent
import com.meltarix.portal.authentication.di.AuthenticationInjectionModule
import com.meltarix.portal.authentication.di.DaggerAuthenticationInjectionComponent

object AuthenticationModule {

    private lateinit var authenticationInjectionComponent: AuthenticationInjectionComponent

    internal fun getAuthenticationInjectionComponent() = authenticationInjectionComponent

    fun init(appContext: Context, moduleAdapter: AuthenticationModuleAdapter) {

        authenticationInjectionComponent = DaggerAuthenticationInjectionComponent.builder()
                .authenticationInjectionModule(AuthenticationInjectionModule(appContext, moduleAdapter))
                .build()
    }
}
