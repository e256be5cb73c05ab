/*
 * Builds the host's Fragments adapter for news. Each request for the main or drawer fragment
 * creates a new instance and ignores the passed arguments. The drawer tag is read once from
 * NewsDrawerFragment.TAG when the adapter is created.
 */
package com.meltarix.portal.news

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi

class NewsModuleFragmentsProvider {

    companion object {
        /**
         * Each call returns a new adapter; NewsModule calls this once when the module is
         * constructed.
         */
        fun getFragments(): Fragments = object : Fragments {
            private val navigationDrawerFragmentTag: String = NewsDrawerFragment.TAG

            override fun getMainFragment(arguments: Bundle?): ModuleFragmentApi {
                return NewsFragment.newInstance()
            }

            override fun getNavigationDrawerFragment(arguments: Bundle?): Fragment {
                return NewsDrawerFragment.newInstance()
            }

            override fun getNavigationDrawerFragmentTag() = navigationDrawerFragmentTag
        }
    }
}
