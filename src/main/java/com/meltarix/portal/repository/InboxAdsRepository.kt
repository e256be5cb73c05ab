package com.meltarix.portal.repository

import javax.inject.Inject

/** The inbox ads shown in the mail list. */
class InboxAdsRepository @Inject constructor()
