/*
 * Shows an upselling banner, built in code from the arguments that newInstance stores, and
 * forwards a click to whichever host implements the listener. Create it only through newInstance:
 * onCreateView reads its arguments with requireArguments, which fails when there are none.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * An upselling banner: icon, title, text and footer. A click goes to the parent fragment or the
 * activity, whichever is an [OnBannerClickListener].
 */
class AdBannerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(ImageView(context).apply { setImageResource(args.getInt(ARG_IMAGE)) })
            // Title, text and footer appear in this order below the icon; a missing string shows
            // as an empty line.
            for (key in listOf(ARG_TITLE, ARG_TEXT, ARG_FOOTER)) {
                addView(TextView(context).apply { text = args.getString(key) })
            }
            // The parent fragment is asked first, so a banner nested in a listening fragment never
            // reaches the activity. If neither one listens, the click does nothing.
            setOnClickListener {
                (parentFragment as? OnBannerClickListener ?: activity as? OnBannerClickListener)?.onBannerClicked()
            }
        }
    }

    companion object {
        private const val ARG_IMAGE = "image"
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"
        private const val ARG_FOOTER = "footer"

        /**
         * Lets Java callers write AdBannerFragment.newInstance(...).
         */
        @JvmStatic
        fun newInstance(@DrawableRes imageRes: Int, title: String, text: String, footer: String) = AdBannerFragment().apply {
            arguments = bundleOf(ARG_IMAGE to imageRes, ARG_TITLE to title, ARG_TEXT to text, ARG_FOOTER to footer)
        }
    }
}
