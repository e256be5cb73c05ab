package com.meltarix.portal.ui.maillist.view

import javax.inject.Inject

/**
 * Decides when the mail list loads further mails. Only its type is used so far.
 */
class EndlessScrollDecider @Inject constructor()
