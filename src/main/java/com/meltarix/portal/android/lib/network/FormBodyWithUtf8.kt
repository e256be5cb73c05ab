/*
 * Builds form bodies: the Builder percent-encodes each name and value as UTF-8 and joins the pairs
 * with &. For example, adding a=1 and then b=2 gives "a=1&b=2".
 */
package com.meltarix.portal.android.lib.network

import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A url-encoded form body whose content type names its charset (okhttp's FormBody does not).
 */
class FormBodyWithUtf8 private constructor(private val encoded: String) : RequestBody() {

    override fun contentType(): MediaType = CONTENT_TYPE

    /**
     * URLEncoder leaves only ASCII, so ä becomes %C3%A4 and the byte count equals the length of
     * the string.
     */
    override fun contentLength(): Long = encoded.toByteArray(Charsets.UTF_8).size.toLong()

    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(encoded)
    }

    class Builder {
        private val fields = mutableListOf<String>()

        fun add(name: String, value: String): Builder {
            // URLEncoder turns a space into + and keeps letters, digits and .-*_ unchanged.
            fields += "${URLEncoder.encode(name, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
            return this
        }

        fun build() = FormBodyWithUtf8(fields.joinToString("&"))
    }

    private companion object {
        val CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8".toMediaType()
    }
}
