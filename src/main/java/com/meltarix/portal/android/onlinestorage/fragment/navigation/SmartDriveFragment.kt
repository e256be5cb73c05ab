package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The cloud's main fragment. It shows one section at a time: 0 all files, 1 trash, 2 shares,
 * 3 photos.
 */
class SmartDriveFragment : Fragment(), ModuleFragmentApi {

    val currentActiveFragment: Fragment?
        get() = if (isAdded) childFragmentManager.findFragmentById(R.id.cloud_main_container) else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.cloud_main_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) switchFragment(0)
    }

    fun switchFragment(section: Int) {
        childFragmentManager.beginTransaction()
            .replace(R.id.cloud_main_container, SectionFragment.newInstance(SECTIONS[section].first, SECTIONS[section].second))
            .commitNow()
    }

    /** One section of the cloud: its navigation tag and title. */
    class SectionFragment : Fragment(), Tagable {
        override val navigationTag: String?
            get() = arguments?.getString(ARG_TAG)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(requireContext()).apply { setText(requireArguments().getInt(ARG_TITLE)) }

        companion object {
            fun newInstance(tag: String, @StringRes title: Int) =
                SectionFragment().apply { arguments = bundleOf(ARG_TAG to tag, ARG_TITLE to title) }
        }
    }

    companion object {
        private const val ARG_TAG = "navigationTag"
        private const val ARG_TITLE = "title"
        private val SECTIONS = listOf(
            "AllFilesFragment" to R.string.cloud_drawer_item_root,
            "TrashFragment" to R.string.cloud_drawer_item_trash,
            "SharesFragment" to R.string.cloud_drawer_item_shares,
            "TimelineFragment" to R.string.cloud_drawer_item_photos
        )

        @JvmStatic
        fun newInstance(): SmartDriveFragment = SmartDriveFragment()
    }
}
