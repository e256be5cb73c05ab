package com.meltarix.portal.android.onlinestorage.utils

import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment

object HostHelper {
    /** True when the host activity shows the cloud's main fragment. */
    @JvmStatic
    fun isCloudTabSelected(activity: FragmentActivity?): Boolean =
        (activity as? HostActivityApi)?.currentMainFragment is SmartDriveFragment
}
