package com.meltarix.portal.gradlemoduleadapter

import javax.inject.Inject

/** Adapter of the mail domains module (which mail domains belong to the brands). */
class DomainsModuleAdapter @Inject constructor()
