package com.meltarix.portal.notifications

import android.provider.Settings
import androidx.annotation.ColorRes
import de.web.mobile.android.mail.R

/**
 * How new-mail notifications of an account sound, blink and vibrate. [ledColor] is a colour
 * resource id.
 */
class NotificationSetting @JvmOverloads constructor(
    val ringtone: String = Settings.System.DEFAULT_NOTIFICATION_URI.toString(),
    @ColorRes val ledColor: Int = R.color.notification_led,
    val vibration: LongArray = longArrayOf(0, 250, 250, 250),
    private val vibrate: Boolean = true,
) {
    fun shouldVibrate() = vibrate
}
