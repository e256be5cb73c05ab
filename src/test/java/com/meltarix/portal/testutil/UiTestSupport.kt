package com.meltarix.portal.testutil

import android.accounts.AccountManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.notifications.NotificationSetting
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/** Runs the main looper (10 ms steps) until [condition] holds; fails after 60 s by the clock (a busy machine is slow). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not reached" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }
}

/** Room refuses the main thread for file databases, so writes run on the IO dispatcher. */
fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

/** Adds an account to the app's Preferences (and the AccountManager) and selects it. */
fun addAccount(id: Long, email: String = "user$id@example.org", gmxCom: Boolean = false): Account =
    Account(id, "uuid-$id", email, "webde", "n$id", null, gmxCom, NotificationSetting()).also {
        val prefs = ComponentProvider.getApplicationComponent().getPreferences()
        prefs.addAccount(it)
        prefs.setSelectedAccount(it)
    }

/** [addAccount] with the token "token" for the mail REST API, as the sign-in stand-in gives it. */
fun mailAccount(id: Long): Account = addAccount(id).also {
    val account = it.getAndroidAccount(app())
    shadowOf(AccountManager.get(app())).addAuthenticator(account.type)
    AccountManager.get(app()).setAuthToken(account, "mail_rest", "token")
}

fun app() = ApplicationProvider.getApplicationContext<android.app.Application>()

/** Collects the tracking events the app's BrainEndpoint logs ("Event: <section> [labels] ..."). */
class TrackingLog : Timber.Tree() {
    val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (message.startsWith("Event: ")) events += message.removePrefix("Event: ")
    }
    fun count(section: String) = events.count { it.startsWith("$section ") }
    fun plant() = apply { Timber.plant(this) }
    fun uproot() = Timber.uproot(this)
}
