package com.meltarix.portal.android.onlinestorage.utils.ui

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object StyledToast {
    /** A toast in the module's style: centred near the bottom. */
    @JvmStatic
    fun make(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context, text, duration).apply { setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0, 0) }
}
