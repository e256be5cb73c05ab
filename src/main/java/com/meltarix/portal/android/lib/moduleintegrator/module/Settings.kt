/*
 * Lets the host open a module's settings screen from the intent the module returns.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module

import android.app.Activity
import android.content.Intent

interface Settings {
    fun getIntentToSettingsActivity(activity: Activity): Intent
}
