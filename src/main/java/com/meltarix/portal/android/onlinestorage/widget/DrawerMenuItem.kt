/*
 * A text view used as a drawer entry. It paints the selection colour as its background when
 * selected and turns transparent otherwise.
 */
package com.meltarix.portal.android.onlinestorage.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meltarix.portal.android.onlinestorage.module.R

/** An entry of the cloud drawer; the selected one is highlighted. */
class DrawerMenuItem(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    override fun setSelected(selected: Boolean) {
        // The super call keeps the view's own selected state before the background changes.
        super.setSelected(selected)
        setBackgroundColor(if (selected) ContextCompat.getColor(context, R.color.cloud_drawer_item_selected) else Color.TRANSPARENT)
    }
}
