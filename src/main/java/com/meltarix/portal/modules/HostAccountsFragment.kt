/*
 * Shows the host's accounts as one plain text view with one account email per line. The list is
 * read once when the view is created, so accounts added later appear only after recreation.
 */
package com.meltarix.portal.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltarix.portal.injection.ComponentProvider

/** The host's accounts, shown on top of a module's drawer. */
class HostAccountsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = ComponentProvider.getApplicationComponent().getPreferences().getAccounts().joinToString("\n") { it.email }
        }
}
