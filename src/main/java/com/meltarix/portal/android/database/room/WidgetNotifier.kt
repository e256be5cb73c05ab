package com.meltarix.portal.android.database.room

import javax.inject.Inject

/** Tells the home-screen widget that mail data changed. */
class WidgetNotifier @Inject constructor()
