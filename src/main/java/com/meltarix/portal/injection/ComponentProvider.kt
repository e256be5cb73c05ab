package com.meltarix.portal.injection

import android.app.Application
import android.content.Context

/** Holds the app's Dagger component; [init] builds it once the application exists. */
object ComponentProvider {

    private lateinit var applicationComponent: ApplicationComponent

    @JvmStatic
    fun init(context: Context) {
        applicationComponent = DaggerApplicationComponent.factory().create(context.applicationContext as Application)
    }

    /** Throws UninitializedPropertyAccessException before [init]. */
    @JvmStatic
    fun getApplicationComponent(): ApplicationComponent = applicationComponent
}
