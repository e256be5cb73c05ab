package com.meltarix.portal.core

import javax.inject.Inject

/** Adapter of the outbox sync module. */
class MailOutboxSyncModuleAdapter @Inject constructor()
