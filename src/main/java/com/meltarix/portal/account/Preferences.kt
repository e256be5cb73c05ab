package com.meltarix.portal.account

import android.accounts.AccountManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import androidx.core.content.edit
import androidx.room.RoomDatabase
import com.meltarix.portal.GradleModuleInitializer
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.TrackAndTraceDatabase
import com.meltarix.portal.notifications.NotificationSetting
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's accounts, kept in the "accounts" preferences (one JSON object per account) so that
 * they outlast the process. Each one is also registered in the AccountManager, which holds its
 * auth tokens.
 */
@Singleton
class Preferences @Inject constructor(
    private val context: Context,
    private val mailDatabase: Lazy<MailDatabase>,
    private val trackAndTraceDatabase: Lazy<TrackAndTraceDatabase>,
    private val gradleModuleInitializer: Lazy<GradleModuleInitializer>,
) {

    private val prefs = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)
    private val accounts = LinkedHashMap<String, Account>()
    private var selectedAccountUuid: String? = prefs.getString(KEY_SELECTED, null)

    init {
        val stored = JSONArray(prefs.getString(KEY_ACCOUNTS, "[]"))
        for (i in 0 until stored.length()) {
            stored.getJSONObject(i).run {
                val vibration = getJSONArray("vibration").let { v -> LongArray(v.length()) { v.getLong(it) } }
                val setting = NotificationSetting(getString("ringtone"), getInt("ledColor"), vibration, getBoolean("vibrate"))
                val account = Account(getLong("id"), getString("uuid"), getString("email"), getString("brand"),
                    getString("accountNumber"), optString("ottLoginUrl").ifEmpty { null }, getBoolean("gmxCom"), setting)
                accounts[account.uuid] = account
            }
        }
    }

    /**
     * Stores the account and writes what the rest of the app reads about it: its rows of the mail
     * and track-and-trace databases, its notification channels and its security pushes.
     */
    @Synchronized
    fun addAccount(account: Account) {
        AccountManager.get(context).addAccountExplicitly(account.getAndroidAccount(context), null, null)
        accounts[account.uuid] = account
        prefs.edit(commit = true) { putString(KEY_ACCOUNTS, JSONArray(accounts.values.map(::toJson)).toString()) }
        mailDatabase.get().insert("accounts", "id" to account.id, "uid" to account.uuid, "markAsStarredEnabled" to true)
        mailDatabase.get().insert("virtual_account_xref", "accountId" to account.id, "accountUuid" to account.uuid)
        trackAndTraceDatabase.get().insert("account", "uid" to account.uuid)
        gradleModuleInitializer.get().initAccount(account)
    }

    @Synchronized
    fun getAccount(accountUuid: String): Account? = accounts[accountUuid]

    @Synchronized
    fun getAccount(accountId: Long): Account? = accounts.values.firstOrNull { it.id == accountId }

    @Synchronized
    fun getAccounts(): Array<Account> = accounts.values.toTypedArray()

    /** The account the user works with: the one last selected, else the first one. */
    @Synchronized
    fun getSelectedAccount(): Account? = selectedAccountUuid?.let { accounts[it] } ?: accounts.values.firstOrNull()

    @Synchronized
    fun setSelectedAccount(account: Account) {
        selectedAccountUuid = account.uuid
        prefs.edit(commit = true) { putString(KEY_SELECTED, account.uuid) }
    }

    private fun toJson(account: Account) = JSONObject()
        .put("id", account.id).put("uuid", account.uuid).put("email", account.email).put("brand", account.brand)
        .put("accountNumber", account.accountNumber).put("ottLoginUrl", account.ottLoginUrl).put("gmxCom", account.isGMXCom)
        .put("ringtone", account.notificationSetting.ringtone).put("ledColor", account.notificationSetting.ledColor)
        .put("vibration", JSONArray(account.notificationSetting.vibration.toList()))
        .put("vibrate", account.notificationSetting.shouldVibrate())

    /** Adds the row unless one with its key is there (ContentValues: no main-thread check, as the callers may be on it). */
    private fun RoomDatabase.insert(table: String, vararg values: Pair<String, Any>) {
        openHelper.writableDatabase.insert(table, SQLiteDatabase.CONFLICT_IGNORE, contentValuesOf(*values))
    }

    private companion object {
        const val KEY_ACCOUNTS = "accounts"
        const val KEY_SELECTED = "selected_account"
    }
}
