package com.meltarix.portal.mail.maillist.view.adapter

/**
 * Handed to every bind: isNewFolder is true for the first list of a folder just entered, so rows
 * are bound without animation.
 */
data class MailListAdapterFolderUpdate(val isNewFolder: Boolean)
