package com.meltarix.portal.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.meltarix.portal.MailApplication
import timber.log.Timber

/**
 * The app's FCM service: a message goes, as an Intent, to the module whose push type is the message's
 * data [KEY_TYPE]; a new token goes to the modules through the host.
 */
class MailMessagingService : FirebaseMessagingService() {

    private val app get() = application as MailApplication

    override fun onMessageReceived(message: RemoteMessage) {
        val type = message.data[KEY_TYPE]
        val push = app.modules.map { it.getPush() }.firstOrNull { it.supportedFCMType == type }
        if (push == null) {
            Timber.w("Push of unknown type %s dropped", type)
            return
        }
        push.handlePushMessage(message.toIntent())
    }

    override fun onNewToken(token: String) = app.hostApi.onPushToken(token)

    companion object {
        const val KEY_TYPE = "type"
    }
}
