package com.meltarix.portal.authentication.di

import android.content.Context
import com.meltarix.portal.authentication.AuthenticationModuleAdapter

/** The authentication module's component: gives the module the app context and the app's adapter. */
interface AuthenticationComponent {
    fun getAppContext(): Context

    fun getModuleAdapter(): AuthenticationModuleAdapter
}
