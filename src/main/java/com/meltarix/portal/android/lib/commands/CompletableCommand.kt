package com.meltarix.portal.android.lib.commands

/** A unit of (blocking) work without a result, run by [RxCommandExecutor]. */
interface CompletableCommand {
    fun doCommand()
}
