package com.meltarix.portal.injection

import dagger.Module

/** The cloud helper's part of the app graph: the cloud module builds its own component, so it binds nothing here. */
@Module
object CloudAppModule
