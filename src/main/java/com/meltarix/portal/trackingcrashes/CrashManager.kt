package com.meltarix.portal.trackingcrashes

import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/** Reports crashes the app caught and handled (to the log, as no crash reporting service is bound). */
@Singleton
class CrashManager @Inject constructor() {
    fun submitHandledCrash(throwable: Throwable, message: String) {
        Timber.e(throwable, "Handled crash: %s", message)
    }
}
