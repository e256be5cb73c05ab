package com.meltarix.portal.android.lib.rest

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/** Names the app (package and version) and the platform in the User-Agent of every request. */
class RequestsInterceptor(private val context: Context) : Interceptor {

    private val userAgent by lazy {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
        "${context.packageName}/$version (Android ${Build.VERSION.RELEASE})"
    }

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
}
