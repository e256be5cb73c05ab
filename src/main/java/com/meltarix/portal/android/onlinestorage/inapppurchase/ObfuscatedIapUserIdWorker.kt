package com.meltarix.portal.android.onlinestorage.inapppurchase

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import java.security.MessageDigest
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Gives each cloud account without one its obfuscated IAP user id (a SHA-256 of the account id),
 * which purchases carry instead of the account id.
 */
class ObfuscatedIapUserIdWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val accounts = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getListOfAccounts()
        // Accounts that already have an id are never computed again.
        val missing = accounts.filter { it.obfuscatedIapUserId == null }
        for (account in missing) {
            val digest = MessageDigest.getInstance("SHA-256").digest(account.accountId.id.toByteArray())
            // Each of the 32 digest bytes becomes two hex digits, giving 64 characters in all.
            // Formatting a Byte with %x treats it as unsigned, so the byte -1 gives "ff".
            account.obfuscatedIapUserId = digest.joinToString("") { "%02x".format(it) }
        }
        // The event is posted only when at least one account was changed.
        if (missing.isNotEmpty()) EventBus.getDefault().post(GenericAccountEvent())
        return Result.success()
    }

    class Enqueuer @Inject constructor(private val context: Context) {
        fun enqueue() {
            // REPLACE drops a still-pending request in favour of the new one, so runs do not pile
            // up.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<ObfuscatedIapUserIdWorker>().build()
            )
        }
    }

    companion object {
        const val WORK_NAME = "CLOUD_IAP_USER_ID"
    }
}
