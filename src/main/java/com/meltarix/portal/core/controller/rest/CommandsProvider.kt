package com.meltarix.portal.core.controller.rest

import javax.inject.Inject

/** Provides the REST commands of mail operations. */
class CommandsProvider @Inject constructor()
