package com.meltarix.portal.navigationDrawer.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Reloads the drawer's state each time its screen comes to the front.
 */
class NavigationDrawerObserver(private val navigationDrawerParams: NavigationDrawerParams) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        navigationDrawerParams.viewModel.refresh()
    }
}
