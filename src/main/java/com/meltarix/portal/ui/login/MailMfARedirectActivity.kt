package com.meltarix.portal.ui.login

import android.content.Intent
import com.meltarix.portal.ui.HostActivity

/**
 * The app's MfA redirect activity: the login redirect goes back to the host screen.
 */
class MailMfARedirectActivity : MfARedirectActivity() {
    override fun getTargetIntent() = Intent(this, HostActivity::class.java)
}
