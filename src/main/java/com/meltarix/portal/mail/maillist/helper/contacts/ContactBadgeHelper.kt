package com.meltarix.portal.mail.maillist.helper.contacts

import javax.inject.Inject

/**
 * Looks up the contact pictures shown in the mail list's badges. Only its type is used so far.
 */
class ContactBadgeHelper @Inject constructor()
