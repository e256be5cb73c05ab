package com.meltarix.portal.ui.newsletter

import javax.inject.Inject

/** Gives the newsletter module's animations the app colours. */
class LottieColorsProviderImpl @Inject constructor()
