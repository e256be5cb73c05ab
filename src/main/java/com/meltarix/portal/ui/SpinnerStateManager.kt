package com.meltarix.portal.ui

import javax.inject.Inject

/** Keeps the state of the progress spinner while mail operations run. */
class SpinnerStateManager @Inject constructor()
