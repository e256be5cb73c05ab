/*
 * Puts the sender taken from the arguments into the social media header's format string. The
 * factory stores that sender next to the mail id, account id, smart actions response and both
 * folders.
 */
package com.meltarix.portal.smartinbox.socialmedia

import android.os.Bundle
import androidx.core.os.bundleOf
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderFragment

/** Social media header naming the network the mail came from. */
class SocialMediaSmartInboxHeaderFragment : SmartHeaderFragment() {

    /**
     * A missing sender becomes "" through orEmpty, so the placeholder is filled with nothing
     * rather than the text "null".
     */
    override fun headerText(args: Bundle): String =
        getString(R.string.smart_header_social_media, args.getString(ARG_FROM).orEmpty())

    companion object {
        fun newInstance(
            callingFolder: Folder,
            virtualFolder: Folder,
            mailId: Long,
            accountId: Long,
            from: String?,
            smartActionsResponse: String?,
        ) = SocialMediaSmartInboxHeaderFragment().apply {
            // from and smartActionsResponse may both be null; bundleOf keeps them as null entries.
            arguments = bundleOf(ARG_MAIL_ID to mailId, ARG_ACCOUNT_ID to accountId, ARG_FROM to from, ARG_SMART_ACTIONS to smartActionsResponse)
                .putFolder(ARG_CALLING_FOLDER, callingFolder).putFolder(ARG_VIRTUAL_FOLDER, virtualFolder)
        }

        private const val ARG_CALLING_FOLDER = "callingFolder"
        private const val ARG_VIRTUAL_FOLDER = "virtualFolder"
        private const val ARG_FROM = "from"
        private const val ARG_SMART_ACTIONS = "smartActions"
    }
}
