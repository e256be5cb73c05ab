/*
 * Fetches inbox ads for an account from SmAdi, optionally preceded by a Criteo pre-bidding bid,
 * and stores them in the Room database. downloadInboxAds only proceeds once the stored
 * per-account, per-section timeout has passed. It then either calls SmAdi directly or first asks
 * Criteo for a bid through handleCriteoPreBidding, which adds the bid price to the profile
 * parameters. callSmadiAndSaveResponse builds the query, downloads and converts the ads, stores
 * the pre-bidding ad unit named in the response, persists ads and images, and records the current
 * time for the timeout. The ad unit stored by one download decides whether the next download bids.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.AdCommandHelper
import com.meltarix.portal.ads.AditionTargetingProvider
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.android.database.room.entities.InboxAdMessageEntity
import com.meltarix.portal.appmon.AppMonEvents
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.AdvertisementHelper
import com.meltarix.portal.helper.AdvertisementHelperProvider
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader
import com.meltarix.portal.mail.maillist.ads.CriteoWrapper
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.util.TimeProvider
import java.text.DecimalFormat
import kotlinx.coroutines.runBlocking
import okhttp3.internal.toImmutableMap
import timber.log.Timber

class InboxAdDownloader(
    private val advertisementHelperProvider: AdvertisementHelperProvider,
    private val inboxAdPreferences: InboxAdPreferences,
    private val mailAppMonProxy: MailAppMonProxy,
    private val mailRepository: MailRepository,
    private val smAdiCommunicator: SmAdiCommunicator,
    private val aditionTargetingProvider: AditionTargetingProvider,
    private val inboxAdResponseConverter: InboxAdResponseConverter,
    private val inboxAdRoomDatabase: InboxAdRoomDatabase,
    private val timeProvider: TimeProvider,
    private val featureManager: FeatureManager,
    private val crashManager: CrashManager,
    private val criteoWrapper: CriteoWrapper
) {

    private val adHelper = AdCommandHelper()

    @Suppress("TooGenericExceptionCaught")
    fun downloadInboxAds(account: Account, targetingSection: String? = null) {

        val accountUuid = account.uuid
        val inboxAdTimeOut = inboxAdPreferences.getInboxAdTimeOut(accountUuid, targetingSection)
        if (timeProvider.getCurrentTimeMillis() > inboxAdTimeOut) {
            if (featureManager.isFeatureActivatedForAccount(account, FeatureEnum.CRITEO_INBOX_AD_PRE_BIDDING)) {
                val accountPreBiddingAdUnitDao = inboxAdRoomDatabase.accountPreBiddingAdUnitDao()
                // A null result, as before any response has stored an ad unit, becomes an empty
                // string.
                val criteoPreBiddingAdUnit = accountPreBiddingAdUnitDao.getPreBiddingAdUnitByAccountUuid(accountUuid)
                    ?: ""

                val criteoConfigParams = mutableMapOf<String, String>()
                // The ad unit key is sent even when its value is empty, so SmAdi always sees it
                // while the feature is active.
                criteoConfigParams["criteo_prebidding_adunit"] = criteoPreBiddingAdUnit

                // With no known ad unit there is nothing to bid on, so SmAdi is called without a
                // price.
                if (criteoPreBiddingAdUnit.isEmpty()) {
                    callSmadiAndSaveResponse(account, criteoConfigParams.toImmutableMap(), targetingSection)
                } else {
                    handleCriteoPreBidding(account, criteoPreBiddingAdUnit, criteoConfigParams, targetingSection)
                }
            } else {
                callSmadiAndSaveResponse(account, targetingSection = targetingSection)
            }
        }
    }

    private fun handleCriteoPreBidding(
        account: Account,
        criteoPreBiddingAdUnit: String,
        criteoConfigParams: MutableMap<String, String>,
        targetingSection: String? = null
    ) {
        try {
            // runBlocking holds the calling thread until getBid completes.
            runBlocking {
                val bid = criteoWrapper.getBid(criteoPreBiddingAdUnit)
                if (bid != null) {
                    // Keeps the bid in the shared map on CriteoInboxAdLoader under its ad unit,
                    // replacing any earlier bid for that unit.
                    CriteoInboxAdLoader.adUnitBidMap[criteoPreBiddingAdUnit] = bid
                    // Scales the price by 100 and keeps at most one decimal, e.g. a price of 0.031
                    // gives "3.1" and 2.5 gives "250".
                    val price = DecimalFormat("0.#").format((bid.price * 100))
                    criteoConfigParams["criteo_prebidding_price"] = price
                }
            }
        } catch (e: Exception) {
            crashManager.submitHandledCrash(CriteoLoadBidException(e), "Loading the Criteo bid threw an exception")
            Timber.e(e, "A problem occurred during Criteo bid loading")
        }

        callSmadiAndSaveResponse(account, criteoConfigParams.toImmutableMap(), targetingSection)
    }

    private fun callSmadiAndSaveResponse(
        account: Account,
        criteoConfigParams: Map<String, String> = emptyMap(),
        targetingSection: String? = null
    ) {
        val accountUuid = account.uuid
        val advertisementHelper = advertisementHelperProvider.provideAdvertisementHelper(accountUuid)
        val smadiQueryParams = compileSmAdiQueryParams(advertisementHelper, account, criteoConfigParams, targetingSection)
        Timber.d("SmAdi Query Params: %s", smadiQueryParams)
        // Strips the section prefix to get the folder, e.g. "app_and/spam" becomes "spam", and no
        // section means "inbox".
        val folderType = targetingSection?.removePrefix("app_and/") ?: "inbox"
        val smAdiInboxAdResponse = smAdiCommunicator.downloadInboxAds(account.uuid, smadiQueryParams)
        val inboxAdResponses = smAdiInboxAdResponse.inboxAds

        val convertedInboxAdResponses = inboxAdResponseConverter.convertInboxAdResponses(inboxAdResponses, accountUuid, folderType)
        val preBiddingAdUnit = smAdiInboxAdResponse.criteoConfig.prebiddingAdUnit
        // The ad unit from the response is stored even when no ads came back.
        persistPreBiddingAdUnit(account, preBiddingAdUnit)
        persistInboxAds(account, convertedInboxAdResponses, folderType)
        // Saved last, so an exception in any earlier step leaves the old timeout in place and the
        // next call tries again.
        inboxAdPreferences.saveInboxAdTimeout(account.uuid, timeProvider.getCurrentTimeMillis(), targetingSection)
    }

    private fun compileSmAdiQueryParams(
        advertisementHelper: AdvertisementHelper,
        account: Account,
        criteoConfigParams: Map<String, String>,
        targetingSection: String? = null
    ): Map<String, String> {
        // The fallback section "app_and/inbox" matches the "inbox" folder default used in
        // callSmadiAndSaveResponse.
        val aditionTargetingMap = advertisementHelper.getAdTargeting(targetingSection ?: "app_and/inbox", "inline", "list")
        val aditionTargetingConfigParams = aditionTargetingProvider.provideAditionTargetingMap(aditionTargetingMap)
        val inboxAdQueryBuilder = InboxAdQueryBuilder()
        return inboxAdQueryBuilder
            .setWi(adHelper.wi)
            .setExternalUid(account.hashedAccountId)
            .setTcString(account.tcString ?: "")
            .setAcString(account.acString ?: "")
            .putAllProfileParameters(criteoConfigParams + aditionTargetingConfigParams)
            .build()
    }

    private fun persistInboxAds(
        account: Account,
        validInboxAdsResponses: List<InboxAdResponseConverter.InboxAdDataWithImages>,
        folderType: String
    ) {
        if (validInboxAdsResponses.isNotEmpty()) {
            val inboxAdDao = inboxAdRoomDatabase.inboxAdDao()
            // Replaces the account's ads for this folder with the new ones and returns their ids.
            val insertedInboxAdsIds = inboxAdDao.clearExistingInboxAdsAndInsertNewOnes(
                account.uuid,
                ArrayList(validInboxAdsResponses.map { it.adData }),
                folderType
            )
            val storedAt = timeProvider.getCurrentTimeMillis()
            inboxAdDao.insertMessages(validInboxAdsResponses.map { InboxAdMessageEntity(it.adData.uuid, storedAt) })
            // Pairs each returned id with the response at the same index, so the ids must come
            // back in the order the ads were passed in.
            insertedInboxAdsIds.forEachIndexed { index, adId ->
                val inboxAdImageDao = inboxAdRoomDatabase.inboxAdImageDao()
                inboxAdImageDao.insertInboxAdImages(ArrayList(validInboxAdsResponses[index].imagesUrls.map { InboxAdImage(0, adId, it) }))
            }
            // Swiped ads are looked up by account id, not uuid, and the event is sent only when
            // this call reports success.
            val allSwipedInboxAdsForAccountWereDeleted = mailRepository.deleteAllSwipedInboxAdsForAccount(account.id)
            if (allSwipedInboxAdsForAccountWereDeleted) {
                mailAppMonProxy.sendEvent(AppMonEvents.INBOX_AD_DELETED_HIDDEN_INBOX_AD_WHILE_UPDATING)
            }
        } else {
            // On an empty response, existing ads stay unless the preference allows removing those
            // older than oldInboxAdDeletionTimeOut.
            if (inboxAdPreferences.canDeleteOldInboxAdIfResponseIsEmpty()) {
                val inboxAdDao = inboxAdRoomDatabase.inboxAdDao()
                inboxAdDao.deleteInboxAdsOlderThanDeletionInterval(timeProvider.getCurrentTimeMillis(), inboxAdPreferences.oldInboxAdDeletionTimeOut)
            }
        }
    }

    private fun persistPreBiddingAdUnit(account: Account, preBiddingAdUnit: String) {
        val accountPreBiddingAdUnitDao = inboxAdRoomDatabase.accountPreBiddingAdUnitDao()
        // Stores one entity per account uuid, which downloadInboxAds reads back on the next
        // download.
        accountPreBiddingAdUnitDao.insert(AccountPreBiddingAdUnitEntity(account.uuid, preBiddingAdUnit))
    }
}
