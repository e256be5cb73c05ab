/*
 * Lets JavaScript in a WebView call native code through the annotated methods. getSettings hands
 * the page the settings as a JSON string, and each other method logs through Timber and then
 * forwards the call unchanged to the listener. Android runs @JavascriptInterface methods on a
 * WebView background thread, so listener callbacks arrive off the main thread.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.webkit.JavascriptInterface
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import timber.log.Timber

class PermissionPlayOutWebInterface(
    private val pppSettings: PPPSettings,
    private val listener: PermissionPlayOutWebInterfaceListener
) {

    companion object {
        const val NAME = "MaM_Mail_App"
    }

    /**
     * Built once per instance and reused for every getSettings call.
     */
    private val objectMapper: ObjectMapper = ObjectMapper().registerModule(KotlinModule())

    @JavascriptInterface
    fun getSettings(): String {
        // Serializes pppSettings again on each call, so the page gets the object's values at that
        // moment; any Jackson exception propagates into the bridge call.
        return objectMapper.writeValueAsString(pppSettings)
    }

    @JavascriptInterface
    fun showWebView() {
        Timber.v("showWebView")
        listener.showWebView()
    }

    /**
     * Overloads let the page call with or without a tracking string; it reaches the listener as
     * passed.
     */
    @JavascriptInterface
    fun showWebView(layerTrackingData: String) {
        Timber.v("showWebView $layerTrackingData")
        listener.showWebView(layerTrackingData)
    }

    @JavascriptInterface
    fun closeWebView() {
        Timber.v("closeWebView")
        listener.closeWebView()
    }

    @JavascriptInterface
    fun closeWebView(layerTrackingData: String) {
        Timber.v("closeWebView $layerTrackingData")
        listener.closeWebView(layerTrackingData)
    }

    @JavascriptInterface
    fun permissionClientReady() {
        Timber.v("PermissionClientReady")
        listener.permissionClientReady()
    }

    interface PermissionPlayOutWebInterfaceListener {
        fun showWebView()
        fun showWebView(layerTrackingData: String)
        fun closeWebView()
        fun closeWebView(layerTrackingData: String)
        fun permissionClientReady()
    }
}
