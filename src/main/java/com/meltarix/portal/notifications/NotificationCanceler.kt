package com.meltarix.portal.notifications

import javax.inject.Inject

/**
 * Cancels mail notifications once their mails are seen in the list. Only its type is used so far.
 */
class NotificationCanceler @Inject constructor()
