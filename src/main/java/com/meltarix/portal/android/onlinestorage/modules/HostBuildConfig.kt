package com.meltarix.portal.android.onlinestorage.modules

/** Whether the host app is a debug build. */
object HostBuildConfig {
    @Volatile
    var debug = false
        private set

    @JvmStatic
    fun setIsDebug(isDebug: Boolean) {
        debug = isDebug
    }
}
