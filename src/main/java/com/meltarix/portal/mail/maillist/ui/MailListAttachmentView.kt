package com.meltarix.portal.mail.maillist.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The attachment row of a mail list item. */
class MailListAttachmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** One attachment: its id, file name and readable size. */
    data class DataItem(val attachmentId: Long, val name: String, val size: String)
}
