package com.meltarix.portal.adapter

import javax.inject.Inject

/** Reports the UI state of REST operations. */
class RestUiController @Inject constructor()
