package com.meltarix.portal.ui.login

import javax.inject.Inject

/** Adapter of the login module. */
class MailLoginAdapter @Inject constructor()
