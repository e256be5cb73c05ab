package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.databinding.MailListFragmentBinding
import com.meltarix.portal.tracking.MailListTrackerSections

internal fun trackSortByCategoriesStateChange(sortByCategories: Boolean, f: MailListFragment, binding: MailListFragmentBinding) {
    val trackerSection = if (sortByCategories) {
        MailListTrackerSections.SELECT_ONEINBOX_EVENT
    } else {
        MailListTrackerSections.DESELECT_ONEINBOX_EVENT
    }
    // The label's tracking text is followed directly by the header's trackingParameter, with no
    // separator between them.
    val trackingText =
        f.oneInboxTextProvider.getOneInboxTrackingText(binding.categoriesHeaderLayout.labelText) + f.binding!!.categoriesHeaderLayout.trackingParameter
    f.trackerHelper.callTracker(f.viewModel.accountId, trackerSection, trackingText)
}
