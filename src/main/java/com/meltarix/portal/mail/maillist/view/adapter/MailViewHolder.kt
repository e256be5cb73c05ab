package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadge
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.ui.maillist.view.SwipeToDismissLayout

/**
 * A mail row: badge, sender (bold while unread) and subject; swiping it away deletes the mail.
 */
class MailViewHolder(
    view: View,
    private val actions: MailListItemActions,
    private val onMailSwiped: (MailListMailItem) -> Unit,
) : MailListViewHolder(view) {
    private val swipeLayout = view as SwipeToDismissLayout
    private val content: View = view.findViewById(R.id.mailListItemContent)
    private val badge: ContactBadge = view.findViewById(R.id.mailListContactBadge)
    private val sender: TextView = view.findViewById(R.id.mailListSender)
    private val subject: TextView = view.findViewById(R.id.mailListSubject)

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
        badge.decideFlip(
            shouldShowRear = item.isSelected,
            isShowingRear = animationDetails?.isShowingRear ?: item.isSelected,
            animate = animationDetails != null && !folderUpdate.isNewFolder,
        )
        val click = View.OnClickListener { actions.itemClicked(mail, absoluteAdapterPosition) }
        content.setOnClickListener(click)
        badge.setOnClickListener(click)
        swipeLayout.setSwipeListener(object : SwipeToDismissLayout.SwipeListener {
            // A swipe is no click: the row loses its pressed look.
            override fun onSwipeStarted() {
                content.isPressed = false
            }

            override fun onSwiped() = onMailSwiped(item)

            override fun onSwipeAborted() = swipeLayout.resetSwipeState()
        })
    }
}
