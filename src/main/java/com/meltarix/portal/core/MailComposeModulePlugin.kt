package com.meltarix.portal.core

import javax.inject.Inject

/** Plugin of the mail compose module. */
class MailComposeModulePlugin @Inject constructor()
