package com.meltarix.portal.ads

import com.meltarix.portal.android.emigdomains.BuildConfig

/**
 * Values every ad request of this app carries.
 */
class AdCommandHelper {
    /** The ad server's id of this app and brand. */
    val wi: String = "app_and_${BuildConfig.FLAVOR}"
}
