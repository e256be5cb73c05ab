package com.meltarix.portal.android.mail.draftsync

import javax.inject.Inject

/**
 * The drafts store of the draft-sync module, handed to the mail list. Only its type is used so far.
 */
class DraftRepo @Inject constructor()
