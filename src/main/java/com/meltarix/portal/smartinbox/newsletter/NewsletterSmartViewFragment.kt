/*
 * Builds the newsletter header from its arguments. headerText picks one of two strings depending
 * on whether an unsubscribe URI was stored. onCreateView then takes the view the base class
 * already filled with that text and makes it a link to the same URI. Both read the same argument,
 * so a header showing the unsubscribe text always has a click listener, and one without it never
 * does.
 */
package com.meltarix.portal.smartinbox.newsletter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderFragment

/** Newsletter header; with an unsubscribe link, a tap opens it. */
class NewsletterSmartViewFragment : SmartHeaderFragment() {

    /**
     * A null URI, which newInstance stores when it gets none, gives the plain newsletter text. Any
     * non-null string gives the unsubscribe text.
     */
    override fun headerText(args: Bundle): String = getString(
        if (args.getString(ARG_UNSUBSCRIBE_URI) != null) R.string.smart_header_newsletter_unsubscribe else R.string.smart_header_newsletter,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        super.onCreateView(inflater, container, savedInstanceState).apply {
            // Without a URI no listener is set, so the header stays plain text. The URI is parsed
            // only when the header is tapped.
            requireArguments().getString(ARG_UNSUBSCRIBE_URI)?.let { uri ->
                setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) }
            }
        }

    companion object {
        fun newInstance(callingFolder: Folder, virtualFolder: Folder, mailId: Long, accountId: Long, newsletterUnsubscribeUri: String?) =
            NewsletterSmartViewFragment().apply {
                // The URI is stored even when it is null. getString then returns null for it, so
                // headerText and onCreateView reach the same decision.
                arguments = bundleOf(ARG_MAIL_ID to mailId, ARG_ACCOUNT_ID to accountId, ARG_UNSUBSCRIBE_URI to newsletterUnsubscribeUri)
                    .putFolder(ARG_CALLING_FOLDER, callingFolder).putFolder(ARG_VIRTUAL_FOLDER, virtualFolder)
            }

        private const val ARG_CALLING_FOLDER = "callingFolder"
        private const val ARG_VIRTUAL_FOLDER = "virtualFolder"
        private const val ARG_UNSUBSCRIBE_URI = "unsubscribeUri"
    }
}
