/*
 * Common base of the mail list's row holders, letting the adapter bind mail and category rows
 * through a single bind call.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails

abstract class MailListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * animationDetails is null unless this row's badge should flip.
     */
    abstract fun bind(
        mail: MailListItem,
        folderUpdate: MailListAdapterFolderUpdate,
        animationDetails: ContactBadgeAnimationDetails?,
    )
}
