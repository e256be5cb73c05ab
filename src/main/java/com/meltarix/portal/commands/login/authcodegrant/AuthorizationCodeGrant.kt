package com.meltarix.portal.commands.login.authcodegrant

import android.content.Context
import android.net.Uri
import de.web.mobile.android.mail.R
import java.util.UUID
import javax.inject.Inject

class AuthorizationCodeGrantException(message: String, cause: Throwable? = null) : Exception(message, cause)

/**
 * Starts an OAuth authorization-code grant: the login page URI (base URL from the resources) for
 * the user's email and brand, redirecting back to the app's redirect scheme.
 */
class AuthorizationCodeGrantHandler @Inject constructor(private val context: Context) {
    fun startAuthorizationCodeGrant(email: String, brand: String): Uri =
        Uri.parse(context.getString(R.string.auth_code_grant_url)).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", context.getString(R.string.auth_code_grant_client_id))
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("login_hint", email)
            .appendQueryParameter("brand", brand)
            .appendQueryParameter("state", UUID.randomUUID().toString())
            .build()

    companion object {
        const val REDIRECT_URI = "de.web.androidmail.redirect://login"
    }
}
