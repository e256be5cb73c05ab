package com.meltarix.portal.network.requests

/** Moves the mails named by [mailURIs] into the folder [targetFolderURI]. */
data class MoveMailsBody(val mailURIs: List<String>, val targetFolderURI: String)
