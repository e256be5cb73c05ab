package com.meltarix.portal.featuretoggle

/**
 * Feature toggles per account, with the state they have until switched.
 */
enum class FeatureEnum(val activatedByDefault: Boolean) {
    NEWSLETTER_SMART_VIEW_TEASER(true),
    NEWSLETTER_SMART_VIEW(true),
    SOCIAL_MEDIA_CATEGORY(true),
    TNT_SMART_VIEW(true),
    TNT_PARCEL_TRACKING(true),
    IAP_UPSELLING(true),
    CRITEO_INBOX_AD_PRE_BIDDING(false),
    SMART_FOLDERS(true),
}
