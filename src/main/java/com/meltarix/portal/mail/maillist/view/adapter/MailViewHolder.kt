/*
 * Binds one mail item into a swipeable row; bind accepts only a MailListMailItem and casts to it.
 * Each bind resets the swipe state and installs fresh listeners, so a recycled row keeps neither
 * the previous mail's swipe offset nor its callbacks. The badge flip animates only when the
 * adapter passed animation details and the list is not the first of a new folder; otherwise the
 * badge shows its selected side at once.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadge
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.ui.maillist.view.SwipeToDismissLayout

/**
 * A mail row: badge, sender (bold while unread), subject and the trusted image when it has one;
 * swiping it away deletes the mail.
 */
class MailViewHolder(
    view: View,
    private val actions: MailListItemActions,
    private val onMailSwiped: (MailListMailItem) -> Unit,
) : MailListViewHolder(view) {
    /**
     * The row's root view must be a SwipeToDismissLayout, or this cast throws.
     */
    private val swipeLayout = view as SwipeToDismissLayout
    private val content: View = view.findViewById(R.id.mailListItemContent)
    private val badge: ContactBadge = view.findViewById(R.id.mailListContactBadge)
    private val sender: TextView = view.findViewById(R.id.mailListSender)
    private val subject: TextView = view.findViewById(R.id.mailListSubject)
    private val trustedImage: ImageView = view.findViewById(R.id.mailListTrustedImage)

    override fun bind(
        mail: MailListItem,
        folderUpdate: MailListAdapterFolderUpdate,
        animationDetails: ContactBadgeAnimationDetails?,
    ) {
        val item = mail as MailListMailItem
        swipeLayout.resetSwipeState()
        sender.text = item.mail.sender.orEmpty()
        sender.setTypeface(null, if (item.mail.isNew) Typeface.BOLD else Typeface.NORMAL)
        subject.text = item.mail.subject.orEmpty()
        // A placeholder stands for the trusted image; its URL is the view's description.
        trustedImage.visibility = if (item.trustedImageUrl != null) View.VISIBLE else View.GONE
        trustedImage.contentDescription = item.trustedImageUrl
        // Without details, the badge starts on the side it should end on, so nothing flips.
        badge.decideFlip(
            shouldShowRear = item.isSelected,
            isShowingRear = animationDetails?.isShowingRear ?: item.isSelected,
            animate = animationDetails != null && !folderUpdate.isNewFolder,
        )
        // The position is read at click time, not bind time, so it stays correct after the list
        // shifts.
        content.setOnClickListener { actions.itemClicked(mail, absoluteAdapterPosition) }
        badge.setOnClickListener { actions.mailBadgeClicked(item) }
        swipeLayout.setSwipeListener(object : SwipeToDismissLayout.SwipeListener {
            // A swipe is no click: the row loses its pressed look.
            override fun onSwipeStarted() {
                content.isPressed = false
            }

            override fun onSwiped() = onMailSwiped(item)

            // An aborted swipe snaps the row back to its resting place.
            override fun onSwipeAborted() = swipeLayout.resetSwipeState()
        })
    }
}
