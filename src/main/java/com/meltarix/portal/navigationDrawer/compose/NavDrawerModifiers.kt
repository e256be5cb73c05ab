package com.meltarix.portal.navigationDrawer.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.ripple
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.Dp
import com.meltarix.portal.android.looksui.LooksTheme

/** Clickable with a bounded ripple in the brand's primary variant colour. */
fun Modifier.primaryVarColorRippleClickable(onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = ripple(color = LooksTheme.colors.primaryVariant),
        onClick = onClick,
    )
}

/** Clickable with an unbounded circular ripple of [rippleRadius] (about half the drawer's width). */
fun Modifier.halfScreenCircularRippleClickable(rippleRadius: Dp, onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = ripple(bounded = false, radius = rippleRadius, color = LocalNavDrawerSectionColor.current),
        onClick = onClick,
    )
}
