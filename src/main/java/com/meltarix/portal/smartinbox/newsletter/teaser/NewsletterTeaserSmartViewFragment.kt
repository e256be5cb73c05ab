/*
 * Shows one fixed teaser string. Its factory stores the mail id, account id, calling folder and a
 * target folder. The target folder is stored under the key "folder", not the "virtualFolder" key
 * the other headers use.
 */
package com.meltarix.portal.smartinbox.newsletter.teaser

import android.os.Bundle
import androidx.core.os.bundleOf
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderFragment

/** Introduces the newsletter view to accounts that still need the onboarding. */
class NewsletterTeaserSmartViewFragment : SmartHeaderFragment() {

    override fun headerText(args: Bundle): String = getString(R.string.smart_header_newsletter_teaser)

    companion object {
        fun newInstance(callingFolder: Folder, folder: Folder, mailId: Long, accountId: Long) =
            NewsletterTeaserSmartViewFragment().apply {
                // No smart actions or sender are stored, because the teaser text does not depend
                // on the mail.
                arguments = bundleOf(ARG_MAIL_ID to mailId, ARG_ACCOUNT_ID to accountId)
                    .putFolder(ARG_CALLING_FOLDER, callingFolder).putFolder(ARG_FOLDER, folder)
            }

        private const val ARG_CALLING_FOLDER = "callingFolder"
        private const val ARG_FOLDER = "folder"
    }
}
