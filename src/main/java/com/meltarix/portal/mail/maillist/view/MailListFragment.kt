/*
 * Shows one account's mail list. The view model is created from the fragment's arguments, and the
 * fragment renders its LiveData and flows into the RecyclerView adapter and the categories header.
 * Each folder change is passed to the parent as a fragment result. Row clicks from the adapter go
 * either to the view model or to mail details.
 */
package com.meltarix.portal.mail.maillist.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.databinding.MailListFragmentBinding
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapter
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maildetails.MailDetailsActivity
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import kotlinx.coroutines.launch

/**
 * The mail list of one account's folder. Must sit in a parent fragment: folder choices for the
 * drawer go to the parent as fragment results (MailListFragmentViewModel.SELECT_FOLDER_REQUEST).
 */
class MailListFragment : Fragment(), MailListItemActions {

    /**
     * Set only between onCreateView and onDestroyView. Clearing it stops the fragment from holding
     * a destroyed view hierarchy, which is why observers go through the nullable property.
     */
    var binding: MailListFragmentBinding? = null
        private set

    lateinit var viewModel: MailListFragmentViewModel
        private set

    val trackerHelper: Tracker
        get() = viewModel.trackerHelper

    val oneInboxTextProvider = OneInboxTextProvider()

    /**
     * Built when the fragment is constructed. The delete lambda reads viewModel only when it is
     * called, and by then onCreate has set it.
     */
    private val adapter = MailListAdapter(this) { viewModel.deleteMail(it) }
    /**
     * The folder whose items were last submitted. For example, items arriving after a switch from
     * the inbox to a virtual folder are submitted with isNewFolder true, and later updates of that
     * same folder with false.
     */
    private var shownFolder: FolderRepresentation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model survives configuration changes and the
        // factory only builds one when none exists.
        viewModel = ViewModelProvider(this, MailListFragmentViewModelFactory(this, arguments))[MailListFragmentViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MailListFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.mailListView.layoutManager = LinearLayoutManager(inflater.context)
        binding.mailListView.adapter = adapter
        binding.categoriesHeaderLayout.expandClickListener = MailListFragmentExpandClickListener(binding, this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.items.observe(viewLifecycleOwner) { items ->
            val folder = viewModel.selectedFolderChangedLiveData.value
            adapter.submit(items, isNewFolder = folder != shownFolder)
            shownFolder = folder
        }
        // The drawer marks the folder the list shows.
        viewModel.selectedFolderChangedLiveData.observe(viewLifecycleOwner) { folder ->
            folder ?: return@observe
            // The result carries account id, folder id and the virtual flag. FragmentManager keeps
            // the latest result per key until a listener takes it, so a parent that registers
            // later still gets the current folder.
            parentFragmentManager.setFragmentResult(
                MailListFragmentViewModel.SELECT_FOLDER_REQUEST,
                bundleOf(MailListFragmentViewModel.ARG_ACCOUNT_ID to folder.accountId, MailListFragmentViewModel.ARG_FOLDER_ID to folder.id, MailListFragmentViewModel.ARG_IS_VIRTUAL to folder.isVirtual),
            )
        }
        viewModel.categoriesHeaderState.observe(viewLifecycleOwner) { state ->
            binding?.categoriesHeaderLayout?.apply {
                isVisible = state.isVisible
                bind(state.newMailsCount, state.isExpanded)
            }
        }
        // Launched in the view's lifecycle scope, so collection ends when the view is destroyed
        // and starts again with the next view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.oneInboxChanged.collect { isOneInboxActivated ->
                binding?.let { trackSortByCategoriesStateChange(isOneInboxActivated, this@MailListFragment, it) }
                applyOneInboxChange(viewModel, this@MailListFragment, isOneInboxActivated)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.spotlight.collect {
                Toast.makeText(requireContext(), R.string.mail_list_smart_folder_spotlight, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The One Inbox setting may have changed elsewhere (settings sync) since it was last read.
        viewModel.isOneInboxChosen?.let { chosenBefore ->
            lifecycleScope.launch { viewModel.synchronizeMailSettingsResult(chosenBefore) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun updateCategoriesHeader() = viewModel.updateCategoriesHeader()

    override fun itemClicked(item: MailListItem, position: Int) {
        // Inbox ads arrive as mail items, so they are checked first and opened through the view
        // model instead of in mail details.
        if (item is MailListMailItem && viewModel.isInboxAd(item)) return viewModel.openInboxAd(item)
        // Mail details receive the shown folder. When no folder has been shown yet,
        // Folder.InvalidFolder is passed instead.
        when (item) {
            is MailListFolderItem -> viewModel.setFolder(Folder.withFolderId(item.folderId, true))
            is MailListMailItem -> startActivity(
                MailDetailsActivity.newIntent(requireContext(), item.mail.id, shownFolder?.let { Folder(it.id, it.isVirtual) } ?: Folder.InvalidFolder),
            )
        }
    }

    override fun mailBadgeClicked(item: MailListMailItem) = viewModel.toggleMailSelection(item.mail.id)

    companion object {
        fun newInstance(accountId: Long) = MailListFragment().apply {
            arguments = bundleOf(MailListFragmentViewModel.ARG_ACCOUNT_ID to accountId)
        }
    }
}
