package com.meltarix.portal.android.lib.moduleintegrator.module

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The fragments the host shows when the module is selected.
 */
interface Fragments {
    fun getNavigationDrawerFragment(bundle: Bundle?): Fragment

    fun getNavigationDrawerFragmentTag(): String

    fun getMainFragment(bundle: Bundle?): ModuleFragmentApi
}
