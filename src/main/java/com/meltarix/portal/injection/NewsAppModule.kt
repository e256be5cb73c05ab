package com.meltarix.portal.injection

import dagger.Module

/**
 * The news module and the app shell need no bindings of their own: what they inject
 * (AccountEventHandler, AttentionMessageSharedPreferences, ConnectivityManagerWrapper) has an
 * @Inject constructor.
 */
@Module
object NewsAppModule
