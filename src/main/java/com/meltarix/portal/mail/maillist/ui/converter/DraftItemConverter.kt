package com.meltarix.portal.mail.maillist.ui.converter

import javax.inject.Inject

/**
 * Turns drafts into mail-list rows. Only its type is used so far.
 */
class DraftItemConverter @Inject constructor()
