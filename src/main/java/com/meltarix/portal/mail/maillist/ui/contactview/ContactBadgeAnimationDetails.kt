package com.meltarix.portal.mail.maillist.ui.contactview

/**
 * Given when a row is rebound because its selection changed: the badge flips from the side it was
 * showing (isShowingRear) to the new one.
 */
data class ContactBadgeAnimationDetails(val isShowingRear: Boolean)
