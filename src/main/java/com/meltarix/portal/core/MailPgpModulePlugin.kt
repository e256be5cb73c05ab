package com.meltarix.portal.core

import javax.inject.Inject

/** Plugin of the PGP module. */
class MailPgpModulePlugin @Inject constructor()
