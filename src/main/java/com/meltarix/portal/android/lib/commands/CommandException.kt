/*
 * An error of a command, with or without its cause.
 */
package com.meltarix.portal.android.lib.commands

class CommandException : Exception {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
}
