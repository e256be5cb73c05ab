package com.meltarix.portal.authentication

import javax.inject.Scope

/** One instance per authentication component. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthenticationScope
