package com.meltarix.portal.android.onlinestorage.modules

import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver

/** The module's intent resolver: the module handles no intents of the host. */
class OnlineStorageIntentResolver : IntentResolver
