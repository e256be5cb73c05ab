package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Intent

/**
 * A module's push handling: the host forwards tokens and FCM messages of the supported type.
 */
interface Push {
    val supportedFCMType: String
    val isFCMRequired: Boolean

    fun registerPush(token: String)

    fun handlePushMessage(intent: Intent)
}
