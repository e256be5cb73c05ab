/*
 * Builds the smart header fragment shown above a mail, choosing it by the mail's smart header
 * type. createFragment dispatches to one private builder per kind, and a null result means no
 * header is shown. Most builders first check a feature flag for the mail's account and return null
 * when it is off. The newsletter, social media and contract builders replace the mail's folder
 * with the account's virtual folder of the matching type. They do this through
 * getVirtualOrNonVirtualFolder, which blocks the caller while backgroundDispatcher runs the
 * repository lookup.
 */
package com.meltarix.portal.ui.maildetails

import androidx.fragment.app.Fragment
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.smartinbox.contract.ContractSmartInboxHeaderFragment
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.smartinbox.socialmedia.SocialMediaSmartInboxHeaderFragment
import com.meltarix.portal.trackandtrace.ui.TnTSmartViewFragment
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking

class SmartInboxViewFragmentFactory(
    private val featureManager: FeatureManager,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val backgroundDispatcher: CoroutineDispatcher,
) {

    /**
     * Returns null for IMPORTANT and NONE. The when has no else branch, so adding a
     * SmartHeaderType value will not compile until it gets a branch here.
     */
    fun createFragment(
        smartHeaderFragmentData: SmartHeaderFragmentData,
        callingFolder: Folder,
    ): Fragment? = when (smartHeaderFragmentData.mailViewItem.smartHeaderType) {
        SmartHeaderType.TNT -> tnTSmartViewFragment(smartHeaderFragmentData, callingFolder)
        SmartHeaderType.SOCIAL_MEDIA -> socialMediaSmartInboxHeaderFragment(smartHeaderFragmentData, callingFolder)
        SmartHeaderType.CONTRACT -> contractsSmartInboxHeaderFragment(smartHeaderFragmentData, callingFolder)
        SmartHeaderType.NEWSLETTER -> // falls back to the teaser only when onboarding is required
            newsletterSmartViewFragment(smartHeaderFragmentData, callingFolder)
                ?: if (smartHeaderFragmentData.isOnBoardingRequired) {
                    newsletterTeaserSmartViewFragment(smartHeaderFragmentData, callingFolder)
                } else {
                    null
                }
        SmartHeaderType.IMPORTANT -> null
        SmartHeaderType.NONE -> null
    }

    /**
     * Uses the mail's own folder, with no virtual folder lookup, and needs
     * NEWSLETTER_SMART_VIEW_TEASER to be enabled for the mail's account.
     */
    private fun newsletterTeaserSmartViewFragment(
        smartHeaderFragmentData: SmartHeaderFragmentData,
        callingFolder: Folder,
    ): Fragment? {
        if (!featureManager.isFeatureActivatedForAccount(
                smartHeaderFragmentData.mailViewItem.accountId,
                FeatureEnum.NEWSLETTER_SMART_VIEW_TEASER,
            )
        ) {
            return null
        }
        return NewsletterTeaserSmartViewFragment.newInstance(
            callingFolder,
            smartHeaderFragmentData.mailViewItem.folder,
            smartHeaderFragmentData.mailViewItem.mailId,
            smartHeaderFragmentData.mailViewItem.accountId,
        )
    }

    private fun newsletterSmartViewFragment(
        smartHeaderFragmentData: SmartHeaderFragmentData,
        callingFolder: Folder,
    ): Fragment? {
        if (!featureManager.isFeatureActivatedForAccount(
                smartHeaderFragmentData.mailViewItem.accountId,
                FeatureEnum.NEWSLETTER_SMART_VIEW,
            )
        ) {
            return null
        }
        // Runs after the flag check, so the blocking repository lookup is skipped when the feature
        // is off.
        val virtualFolder = getVirtualOrNonVirtualFolder(
            smartHeaderFragmentData.mailViewItem.accountId,
            smartHeaderFragmentData.mailViewItem.folder,
            10, // newsletter folder type
        )
        return NewsletterSmartViewFragment.newInstance(
            callingFolder,
            virtualFolder,
            smartHeaderFragmentData.mailViewItem.mailId,
            smartHeaderFragmentData.mailViewItem.accountId,
            smartHeaderFragmentData.mailViewItem.newsletterUnsubscribeUri,
        )
    }

    private fun socialMediaSmartInboxHeaderFragment(
        smartHeaderFragmentData: SmartHeaderFragmentData,
        callingFolder: Folder,
    ): Fragment? {
        if (!featureManager.isFeatureActivatedForAccount(
                smartHeaderFragmentData.mailViewItem.accountId,
                FeatureEnum.SOCIAL_MEDIA_CATEGORY,
            )
        ) {
            return null
        }
        val virtualFolder = getVirtualOrNonVirtualFolder(
            smartHeaderFragmentData.mailViewItem.accountId,
            smartHeaderFragmentData.mailViewItem.folder,
            14, // social media folder type
        )
        return SocialMediaSmartInboxHeaderFragment.newInstance(
            callingFolder,
            virtualFolder,
            smartHeaderFragmentData.mailViewItem.mailId,
            smartHeaderFragmentData.mailViewItem.accountId,
            smartHeaderFragmentData.mailViewItem.from,
            smartHeaderFragmentData.smartActionsResponse,
        )
    }

    /**
     * Unlike the other builders, this one has no feature flag check. The CONTRACT branch is
     * therefore not gated per account, and every call costs one blocking repository lookup.
     */
    private fun contractsSmartInboxHeaderFragment(
        smartHeaderFragmentData: SmartHeaderFragmentData,
        callingFolder: Folder,
    ): Fragment? {
        val virtualFolder = getVirtualOrNonVirtualFolder(
            smartHeaderFragmentData.mailViewItem.accountId,
            smartHeaderFragmentData.mailViewItem.folder,
            17, // contracts folder type
        )

        return ContractSmartInboxHeaderFragment.newInstance(
            callingFolder,
            virtualFolder,
            smartHeaderFragmentData.mailViewItem.mailId,
            smartHeaderFragmentData.mailViewItem.accountId,
            smartHeaderFragmentData.smartActionsResponse,
        )
    }

    /**
     * runBlocking holds the calling thread until the lookup on backgroundDispatcher finishes, so
     * callers get a plain Folder back. Example: if getVirtualFolderId(accountId, 14) yields 42,
     * the result is Folder(42, true); if it yields null, the folder passed in is returned.
     */
    private fun getVirtualOrNonVirtualFolder(
        accountId: Long,
        folder: Folder,
        folderType: Int,
    ): Folder {
        return runBlocking(
            backgroundDispatcher,
        ) {
            val virtualFolderId = virtualFolderRepository.getVirtualFolderId(
                accountId,
                folderType,
            )
            virtualFolderId?.let { Folder(it, true) } ?: folder
        }
    }

    /**
     * Gated by TNT_SMART_VIEW and built on callingFolder, with no virtual folder lookup. With
     * TNT_PARCEL_TRACKING off, the fragment is still built and receives false for
     * displayParcelTracking.
     */
    private fun tnTSmartViewFragment(
        smartHeaderFragmentData: SmartHeaderFragmentData,
        callingFolder: Folder,
    ): Fragment? {
        if (!featureManager.isFeatureActivatedForAccount(
                smartHeaderFragmentData.mailViewItem.accountId,
                FeatureEnum.TNT_SMART_VIEW,
            )
        ) {
            return null
        }
        // Read only after the main flag passes, so a disabled view never queries this second flag.
        val displayParcelTracking = featureManager.isFeatureActivatedForAccount(
            smartHeaderFragmentData.mailViewItem.accountId,
            FeatureEnum.TNT_PARCEL_TRACKING,
        )

        return TnTSmartViewFragment.newInstance(
            callingFolder,
            smartHeaderFragmentData.mailViewItem.accountId,
            smartHeaderFragmentData.mailViewItem.mailId,
            smartHeaderFragmentData.mailViewItem.mailUid,
            smartHeaderFragmentData.isMailFragmentVisible,
            displayParcelTracking,
        )
    }
}
