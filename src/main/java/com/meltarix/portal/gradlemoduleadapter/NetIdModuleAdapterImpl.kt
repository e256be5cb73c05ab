package com.meltarix.portal.gradlemoduleadapter

import javax.inject.Inject

/** Adapter of the netID login module. */
class NetIdModuleAdapterImpl @Inject constructor()
