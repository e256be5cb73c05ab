package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.databinding.MailListFragmentBinding
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.ui.maillist.oneinbox.CategoriesHeaderLayout

/**
 * Reacts to expand or collapse taps on the categories header by scrolling, tracking the open or
 * close event and storing the new expanded state in the view model. Expanding scrolls the list to
 * the top and tracks the open event, adding "uivariant=newbadge" when the header reports new
 * mails.
 */
internal class MailListFragmentExpandClickListener(
    private val binding: MailListFragmentBinding,
    private val mailListFragment: MailListFragment
) : CategoriesHeaderLayout.ExpandClickListener{

    override fun onExpandClicked(isExpanded: Boolean) {
        when (isExpanded) {
            true -> {
                binding.mailListView.smoothScrollToPosition(0)
                // Reads the header through the fragment's own binding, which must be non-null here
                // or the !! throws.
                if (mailListFragment.binding!!.categoriesHeaderLayout.hasNewMails()) {
                    mailListFragment.trackerHelper.callTracker(mailListFragment.viewModel.accountId,
                        MailListTrackerSections.SMART_INBOX_CATEGORY_NAVIGATION_OPENED,
                        "uivariant=newbadge")
                } else {
                    mailListFragment.trackerHelper.callTracker(mailListFragment.viewModel.accountId,
                        MailListTrackerSections.SMART_INBOX_CATEGORY_NAVIGATION_OPENED)
                }
            }
            false -> {
                mailListFragment.trackerHelper.callTracker(mailListFragment.viewModel.accountId,
                    MailListTrackerSections.SMART_INBOX_CATEGORY_NAVIGATION_CLOSED)
            }
        }

        // Runs after tracking in both branches so the view model always holds the latest state.
        mailListFragment.viewModel.setCategoriesHeaderLayoutIsExpanded(isExpanded)

    }
}
