package com.meltarix.portal.android.inapppurchase.ui

/** Told when the AdBannerFragment it hosts is clicked. */
interface OnBannerClickListener {
    fun onBannerClicked()
}
