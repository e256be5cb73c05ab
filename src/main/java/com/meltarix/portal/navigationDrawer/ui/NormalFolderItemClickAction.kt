/*
 * Wraps a click callback as a function object that forwards each invocation unchanged.
 */
package com.meltarix.portal.navigationDrawer.ui

class NormalFolderItemClickAction (private val clicked : () -> Unit) : () -> Unit {
    override fun invoke() {
        clicked()
    }
}
