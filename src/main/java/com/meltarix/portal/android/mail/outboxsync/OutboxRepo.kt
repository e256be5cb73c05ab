package com.meltarix.portal.android.mail.outboxsync

import javax.inject.Inject

/**
 * The outbox store of the outbox-sync module, handed to the mail list. Only its type is used so far.
 */
class OutboxRepo @Inject constructor()
