/*
 * Hosts the mail list as a child fragment and forwards the folder it selects to the activity's
 * navigation drawer view model. onViewCreated registers the result listener first and then adds a
 * MailListFragment only when none exists, so a child restored after recreation is kept.
 */
package com.meltarix.portal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModel
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerViewModel
import de.web.mobile.android.mail.R

/**
 * The mail part of the host's main area: the parent of the selected account's MailListFragment,
 * passing the folder it shows on to the mail drawer (the host activity's NavigationDrawerViewModel).
 */
class MailMainFragment : Fragment() {

    /**
     * Null until the child transaction has run.
     */
    val mailListFragment: MailListFragment?
        get() = childFragmentManager.findFragmentById(R.id.host_mail_list_container) as MailListFragment?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.host_mail_list_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Results are delivered once the view is started, and the listener is removed with the
        // view. The view model is scoped to the activity, so the mail drawer sees the same
        // selectedFolder. The folder is rebuilt from its id and virtual flag.
        childFragmentManager.setFragmentResultListener(MailListFragmentViewModel.SELECT_FOLDER_REQUEST, viewLifecycleOwner) { _, result ->
            ViewModelProvider(requireActivity())[NavigationDrawerViewModel::class.java].selectedFolder.value =
                Folder(result.getLong(MailListFragmentViewModel.ARG_FOLDER_ID), result.getBoolean(MailListFragmentViewModel.ARG_IS_VIRTUAL))
        }
        if (mailListFragment == null) {
            // The account is read from the preferences only when the child is first added. Without
            // a selected account, a MailListFragment without account arguments is added.
            val account = ComponentProvider.getApplicationComponent().getPreferences().getSelectedAccount()
            val fragment = account?.let { MailListFragment.newInstance(it.id) } ?: MailListFragment()
            // Later account changes do not replace this child here.
            childFragmentManager.beginTransaction().replace(R.id.host_mail_list_container, fragment).commit()
        }
    }
}
