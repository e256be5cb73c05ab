package com.meltarix.portal.ads.inboxad

import javax.inject.Inject

/** Deletes inbox ads that mail operations removed. */
class InboxAdDeleter @Inject constructor()
