/*
 * Renders the view model's items as mail rows or One Inbox category rows, choosing the view type
 * by the item's class. submit replaces the whole list. Unless a new folder was entered, it
 * records, for each mail whose selection changed, the badge side shown before, keyed by mail id.
 * onBindViewHolder takes that record out, so each badge flips once, and every bind gets the
 * folderUpdate of the last submit.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.ui.maillist.oneinbox.MailListOneInboxFolderViewHolder

/**
 * Shows mail rows and One Inbox category rows. A mail whose selection changed since the last list
 * flips its badge once, on its next bind.
 */
class MailListAdapter(
    private val actions: MailListItemActions,
    private val onMailSwiped: (MailListMailItem) -> Unit,
) : RecyclerView.Adapter<MailListViewHolder>() {

    private var items: List<MailListItem> = emptyList()
    /**
     * Starts as a new folder, so rows bound before the first submit are not animated.
     */
    private var folderUpdate = MailListAdapterFolderUpdate(isNewFolder = true)
    private val pendingFlips = mutableMapOf<Long, ContactBadgeAnimationDetails>()

    fun submit(newItems: List<MailListItem>, isNewFolder: Boolean) {
        // The previous list's selection by mail id, taken before items is replaced.
        val oldSelection = items.filterIsInstance<MailListMailItem>().associate { it.mail.id to it.isSelected }
        // Flips recorded by an earlier submit but never bound are dropped, so a stale flip is
        // never played.
        pendingFlips.clear()
        if (!isNewFolder) {
            newItems.filterIsInstance<MailListMailItem>().forEach { item ->
                oldSelection[item.mail.id]?.takeIf { it != item.isSelected }?.let {
                    pendingFlips[item.mail.id] = ContactBadgeAnimationDetails(isShowingRear = it)
                }
            }
        }
        items = newItems
        folderUpdate = MailListAdapterFolderUpdate(isNewFolder)
        // Every row is rebound, so each visible mail with a recorded flip animates.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (items[position] is MailListMailItem) TYPE_MAIL else TYPE_FOLDER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MailListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_MAIL) {
            MailViewHolder(inflater.inflate(R.layout.mail_list_mail_item, parent, false), actions, onMailSwiped)
        } else {
            MailListOneInboxFolderViewHolder(inflater.inflate(R.layout.mail_list_one_inbox_folder_item, parent, false), actions)
        }
    }

    override fun onBindViewHolder(holder: MailListViewHolder, position: Int) {
        val item = items[position]
        // remove makes the flip one-shot: a later rebind of the same mail, such as after
        // scrolling, gets null. Category rows always get null.
        val details = (item as? MailListMailItem)?.let { pendingFlips.remove(it.mail.id) }
        holder.bind(item, folderUpdate, details)
    }

    private companion object {
        const val TYPE_MAIL = 0
        const val TYPE_FOLDER = 1
    }
}
