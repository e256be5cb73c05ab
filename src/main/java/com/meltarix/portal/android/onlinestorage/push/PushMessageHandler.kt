/*
 * Handles a cloud push by looking up the account named in the intent and refreshing its user info
 * and system folders on an IO thread. It then posts a GenericAccountEvent so listeners reload. A
 * push with no id, or with an unknown id, is dropped with a warning.
 */
package com.meltarix.portal.android.onlinestorage.push

import android.annotation.SuppressLint
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * A cloud push tells that an account's files changed: its user info (quota) is downloaded again
 * and listeners are told.
 */
class PushMessageHandler @Inject constructor(private val onlineStorageAccountManager: OnlineStorageAccountManager) {

    @SuppressLint("CheckResult")
    fun handlePushMessage(intent: Intent) {
        val account = intent.getStringExtra(EXTRA_ACCOUNT_ID)?.let { onlineStorageAccountManager.getAccount(AccountId(it)) }
        if (account == null) {
            Timber.w("Push for an unknown account ignored")
            return
        }
        // The event is posted only after the blocking refresh ends without error, on the IO
        // thread. Errors are only logged, and the subscription is never disposed.
        Completable.fromAction { account.smartDriveCommunicator.downloadUserInfosAndSystemFolders() }
            .subscribeOn(Schedulers.io())
            .subscribe({ EventBus.getDefault().post(GenericAccountEvent()) }, { Timber.e(it) })
    }

    companion object {
        const val EXTRA_ACCOUNT_ID = "accountId"
    }
}
