/*
 * This Dagger component draws on AuthenticationInjectionModule, and its AuthenticationScope
 * bindings live once per component instance.
 */
package com.meltarix.portal.authentication.di

import com.meltarix.portal.authentication.AuthenticationScope

import dagger.Component

@Component(modules = [AuthenticationInjectionModule::class])
@AuthenticationScope
internal interface AuthenticationInjectionComponent : AuthenticationComponent
