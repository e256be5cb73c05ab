package com.meltarix.portal.smartinbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltarix.portal.model.Folder

/**
 * A smart inbox header above an opened mail: one line of text about the mail's category. The
 * arguments hold the calling folder, the category's folder (virtual when the account has one),
 * the mail and the account.
 */
abstract class SmartHeaderFragment : Fragment() {

    protected abstract fun headerText(args: Bundle): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            text = headerText(requireArguments())
        }

    companion object {
        const val ARG_ACCOUNT_ID = "accountId"
        const val ARG_MAIL_ID = "mailId"

        fun Bundle.putFolder(key: String, folder: Folder) = apply {
            putLong("$key.id", folder.folderId)
            putBoolean("$key.isVirtual", folder.isVirtual)
        }
    }
}
