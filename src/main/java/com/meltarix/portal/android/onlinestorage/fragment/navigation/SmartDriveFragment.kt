/*
 * Hosts the cloud screen as one child fragment inside a FrameLayout container and swaps that child
 * by section index: index 0 gets the file list, indexes 1 to 3 get a plain titled section. Each
 * child receives its navigation tag and title through its arguments bundle, which SectionFragment
 * reads back for both the Tagable tag and the text it shows. The file list reloads from the cloud
 * API on an IO coroutine whenever the unique upload work changes. Taps and picker results go to
 * the bulk download and upload enqueuers for the currently selected account.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkDownloadEnqueuer
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadEnqueuer
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadWorker
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The cloud's main fragment. It shows one section at a time: 0 all files, 1 trash, 2 shares,
 * 3 photos; only the all-files section shows files.
 */
class SmartDriveFragment : Fragment(), ModuleFragmentApi {

    /**
     * Null before the fragment is attached, because childFragmentManager cannot be used then. Once
     * attached, this is whatever child sits in the container, which is null until the first
     * switch.
     */
    val currentActiveFragment: Fragment?
        get() = if (isAdded) childFragmentManager.findFragmentById(R.id.cloud_main_container) else null

    /**
     * The container needs this id so that replace() and findFragmentById() can target it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.cloud_main_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Switches only on first creation. After a restore, the child fragment manager brings back
        // the previous child itself, and switching here would replace it with section 0.
        if (savedInstanceState == null) switchFragment(0)
    }

    /**
     * section indexes SECTIONS, so any value outside 0..3 throws IndexOutOfBoundsException.
     */
    fun switchFragment(section: Int) {
        val fragment = if (section == 0) AllFilesFragment() else SectionFragment()
        // commitNow applies the replacement before returning, so currentActiveFragment already
        // returns the new child right after this call.
        childFragmentManager.beginTransaction()
            .replace(R.id.cloud_main_container, fragment.withArguments(SECTIONS[section].first, SECTIONS[section].second))
            .commitNow()
    }

    /** One section of the cloud: its navigation tag and title. */
    open class SectionFragment : Fragment(), Tagable {
        /**
         * Null when the fragment was created without withArguments.
         */
        override val navigationTag: String?
            get() = arguments?.getString(ARG_TAG)

        /**
         * requireArguments() throws if withArguments was never called; the title is a string
         * resource id.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(requireContext()).apply { setText(requireArguments().getInt(ARG_TITLE)) }

        /**
         * Returns the same fragment so the call can follow the constructor, as switchFragment
         * does. Arguments set here survive the framework re-creating the fragment.
         */
        fun withArguments(tag: String, @StringRes title: Int) = apply { arguments = bundleOf(ARG_TAG to tag, ARG_TITLE to title) }
    }

    /**
     * The all-files section: the selected account's files (name, size), read again whenever the upload
     * work changes. A tap downloads a file; the upload action offers files the user picks for upload.
     */
    class AllFilesFragment : SectionFragment() {
        /**
         * Looked up on every access, so ComponentProvider.init must have run before the first use.
         */
        private val component get() = ComponentProvider.getApplicationComponent()
        /**
         * Read again on every use, so a change of the selected account is picked up. When no
         * account is selected this is null, and listing, upload and download all do nothing.
         */
        private val accountId get() = component.onlineStorageAccountManager.getSelectedAccount()?.accountId
        /**
         * Set in onCreateView; loadFiles relies on it already being set.
         */
        private lateinit var files: ArrayAdapter<Resource>

        /**
         * Registered in a property initializer, before the fragment is created, as the
         * activity-result API requires. Cancelling the picker yields an empty list.
         */
        private val pickFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            val accountId = accountId
            if (uris.isNotEmpty() && accountId != null) {
                // Every picked file goes into the root folder "/" of the selected account.
                BulkUploadEnqueuer.startAsyncUpload(
                    component.cancellableExecutor, requireContext(), ROOT_FOLDER, uris.map { Source(it) }, false, accountId
                )
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            // The layout has two text lines. The base adapter fills text1 on its own; getView then
            // overwrites both lines.
            files = object : ArrayAdapter<Resource>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                    super.getView(position, convertView, parent).apply {
                        findViewById<TextView>(android.R.id.text1).text = getItem(position)!!.name
                        // For example, a size of 1536 bytes shows as "1.5 KB" and 500 bytes as
                        // "500 B".
                        findViewById<TextView>(android.R.id.text2).text = FileSizeFormatter.formatSize(getItem(position)!!.size)
                    }
            }
            val upload = Button(context).apply {
                id = R.id.cloud_button_upload
                setText(R.string.cloud_button_upload)
                setOnClickListener { pickFiles.launch(arrayOf("*/*")) }
            }
            val list = ListView(context).apply {
                id = R.id.cloud_file_list
                adapter = files
                // Downloads only the tapped file, and only while an account is selected.
                setOnItemClickListener { _, _, position, _ ->
                    accountId?.let { BulkDownloadEnqueuer.startAsyncDownload(component.cancellableExecutor, listOf(files.getItem(position)!!), it) }
                }
            }
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // The inherited TextView puts the section title above the upload button.
                addView(super.onCreateView(inflater, container, savedInstanceState))
                addView(upload)
                // A height of 0 with weight 1 gives the list all the space left below the title
                // and the button.
                addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The LiveData emits the current state when first observed and again on each change.
            // The list therefore loads once at start and again after each upload-work update.
            // Binding to viewLifecycleOwner stops this together with the view.
            WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData(UploadWorker.WORK_NAME)
                .observe(viewLifecycleOwner) { loadFiles() }
        }

        private fun loadFiles() {
            // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                val list = withContext(Dispatchers.IO) {
                    try {
                        // Without a selected account the list is empty and no request is sent.
                        accountId?.let { component.cloudApi.listFiles(it) }.orEmpty()
                    } catch (e: IOException) {
                        Timber.e(e, "Listing the files failed")
                        emptyList()
                    }
                }
                // Runs on the main thread after the IO step; clearing first keeps stale entries
                // from mixing with the new list.
                files.clear()
                files.addAll(list)
            }
        }

        companion object {
            const val ROOT_FOLDER = "/"
        }
    }

    companion object {
        private const val ARG_TAG = "navigationTag"
        private const val ARG_TITLE = "title"
        /**
         * A pair's position here is the section index that switchFragment takes; its first element
         * is the navigation tag.
         */
        private val SECTIONS = listOf(
            "AllFilesFragment" to R.string.cloud_drawer_item_root,
            "TrashFragment" to R.string.cloud_drawer_item_trash,
            "SharesFragment" to R.string.cloud_drawer_item_shares,
            "TimelineFragment" to R.string.cloud_drawer_item_photos
        )

        /**
         * Exposed as a static method for Java callers.
         */
        @JvmStatic
        fun newInstance(): SmartDriveFragment = SmartDriveFragment()
    }
}
