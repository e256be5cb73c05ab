/*
 * Binds one folder row of the one-inbox mail list: icon, display name, sender preview and new-mail
 * label. bind collapses rows marked invisible. It styles a row as unread when it has new-mail
 * senders and as read otherwise. Clicks go to MailListItemActions, and setupFirstAndLastFolder
 * sets the row's top padding.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.databinding.MailListOneInboxFolderItemBinding
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListViewHolder
import com.meltarix.portal.util.addHashtagIfSmartInboxType

class MailListOneInboxFolderViewHolder(
    val view: View,
    val mailListItemActions: MailListItemActions,
) :
    MailListViewHolder(view) {
    private val binding = MailListOneInboxFolderItemBinding.bind(itemView)
    var oneInboxFolderCount: Int = 0

    override fun bind(
        mail: MailListItem,
        folderUpdate: MailListAdapterFolderUpdate,
        animationDetails: ContactBadgeAnimationDetails?,
    ) {
        // Any item other than a MailListFolderItem throws ClassCastException here.
        val sectionItem = mail as MailListFolderItem

        // Holders are recycled, so both branches set the layout params on every bind. A hidden row
        // gets 0 by 0 and takes no space, and a row shown again gets its full-width, wrap-content
        // size back.
        view.isVisible = sectionItem.isVisible
        if (sectionItem.isVisible) {
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            binding.apply {
                mailListFolderIcon.setImageResource(
                    FolderTypeConverter.getIconResForFolderType(sectionItem.folderType),
                )

                mailListFolderName.text = BaseFolderHelper.virtualFolderNameFor(
                    view.context,
                    sectionItem.folderType,
                    sectionItem.folderName,
                ).addHashtagIfSmartInboxType(sectionItem.folderType)

                // Example: with new-mail senders "A" and "B", the preview reads "A, B" and the
                // label is built from the count 2.
                if (sectionItem.newMailsSenders.isNotEmpty()) {
                    TextViewCompat.setTextAppearance(mailListFolderName, R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Unread)
                    mailListFolderPreview.apply {
                        text = sectionItem.newMailsSenders.joinToString(separator = ", ")
                        setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_SubjectTextAppearance_Unread)
                    }
                    mailListFolderNewLabel.apply {
                        text = view.context.getString(
                            R.string.one_inbox_new_label,
                            sectionItem.newMailsSenders.size.toNewMailsCountString(),
                        )
                        visibility = View.VISIBLE
                    }
                } else {
                    TextViewCompat.setTextAppearance(mailListFolderName, R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Read)
                    mailListFolderPreview.apply {
                        text = if (sectionItem.readMailsSenders.isEmpty()) {
                            view.context.getString(R.string.one_categories_folder_empty_label)
                        } else {
                            // Empty names are dropped before joining. The empty-folder text
                            // appears only when the list itself is empty, so a list of only empty
                            // names leaves a blank preview.
                            sectionItem.readMailsSenders.filterNot {
                                it.isEmpty()
                            }.joinToString(separator = ", ")
                        }
                        setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_MessageTextAppearance_Read)
                    }
                    mailListFolderNewLabel.visibility = View.GONE
                }

                // absoluteAdapterPosition is read at click time, not bind time, so it reflects
                // moves made after binding.
                itemView.setOnClickListener {
                    mailListItemActions.itemClicked(mail, absoluteAdapterPosition)
                }

                setupFirstAndLastFolder(binding)
            }
        } else {
            view.layoutParams = RecyclerView.LayoutParams(0, 0)
        }
    }

    /**
     * Resets the top padding to 0.getPx() first, because a recycled holder may still carry the
     * first row's padding. Only the row at layoutPosition 0 then gets 4.getPx(), and the left,
     * right and bottom padding are kept.
     */
    private fun setupFirstAndLastFolder(binding: MailListOneInboxFolderItemBinding) {
        binding.contentFolderItem.apply {
            setPadding(
                paddingLeft,
                0.getPx(),
                paddingRight,
                paddingBottom,
            )
        }

        if (layoutPosition == 0) {
            binding.contentFolderItem.apply {
                setPadding(
                    paddingLeft,
                    4.getPx(),
                    paddingRight,
                    paddingBottom,
                )
            }
        }
    }
}
