/*
 * Produces a one-time token for an account by building a new OneTimeTokenProvider on each call
 * from the application, the account's Android account, its OTT login URL and the shared
 * OkHttpClient. @Reusable lets Dagger reuse one instance freely.
 */
package com.meltarix.portal.ui.post

import android.app.Application
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.ott.OneTimeTokenProvider
import dagger.Reusable
import javax.inject.Inject
import okhttp3.OkHttpClient

@Reusable
class OTTProvider @Inject constructor(
    private val application: Application,
    private val okHttpClient: OkHttpClient
) {
    fun provideOneTimeToken(account: Account): String {
        // Throws NullPointerException when the account's oTTLoginUrl is null.
        return OneTimeTokenProvider(
            application,
            account.getAndroidAccount(application),
            account.oTTLoginUrl!!,
            "postalavise",
            "ott_interceptions",
            okHttpClient
        ).createOneTimeToken()
    }
}
