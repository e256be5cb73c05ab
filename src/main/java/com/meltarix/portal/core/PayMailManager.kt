package com.meltarix.portal.core

import android.content.Context
import androidx.core.content.edit
import javax.inject.Inject
import javax.inject.Singleton

/** Whether the user pays for an ad-free mailbox; unpaid until a purchase sets it. */
@Singleton
class PayMailManager @Inject constructor(context: Context) {

    private val prefs = context.getSharedPreferences("pay_mail", Context.MODE_PRIVATE)

    fun isAdFreeCustomer(): Boolean = prefs.getBoolean(KEY_AD_FREE, false)

    fun setAdFreeCustomer(adFree: Boolean) = prefs.edit { putBoolean(KEY_AD_FREE, adFree) }

    private companion object {
        const val KEY_AD_FREE = "ad_free"
    }
}
