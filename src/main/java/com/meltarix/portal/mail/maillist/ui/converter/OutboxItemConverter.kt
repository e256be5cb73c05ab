package com.meltarix.portal.mail.maillist.ui.converter

import javax.inject.Inject

/**
 * Turns outbox mails into mail-list rows. Only its type is used so far.
 */
class OutboxItemConverter @Inject constructor()
