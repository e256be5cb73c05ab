package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.databinding.MailListFragmentBinding
import com.meltarix.portal.tracking.MailListTrackerSections

/**
 * Tracks selecting or deselecting One Inbox for the current account. The event text is the
 * provider's text for the header label with the header's tracking parameter appended.
 */
internal fun trackSortByCategoriesStateChange(sortByCategories: Boolean, fragment: MailListFragment, binding: MailListFragmentBinding) {
    val trackerSection = if (sortByCategories) {
        MailListTrackerSections.SELECT_ONEINBOX_EVENT
    } else {
        MailListTrackerSections.DESELECT_ONEINBOX_EVENT
    }
    // The parts are joined with no separator, and the fragment's binding must be non-null for the
    // !!.
    val trackingText =
        fragment.oneInboxTextProvider.getOneInboxTrackingText(binding.categoriesHeaderLayout.labelText) + fragment.binding!!.categoriesHeaderLayout.trackingParameter
    fragment.trackerHelper.callTracker(fragment.viewModel.accountId, trackerSection, trackingText)
}
