package com.meltarix.portal.mail.maillist

import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.repository.OneInboxHeaderStateRepository
import javax.inject.Provider

/**
 * What the mail-list module needs from the app: settings, features and the app's repositories.
 */
interface MailListModuleAdapter {
    val isCriteoAdFeatureEnabled: Boolean
    val isAdFreeCustomer: Boolean

    /** The account's inbox. */
    suspend fun getDefaultFolder(accountId: Long): Folder

    /** Whether the account shows its mails sorted by categories (One Inbox). */
    suspend fun isOneInboxChosen(accountId: Long): Boolean

    /** Whether smart (virtual) folders are on for the account. */
    fun isSmartFolderFeatureActivated(accountId: Long): Boolean

    fun provideTrustedDialogRepo(): Provider<TrustedDialogImageDao>
    fun provideMailListRepository(): MailListRepository
    fun provideInboxAdsRepository(): InboxAdsRepository
    fun provideOneInboxHeaderStateRepository(): OneInboxHeaderStateRepository
    fun provideTracker(): Tracker
    fun provideProgrammaticInboxAdLoaderWrapper(): ProgrammaticInboxAdLoaderWrapper

    suspend fun markInboxAdAsRead(nmaUid: String)
    suspend fun trackCustomUrl(url: String)

    suspend fun getTrustedImageMailListMinDistanceBetweenMails(): Int
    suspend fun getTrustedImageMailListMaxAgeInDays(): Int
    suspend fun shouldShowTrustedImageInFolder(folderName: String): Boolean
}
