/*
 * Builds two check boxes in code, for auto upload and push. Each shows the stored state and writes
 * it back on every toggle. Auto upload is bound to the account that was selected when the screen
 * opened.
 */
package com.meltarix.portal.android.onlinestorage.preferences

import android.app.Activity
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R

/** The cloud settings: auto upload into the selected account, and push notifications. */
class CloudSettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ComponentProvider.getApplicationComponent()
        val autoUploadManager = component.getAutoUploadManager()
        val cloudPush = component.getCloudPush()
        val account = component.getOnlineStorageAccountManager().getSelectedAccount()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(CheckBox(context).apply {
                setText(R.string.cloud_settings_auto_upload)
                isChecked = autoUploadManager.isAutoUploadEnabled
                // With no selected account there is nothing to upload into, so the box is disabled
                // while still showing the stored state.
                isEnabled = account != null
                // Checking stores the selected account's id, and unchecking passes null.
                setOnCheckedChangeListener { _, checked -> autoUploadManager.setAutoUploadAccount(if (checked) account?.accountId else null) }
            })
            addView(CheckBox(context).apply {
                setText(R.string.cloud_settings_push)
                isChecked = cloudPush.isPushEnabled
                setOnCheckedChangeListener { _, checked -> cloudPush.isPushEnabled = checked }
            })
        })
    }
}
