package com.meltarix.portal.android.onlinestorage.service

import android.app.ActivityManager

object ServiceStarter {
    /** True while the app's process is in the foreground. */
    @JvmStatic
    fun isAppInForeground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
