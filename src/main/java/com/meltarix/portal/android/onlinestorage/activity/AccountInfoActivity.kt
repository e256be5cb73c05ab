/*
 * Shows the selected cloud account's storage as plain text in a bare TextView. It reads the
 * content-size quota stored in preferences without contacting the server. When nothing is stored
 * yet, it shows a calculating message instead.
 */
package com.meltarix.portal.android.onlinestorage.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract

/** Shows the selected account's storage: total and available. */
class AccountInfoActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing false keeps onCreate off the network. The quota is null when no account is
        // selected or when no quota has been stored yet.
        val quota = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount()
            ?.userAccountInfoManager?.getQuotaDefinition(Contract.QUOTA_TYPES.CONTENT_SIZE, false)
        val text = if (quota == null) {
            getString(R.string.cloud_drawer_text_storage_calculating)
        } else {
            // The overall size passes true as the formatter's extra flag, while the remaining size
            // uses the default. The two lines are joined with a newline.
            getString(R.string.cloud_dialog_account_info_storage_overall_text, FileSizeFormatter.formatSize(quota.getMax(), true)) +
                "\n" + getString(R.string.cloud_dialog_account_info_storage_available_text, FileSizeFormatter.formatSize(quota.getRemaining()))
        }
        setContentView(TextView(this).apply { this.text = text })
    }
}
