package com.meltarix.portal.core

import javax.inject.Inject

/** Adapter of the draft sync module. */
class MailDraftSyncModuleAdapter @Inject constructor()
