package com.meltarix.portal.core.restmail.sync.virtualfolder

import javax.inject.Inject

/** Counts the mails of virtual folders. */
class VirtualFolderCountHelper @Inject constructor()
