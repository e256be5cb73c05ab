package com.meltarix.portal.mail.maillist.ui

import android.view.View
import androidx.annotation.IdRes

/** lazy without synchronisation, for values only read on the main thread. */
fun <T> lazyUnsync(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/** Looks the child view up on first use. */
fun <T : View> View.lazyBindView(@IdRes id: Int): Lazy<T> = lazyUnsync { findViewById<T>(id) }
