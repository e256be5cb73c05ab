package com.meltarix.portal.trusteddialog

import javax.inject.Inject

/** Adapter of the trusted dialog module. */
class TrustedDialogAdapter @Inject constructor()
