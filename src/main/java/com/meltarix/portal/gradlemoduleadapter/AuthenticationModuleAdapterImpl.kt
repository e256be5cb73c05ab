package com.meltarix.portal.gradlemoduleadapter

import com.meltarix.portal.authentication.AuthenticationModuleAdapter
import javax.inject.Inject

/** The app's adapter for the authentication module. */
class AuthenticationModuleAdapterImpl @Inject constructor() : AuthenticationModuleAdapter
