package com.meltarix.portal.commands.mail.rest

import javax.inject.Inject

/** Tells which folders are special (inbox, spam, trash, ...). */
class SpecialFolderDetector @Inject constructor()
