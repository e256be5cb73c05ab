package com.meltarix.portal.mail.maillist.ads

import android.content.Context
import com.criteo.publisher.Criteo
import com.meltarix.portal.mail.maillist.R
import timber.log.Timber

/**
 * Starts the Criteo SDK for the app with the publisher id from the resources.
 */
internal fun createCriteo(context: Context, wrapper: CriteoWrapper): Criteo {
    val publisherId = context.getString(R.string.criteo_publisher_id)
    Timber.d("Creating Criteo SDK for %s with publisher id %s", wrapper, publisherId)
    return Criteo(context.applicationContext, publisherId)
}
