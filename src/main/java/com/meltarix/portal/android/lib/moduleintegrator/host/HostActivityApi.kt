package com.meltarix.portal.android.lib.moduleintegrator.host

import androidx.fragment.app.Fragment

/**
 * Implemented by the host activity that shows the modules' drawer and main fragments.
 */
interface HostActivityApi {
    val currentMainFragment: Fragment?

    fun closeDrawer()
}
