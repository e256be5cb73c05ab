/*
 * Turns one account's stored tracking events into a single URL for one send. It combines the
 * configured base URL and agof id, the installation's user agent id, the adapter's app version and
 * hashed account id, and an optional per-send override.
 */
package com.meltarix.portal.android.mail.tracking.brain

import com.meltarix.portal.android.mail.tracking.TrackingModuleAdapter
import com.meltarix.portal.android.mail.tracking.data.BatchHeaderOverride
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Builds the URL that sends one account's batch of events: the header values as query parameters,
 * then one `e` parameter per event ("timestamp;section;label&label").
 */
class BrainBatchTrackingUrlCreator(
    private val thiloBatchBaseUrl: String,
    private val agofId: String,
    private val moduleAdapter: TrackingModuleAdapter,
    private val userAgentIdProvider: UserAgentIdProvider,
) {
    fun generatedBatchUrl(accountId: Long, events: List<BrainTrackingEvent>, batchHeaderOverride: BatchHeaderOverride): String {
        // toHttpUrl throws IllegalArgumentException when the base URL is not a valid http or https
        // URL. The override's app version wins over the adapter's version whenever it is non-null.
        val url = thiloBatchBaseUrl.toHttpUrl().newBuilder()
            .addQueryParameter("agof", agofId)
            .addQueryParameter("uaid", userAgentIdProvider.getUserAgentId())
            .addQueryParameter("appversion", batchHeaderOverride.appVersion ?: moduleAdapter.getAppVersion())
        // The testgroup parameter appears only when the override sets it.
        batchHeaderOverride.testGroup?.let { url.addQueryParameter("testgroup", it) }
        // The hid parameter is added only when the adapter knows the account, so batches for
        // unknown accounts carry no hid.
        moduleAdapter.getHashedAccountId(accountId)?.let { url.addQueryParameter("hid", it) }
        // Events keep their list order. For example, timestamp 1000, section "event.x" and labels
        // [a, b] give e=1000;event.x;a&b, and the builder percent-encodes the value. Empty labels
        // leave a trailing semicolon.
        events.forEach { url.addQueryParameter("e", "${it.timeStamp};${it.brainPixelSection};${it.labels.joinToString("&")}") }
        return url.build().toString()
    }
}
