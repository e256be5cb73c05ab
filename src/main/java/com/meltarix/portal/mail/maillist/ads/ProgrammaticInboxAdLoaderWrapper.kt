package com.meltarix.portal.mail.maillist.ads

import javax.inject.Inject

/**
 * The mail list's handle on programmatic (Criteo) inbox ads; the won bids are in CriteoInboxAdLoader.
 */
class ProgrammaticInboxAdLoaderWrapper @Inject constructor()
