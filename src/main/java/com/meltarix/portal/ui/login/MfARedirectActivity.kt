/*
 * Runs a browser-based authorization code grant without showing a UI of its own. An intent with
 * email and brand extras starts the grant and opens the returned URI in a custom tab. An intent
 * whose data URI has the expected redirect scheme is passed to the subclass's target intent, and
 * this activity finishes.
 */
package com.meltarix.portal.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.browser.CustomTabsLauncher
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler
import com.meltarix.portal.injection.ComponentProvider
import javax.inject.Inject
import timber.log.Timber

abstract class MfARedirectActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_KEY_EMAIL = "email"
        const val EXTRA_KEY_BRAND = "brand"
    }

    @Inject lateinit var customTabsLauncher: CustomTabsLauncher
    @Inject lateinit var authorizationCodeGrantHandler: AuthorizationCodeGrantHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(android.R.style.Theme_Translucent_NoTitleBar)

        // Injection must come before handleIntent, because both redirect paths read lateinit
        // fields, and reading them uninjected throws.
        ComponentProvider.getApplicationComponent().inject(this)

        handleIntent()
    }

    /**
     * We only support two possible intents to MfARedirectActivity
     * <ol>
     *     <li>Intents from the custom tab redirecting to our app</li>
     *     <li>Intents that redirect to the custom tab</li>
     * </ol>.
     */
    private fun handleIntent() {
        val data = intent.data
        val email = intent.extras?.getString(EXTRA_KEY_EMAIL)
        val brand = intent.extras?.getString(EXTRA_KEY_BRAND)

        // The redirect check comes first, so a matching data URI is forwarded even when email and
        // brand extras are also present.
        if (data != null && "de.web.androidmail.redirect" == data.scheme) {
            redirectToTargetActivity(data)
        } else if (email != null && brand != null) {
            redirectToCustomTab(email, brand)
        } else {
            Timber.e("Unsupported intent $intent")
        }
    }

    private fun redirectToTargetActivity(data: Uri) {
        val targetIntent = getTargetIntent()
        targetIntent.data = data
        // If the target already runs in this task, CLEAR_TOP closes the activities above it
        // instead of stacking another copy.
        targetIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        finish()
        startActivity(targetIntent)
    }

    private fun redirectToCustomTab(email: String, brand: String) {
        val uri = authorizationCodeGrantHandler.startAuthorizationCodeGrant(email, brand)
        customTabsLauncher.launch(uri, this)
    }

    abstract fun getTargetIntent(): Intent
}
