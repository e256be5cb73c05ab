package com.meltarix.portal.android.onlinestorage.advertising.loginwizard

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep

/** The login-wizard step that offers auto upload for the new account. */
class AutoUploadLoginWizardStep(
    val account: HostAccount,
    val loginWizardHostCallback: LoginWizardHostCallback
) : LoginWizardStep
