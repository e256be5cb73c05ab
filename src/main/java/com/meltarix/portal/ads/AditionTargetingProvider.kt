package com.meltarix.portal.ads

import com.meltarix.portal.helper.AdTargeting
import javax.inject.Inject

/**
 * Turns ad targeting into the profile parameters of an ad request.
 */
class AditionTargetingProvider @Inject constructor() {
    fun provideAditionTargetingMap(adTargeting: AdTargeting): Map<String, String> = mapOf(
        "section" to adTargeting.section,
        "placement" to adTargeting.placement,
        "type" to adTargeting.type,
        "lang" to adTargeting.language,
        "appVersion" to adTargeting.appVersion,
    )
}
