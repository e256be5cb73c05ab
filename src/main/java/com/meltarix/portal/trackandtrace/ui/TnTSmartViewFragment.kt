/*
 * Picks one of two track-and-trace texts based on a flag in its arguments. Unlike the other
 * headers, its factory takes the account id before the mail id. It also stores the mail uid and
 * whether the mail fragment is visible, and keeps only the calling folder.
 */
package com.meltarix.portal.trackandtrace.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderFragment

/** Track-and-trace header of order and shipping mails; parcel tracking only when switched on. */
class TnTSmartViewFragment : SmartHeaderFragment() {

    /**
     * getBoolean defaults to false, so a bundle without the flag shows the text without parcel
     * tracking.
     */
    override fun headerText(args: Bundle): String = getString(
        if (args.getBoolean(ARG_DISPLAY_PARCEL_TRACKING)) R.string.smart_header_tnt_parcel_tracking else R.string.smart_header_tnt,
    )

    companion object {
        fun newInstance(
            callingFolder: Folder,
            accountId: Long,
            mailId: Long,
            mailUid: String,
            isMailFragmentVisible: Boolean,
            displayParcelTracking: Boolean,
        ) = TnTSmartViewFragment().apply {
            // Only the calling folder goes through putFolder; no category folder is stored.
            // accountId and mailId are both Long, so callers that swap them still compile.
            arguments = bundleOf(
                ARG_ACCOUNT_ID to accountId, ARG_MAIL_ID to mailId, ARG_MAIL_UID to mailUid,
                ARG_MAIL_FRAGMENT_VISIBLE to isMailFragmentVisible, ARG_DISPLAY_PARCEL_TRACKING to displayParcelTracking,
            ).putFolder(ARG_CALLING_FOLDER, callingFolder)
        }

        private const val ARG_CALLING_FOLDER = "callingFolder"
        private const val ARG_MAIL_UID = "mailUid"
        private const val ARG_MAIL_FRAGMENT_VISIBLE = "mailFragmentVisible"
        private const val ARG_DISPLAY_PARCEL_TRACKING = "displayParcelTracking"
    }
}
