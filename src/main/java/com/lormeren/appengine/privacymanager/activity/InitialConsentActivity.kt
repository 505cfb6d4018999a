/*
 * Shows a consent web page in a WebView, using a URL taken from the launching intent with a
 * platform field added, and links that page to native code. Each onResume builds the WebView,
 * registers a JavaScript object named "Android" and starts a load timeout on the handler. The page
 * calling onPackagePageLoaded cancels that timeout. A main-frame load error, or the timeout
 * firing, posts a failure event and closes the activity. Consent JSON sent by the page is parsed,
 * acknowledged back to the page through requestFinished, and posted as an event. The listener from
 * AppEngine's privacy flow controller gets loading and close callbacks and is dropped once the
 * activity closes.
 */
package com.lormeren.appengine.privacymanager.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.R
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.utils.appendQueryStringField
import com.google.gson.Gson

class InitialConsentActivity : AppCompatActivity() {
    inner class RequestData(val success: Boolean, val event: String)
    /**
     * Timeout in milliseconds, used when the intent has no "packageLoadingTimeout" extra.
     */
    private val timeoutDefaultValue = 10000
    private val logger = Logger.getLogger("AppEngine [PRIVACY]", javaClass.simpleName)
    /**
     * Created in initWebView; every cancellation passes a null token, which removes all pending
     * callbacks on it.
     */
    private var handler: Handler? = null
    private var packageLoadingTimeout = timeoutDefaultValue
    /**
     * Set to null in onPause and built again by initWebView on each onResume.
     */
    private var webAppInterface: WebAppInterface? = null
    private var url: String? = null
    private var listener: InitialConsentActivityListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_consent)

        listener = AppEngine.instance().privacyFlowController
        packageLoadingTimeout = intent.getIntExtra("packageLoadingTimeout", timeoutDefaultValue)
        url = intent.getStringExtra("url")
    }

    override fun onResume() {
        super.onResume()

        // With no "url" extra, or a null result from appendQueryStringField, nothing loads and no
        // timeout starts.
        url?.let {
            // Runs on every resume, so coming back to the activity reloads the page and restarts
            // the timeout.
            it.appendQueryStringField("platform", "ANDROID")
                ?.let { url ->
                    initWebView(url, packageLoadingTimeout)
                }
        }
    }

    override fun onPause() {
        super.onPause()
        webAppInterface = null
    }

    override fun onDestroy() {
        // Drops any pending timeout so it cannot call onWebviewLoadError after destruction.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initWebView(url: String, packageLoadingTimeout: Int) {
        this.webAppInterface = WebAppInterface()
        try {
            // JavaScript is needed for the "Android" bridge and the injected calls; DOM storage is
            // for page scripts, and caching is turned off.
            findViewById<WebView>(R.id.PrivacyWebView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.PrivacyWebView).settings.domStorageEnabled = true
            findViewById<WebView>(R.id.PrivacyWebView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
            findViewById<WebView>(R.id.PrivacyWebView).addJavascriptInterface(
                webAppInterface!!,
                "Android"
            )
            findViewById<WebView>(R.id.PrivacyWebView).webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // Runs after every finished load and calls setIDFA and setAppName, functions
                    // the page must define, with the values placed inside single quotes.
                    view?.loadUrl("javascript:setIDFA('${AppEngine.instance().advertisingId}')")
                    view?.loadUrl("javascript:setAppName('${ApplicationInfo.getInstance().gameName}')")
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Subresource failures are ignored; a null request gives null == false, which
                    // is false, so it is handled as a main-frame error.
                    if (request?.isForMainFrame == false) return
                    logger.error("Error loading the consent page")
                    listener?.onLoadingInitialConsentError()

                    onWebviewLoadError()
                }

                // Policy links are opened outside the web view
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String
                ): Boolean {
                    // A URL containing "iubenda" is handed to another app through ACTION_VIEW;
                    // returning false lets the WebView load any other URL itself.
                    if (url.contains("iubenda")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    }
                    return false
                }


            }
            runOnUiThread {
                logger.verbose("Loading Initial Consent: $url")
                handler?.removeCallbacksAndMessages(null)
                // Handler() binds to the looper of the calling thread, here the main thread
                // because of runOnUiThread.
                handler = Handler()
                // If this fires, the page is treated as failed and the activity closes; only
                // onPackagePageLoaded, a load error, a new load or destroy cancels it.
                handler?.postDelayed({
                    logger.error("Timeout ($packageLoadingTimeout ms) reached on loading Initial Consent page")
                    listener?.onLoadingInitialConsentTimeout()

                    onWebviewLoadError()
                }, packageLoadingTimeout.toLong())

                listener?.onLoadingInitialConsentStarted()

                // The load starts after the timer is posted, so the whole load time counts toward
                // the timeout.
                findViewById<WebView>(R.id.PrivacyWebView).loadUrl(url)
            }
        } catch (e: Exception) {
            // Any other exception is swallowed without a log; if it is thrown before
            // runOnUiThread, no timeout is started.
            if (e.message?.contains("Failed to load WebView provider: No WebView installed") == true) {
                logger.verbose("Loading Privacy Center: $e.printStackTrace()")
            }
        }

    }

    /**
     * Posts the failure event first, then cancels the timeout, so a load error cannot also fire
     * the timeout path before the activity closes.
     */
    private fun onWebviewLoadError() {
        EventDispatcher.getInstance()
            .postEvent("PrivacyEvent_InitialConsentFailedToPresent", this)
        handler?.removeCallbacksAndMessages(null)
        closeInitialConsent()
    }

    private fun closeInitialConsent() {
        logger.verbose("Closing Initial Consent")
        listener?.onInitialConsentClosed()
        // Clearing the listener keeps later bridge or client callbacks from reaching it; a second
        // close still calls finish.
        listener = null
        finish()
    }

    /**
     * For example, (true, "sendRegulationConsent") gives
     * {"success":true,"event":"sendRegulationConsent"}, which is inserted as a JavaScript object
     * literal.
     */
    private fun jsRequestResult(success: Boolean, event: String): String {
        return Gson().toJson(
            RequestData(
                success = success,
                event = event
            )
        )
    }

    /**
     * Page scripts call these methods on a WebView background thread, so any WebView work inside
     * them goes through runOnUiThread.
     */
    inner class WebAppInterface {
        @JavascriptInterface
        fun sendRegulationConsent(consentStr: String) {
            try {
                logger.verbose("Consent received from Webview: $consentStr")
                // A parse failure lands in the catch, which closes the activity without answering
                // the page.
                val consent = Gson().fromJson(consentStr, SimpleUserConsent::class.java)

                runOnUiThread {
                    findViewById<WebView>(R.id.PrivacyWebView).loadUrl(
                        "javascript:requestFinished(${jsRequestResult(true, "sendRegulationConsent")})"
                    )

                    // Here this is the WebAppInterface instance, which is passed as the event
                    // sender.
                    EventDispatcher.getInstance().postEvent(
                        "PrivacyEvent_InitialConsentReplied",
                        this,
                        mapOf<String, SimpleUserConsent>("consent" to consent)
                    )
                }
            } catch (e: Exception) {
                logger.error("Error handling consent defined by user: $e")
                closeInitialConsent()
            }
        }

        @JavascriptInterface
        fun closeWebview() {
            closeInitialConsent()
        }

        @JavascriptInterface
        fun onPackagePageLoaded() {
            // Reports success, then stops the timeout so it cannot close a page that has already
            // loaded.
            listener?.onLoadingInitialConsentSuccess()
            handler?.removeCallbacksAndMessages(null)
        }

    }

    interface InitialConsentActivityListener {
        fun onLoadingInitialConsentStarted()
        fun onLoadingInitialConsentError()
        fun onLoadingInitialConsentTimeout()
        fun onLoadingInitialConsentSuccess()
        fun onInitialConsentShow()
        fun onInitialConsentClosed()
    }
}
