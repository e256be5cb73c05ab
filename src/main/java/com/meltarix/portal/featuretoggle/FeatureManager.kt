package com.meltarix.portal.featuretoggle

import android.content.Context
import com.meltarix.portal.account.Account
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Answers whether a feature is on for an account: the switched state stored under
 * "<accountId>.<FEATURE>" in the "feature_toggles" preferences, else the feature's default.
 */
@Singleton
class FeatureManager @Inject constructor(context: Context) {

    private val prefs = context.getSharedPreferences("feature_toggles", Context.MODE_PRIVATE)

    fun isFeatureActivatedForAccount(accountId: Long, feature: FeatureEnum): Boolean =
        prefs.getBoolean("$accountId.${feature.name}", feature.activatedByDefault)

    fun isFeatureActivatedForAccount(account: Account, feature: FeatureEnum): Boolean =
        isFeatureActivatedForAccount(account.id, feature)
}
