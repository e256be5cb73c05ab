/*
 * Sets a graphics layer's Z rotation from a float State, reading its current value each time the
 * layer block runs.
 */
package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

private class FoldersListRotationLambda(private val angle: State<Float>) :
        (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.rotationZ = angle.value
    }
}
