package com.meltarix.portal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.MailListFragment
import de.web.mobile.android.mail.R

/** The mail part of the host's main area: the parent of the selected account's MailListFragment. */
class MailMainFragment : Fragment() {

    val mailListFragment: MailListFragment?
        get() = childFragmentManager.findFragmentById(R.id.host_mail_list_container) as MailListFragment?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.host_mail_list_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mailListFragment == null) {
            val account = ComponentProvider.getApplicationComponent().getPreferences().getSelectedAccount()
            val fragment = account?.let { MailListFragment.newInstance(it.id) } ?: MailListFragment()
            childFragmentManager.beginTransaction().replace(R.id.host_mail_list_container, fragment).commit()
        }
    }
}
