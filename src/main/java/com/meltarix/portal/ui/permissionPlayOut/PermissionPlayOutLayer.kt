package com.meltarix.portal.ui.permissionPlayOut

import android.annotation.SuppressLint
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.ServerUrls
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The permission play-out layer over the activity: a WebView with the play-out page of the selected
 * account, hidden until the page asks to be shown. The page's navigation to the mobile purchase URL
 * starts the track-free purchase.
 */
class PermissionPlayOutLayer private constructor(private val activity: AppCompatActivity) :
    PermissionPlayOutWebInterface.PermissionPlayOutWebInterfaceListener {

    @Inject lateinit var preferences: Preferences
    @Inject lateinit var serverUrls: ServerUrls
    @Inject lateinit var trackFreeHelper: PermissionPlayoutTrackFreeHelper
    @Inject lateinit var iapWrapper: IapWrapper
    @Inject lateinit var backgroundDispatcher: CoroutineDispatcher

    private val webView = WebView(activity).apply { visibility = View.GONE }

    init {
        ComponentProvider.getApplicationComponent().inject(this)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun start(): Boolean {
        val account = preferences.getSelectedAccount() ?: return false
        activity.addContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url != trackFreeHelper.getMobilePurchaseUrl()) return false
                iapWrapper.launchPurchase(activity, EntryPoint.getEntryPointForAccount(account.isGMXCom, EntryPoint.MAIL_TRACK_FREE))
                return true
            }
        }
        activity.lifecycleScope.launch {
            val trackFreeAvailable = withContext(backgroundDispatcher) { trackFreeHelper.isTrackFreeUpsellAvailable(account) }
            val appVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "0"
            val settings = PPPSettings(account.brand, Locale.getDefault().language, appVersion, trackFreeAvailable)
            webView.addJavascriptInterface(PermissionPlayOutWebInterface(settings, this@PermissionPlayOutLayer), PermissionPlayOutWebInterface.NAME)
            webView.loadUrl(serverUrls.permissionPlayOutBaseUrl)
        }
        return true
    }

    // The page calls the bridge on the WebView's own thread: views change on the main thread.
    override fun showWebView() {
        webView.post { webView.visibility = View.VISIBLE }
    }

    override fun showWebView(layerTrackingData: String) = showWebView()

    override fun closeWebView() {
        webView.post { webView.visibility = View.GONE }
    }

    override fun closeWebView(layerTrackingData: String) = closeWebView()

    override fun permissionClientReady() = Unit

    companion object {
        private var startedIn: Application? = null

        /** Starts the layer over the activity, once per app start (it starts only with an account selected). */
        fun startOnce(activity: AppCompatActivity) {
            if (startedIn === activity.application) return
            if (PermissionPlayOutLayer(activity).start()) startedIn = activity.application
        }
    }
}
