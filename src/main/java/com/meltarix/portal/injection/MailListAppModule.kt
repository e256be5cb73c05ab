package com.meltarix.portal.injection

import dagger.Module

/**
 * The mail list's part of the app graph: its classes the app injects have @Inject constructors,
 * so nothing needs binding here.
 */
@Module
object MailListAppModule
