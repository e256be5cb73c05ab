package com.meltarix.portal.core

import javax.inject.Inject

/** Adapter of the mail sync module. */
class MailSyncModuleAdapterImpl @Inject constructor()
