package com.meltarix.portal.testutil

import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.notifications.NotificationSetting
import javax.inject.Provider

/** The object the app's Dagger component holds in its provider field [providerField], as the app's code gets it. */
@Suppress("UNCHECKED_CAST")
fun <T> appGraph(providerField: String): T {
    val component = ComponentProvider.getApplicationComponent()
    val field = component.javaClass.getDeclaredField(providerField).apply { isAccessible = true }
    return (field.get(component) as Provider<T>).get()
}

/** Rebuilds the app component, so that it reads settings (server URLs) a test has just changed. */
fun restartAppComponent() {
    ComponentProvider.init(ApplicationProvider.getApplicationContext())
}

/** A mail account added to the app's Preferences. */
fun accountInApp(id: Long, uuid: String = "uuid-$id", setting: NotificationSetting = NotificationSetting()): Account =
    Account(id, uuid, "user$id@example.org", "brand", "no$id", "http://localhost/ott", false, setting)
        .also { ComponentProvider.getApplicationComponent().getPreferences().addAccount(it) }

fun pollUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met within 60 s" }
        Thread.sleep(10)
    }
}
