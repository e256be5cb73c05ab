package com.meltarix.portal.navigationDrawer.compose

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction

/** The FragmentActivity this context belongs to. */
fun Context.findFragmentActivity(): FragmentActivity = when (this) {
    is FragmentActivity -> this
    is ContextWrapper -> baseContext.findFragmentActivity()
    else -> throw IllegalStateException("No FragmentActivity around $this")
}

/**
 * A view container for fragments inside Compose: [fragmentBuilder] fills one transaction of the
 * activity's fragment manager with the container's view id; the container's fragment is removed
 * when it leaves the composition.
 */
@Composable
fun FragmentContainer(allowStateLoss: Boolean, fragmentBuilder: (FragmentTransaction, Int) -> Unit) {
    val containerId = rememberSaveable { View.generateViewId() }
    val fragmentManager = LocalContext.current.findFragmentActivity().supportFragmentManager
    AndroidView(
        factory = { context -> FragmentContainerView(context).apply { id = containerId } },
        modifier = Modifier.fillMaxWidth(),
    )
    DisposableEffect(containerId) {
        val transaction = fragmentManager.beginTransaction()
        fragmentBuilder(transaction, containerId)
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
        onDispose {
            fragmentManager.findFragmentById(containerId)?.let {
                fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }
    }
}
