/*
 * Forwards each invocation to the click callback given at construction, and does nothing else.
 */
package com.meltarix.portal.navigationDrawer.ui

class VirtualFolderItemClickAction (private val clicked : () -> Unit) : () -> Unit {
    override fun invoke() {
        clicked()
    }
}
