/*
 * Hosts a web privacy center page in a WebView and bridges it to the native privacy layer.
 * onCreate reads the URL, consent JSON and timeout from the intent, and initWebView configures the
 * WebView, exposes WebAppInterface to the page, schedules a timeout error dialog on the handler
 * and loads the page. When the page finishes loading, the client pushes the advertising id, app
 * name and consent into page functions. The page then calls back to save consent, cancel the
 * timeout, close, or request deletion or download of user data, and gets results through its
 * requestFinished function. onPackagePageLoaded, onReceivedError and onDestroy each clear the
 * shared handler's pending timeout.
 */
package com.lormeren.appengine.privacymanager.activity

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.View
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
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.PrivacyService
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.utils.appendQueryStringField
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class PrivacyCenterActivity : AppCompatActivity() {

   val logger = Logger.getLogger("AppEngine [PRIVACY]", javaClass.simpleName)

   /**
    * Timeout in milliseconds, used when the intent carries no packageLoadingTimeout extra.
    */
   private val timeoutDefaultValue = 10000
   /**
    * Created on the UI thread in initWebView and null before that, so the ?. calls that clear it
    * do nothing until a page load has started.
    */
   private var handler: Handler? = null

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_privacy_center)

      val packageLoadingTimeout = intent.getIntExtra("packageLoadingTimeout", timeoutDefaultValue)
      val url = intent.getStringExtra("url")
      val consentJson = intent.getStringExtra("consentJson")
      // If either extra is missing, the WebView is never configured and no timeout is scheduled,
      // so the screen stays blank with no error dialog.
      if (url != null && consentJson != null) {
         initWebView(url.appendQueryStringField("platform", "ANDROID"), packageLoadingTimeout, consentJson)
      }
   }

   private fun initWebView(url: String, packageLoadingTimeout: Int, consentJson: String) {
      try {
         PrivacyCenterActivity@findViewById<WebView>(R.id.PrivacyWebView).settings.javaScriptEnabled = true
         PrivacyCenterActivity@findViewById<WebView>(R.id.PrivacyWebView).settings.domStorageEnabled = true
         PrivacyCenterActivity@findViewById<WebView>(R.id.PrivacyWebView).settings.cacheMode = WebSettings.LOAD_NO_CACHE

         val wai = WebAppInterface()
         // Page scripts reach the @JavascriptInterface methods of this object as window.Android.
         PrivacyCenterActivity@findViewById<WebView>(R.id.PrivacyWebView).addJavascriptInterface(wai, "Android")

         PrivacyCenterActivity@findViewById<WebView>(R.id.PrivacyWebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
               super.onPageFinished(view, url)
               runOnUiThread {
                  // Each value goes through jsStringLiteral, so the page functions always receive
                  // a JS string, including consentJson, which arrives as text and not as an
                  // object.
                  view?.evaluateJavascript("setIDFA(" + jsStringLiteral(AppEngine.instance().advertisingId) + ")", null)
                  view?.evaluateJavascript("setAppName(" + jsStringLiteral(ApplicationInfo.getInstance().gameName) + ")", null)
                  view?.evaluateJavascript("setConsent(" + jsStringLiteral(consentJson) + ")", null)
               }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
               super.onReceivedError(view, request, error)
               // Failed subresources are ignored; a null request does not return here, because
               // null == false is false.
               if (request?.isForMainFrame == false) return
               logger.error("Error loading the Privacy Center page")
               findViewById<WebView>(R.id.PrivacyWebView).visibility = View.INVISIBLE
               createErrorDialog().show()
               // Cancels the pending timeout so a second error dialog is not shown for the same
               // load.
               handler?.removeCallbacksAndMessages(null)
            }
         }
         logger.verbose("Loading Privacy Center: $url")
         runOnUiThread {
            // Created inside runOnUiThread, so it is bound to the main thread's looper and the
            // timeout runnable runs there.
            handler = Handler()
            // Shows the error dialog unless the page reports it has loaded before the timeout
            handler?.postDelayed({
               logger.error("Timeout ($packageLoadingTimeout ms) reached on loading Privacy Center page")
               findViewById<WebView>(R.id.PrivacyWebView).visibility = View.INVISIBLE
               createErrorDialog().show()
            }, packageLoadingTimeout.toLong())

            findViewById<WebView>(R.id.PrivacyWebView).loadUrl(url)
            findViewById<WebView>(R.id.PrivacyWebView).settings.cacheMode = WebSettings.LOAD_DEFAULT
            EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterDidAppear", this)
         }
      } catch (e: java.lang.Exception) {
         // Only the missing-WebView-provider case is logged; other exceptions end here without
         // output.
         if (e.message?.contains("Failed to load WebView provider: No WebView installed") == true) {
            logger.verbose("Loading Privacy Center: $e.printStackTrace()")
         }
      }
   }

   override fun onDestroy() {
      handler?.removeCallbacksAndMessages(null)
      super.onDestroy()
   }

   override fun onBackPressed() {
      super.onBackPressed()
      // Posts the same disappear event that closePrivacyCenter posts when the error dialog's
      // button is used.
      EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterDidDisappear", this)
   }

   private fun createErrorDialog(): AlertDialog {
      val builder = AlertDialog.Builder(this)
      // The dialog cannot be cancelled, so its neutral button, which closes the activity, is the
      // only way out.
      builder.setTitle(R.string.privacy_center_dialog_error_title)
         .setMessage(R.string.privacy_center_dialog_error_description)
         .setNeutralButton(R.string.privacy_center_dialog_error_back_btn) { _, _ ->
            closePrivacyCenter()
         }
         .setCancelable(false)
      return builder.create()
   }

   private fun closePrivacyCenter() {
      EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterDidDisappear", this)
      finish()
   }

   inner class WebAppInterface {

      /**
       * Called by the page off the UI thread, which is why the reply to the page is posted with
       * runOnUiThread.
       */
      @JavascriptInterface
      fun sendRegulationConsent(consentStr: String) {
         try {
            logger.verbose("Consent received from Webview: " + consentStr)

            val consent = Gson().fromJson(consentStr, SimpleUserConsent::class.java)
            val privacyFlowController = AppEngine.instance().privacyFlowController
            // Keeps configId and packageConfig from the cached consent and takes level,
            // permissions and screen from the page; both cached fields are null when nothing is
            // cached.
            val newConsent = UserConsent(
               PrivacyCacheManager.getConsent()?.configId,
               PrivacyCacheManager.getConsent()?.packageConfig,
               consent.consentLevel,
               consent.permissions,
               consent.consentScreen
            )

            // If currentConfig is null, the !! throws into the catch below, which only logs, and
            // the page never receives requestFinished.
            privacyFlowController.handleNewConsent(
               newConsent,
               PrivacyManager.currentConfig!!.overrideConsent,
               PrivacyManager.currentConfig!!.regulationType
            )

            logger.verbose("Permissions updated!")
            EventDispatcher.getInstance().postEvent("PrivacyEvent_ConsentChanged", this)
            PrivacyManager.logPermissions()

            runOnUiThread {
               // The page receives an object literal such as
               // {"success":true,"event":"sendRegulationConsent"}.
               findViewById<WebView>(R.id.PrivacyWebView).loadUrl("javascript:requestFinished(" + jsRequestResult(
                  true,
                  "sendRegulationConsent"
               ) + ")")
            }
         } catch (e: Exception) {
            logger.error("Error handling consent defined by user: $e")
         }
      }

      @JavascriptInterface
      fun onPackagePageLoaded() {
         // Called by the page once it has loaded, so the timeout dialog is not shown.
         handler?.removeCallbacksAndMessages(null)
      }

      @JavascriptInterface
      fun closeWebview() {
         closePrivacyCenter()
      }

      @JavascriptInterface
      fun deleteUserData(userInfoStr: String) {
         logger.verbose("deleteUserData: " + userInfoStr)

         val type = object : TypeToken<Map<String, String>>() {

         }.type
         // name and email are required, because getValue throws when a key is absent;
         // downloadUserData also reads text, which is null when absent.
         val userInfo = Gson().fromJson<Map<String, String>>(userInfoStr, type)

         val service = PrivacyService()
         val appIdentifier = ApplicationInfo.getInstance().appIdentifier
         service.sendDeleteUserDataRequest(
            appIdentifier,
            userInfo.getValue("name"),
            userInfo.getValue("email"),
            onSuccess = {
               runOnUiThread {
                  logger.verbose("deleteUserData succeeded!")
                  findViewById<WebView>(R.id.PrivacyWebView)
                     ?.loadUrl("javascript:requestFinished(" + jsRequestResult(true, "deleteUserData") + ")")
               }
            },
            onFailure = {
               logger.error("deleteUserData error!")
               runOnUiThread {
                  // Reports failure to the page with success false, so it can react to the error.
                  findViewById<WebView>(R.id.PrivacyWebView)
                     ?.loadUrl("javascript:requestFinished(" + jsRequestResult(false, "deleteUserData") + ")")
               }
            }
         )
      }

      @JavascriptInterface
      fun downloadUserData(userInfoStr: String) {
         logger.verbose("downloadUserData: " + userInfoStr)

         val type = object : TypeToken<Map<String, String>>() {

         }.type
         val userInfo = Gson().fromJson<Map<String, String>>(userInfoStr, type)

         val service = PrivacyService()
         val appIdentifier = ApplicationInfo.getInstance().appIdentifier
         // Unlike deleteUserData, a failure here is only logged and the page gets no
         // requestFinished call.
         service.sendDownloadUserDataRequest(
            appIdentifier,
            userInfo.getValue("name"),
            userInfo.getValue("email"),
            userInfo["text"],
            onSuccess = {
               runOnUiThread {
                  logger.verbose("sendDownloadUserDataRequest succeeded!")
                  findViewById<WebView>(R.id.PrivacyWebView)
                     ?.loadUrl("javascript:requestFinished(" + jsRequestResult(true, "downloadUserData") + ")")
               }
            },
            onFailure = {
               logger.error("sendDownloadUserDataRequest error!")
            }
         )
      }
   }

   /**
    * Serialized by Gson as the payload passed to the page's requestFinished.
    */
   inner class RequestData(
      val success: Boolean,
      val event: String
   )

   private fun jsStringLiteral(value: Any?): String {
      /**
       * A null value becomes the text "null" through toString before quoting; for input a"b, the
       * result is "a\"b", a quoted and escaped JS string.
       */
      return Gson().toJson(value.toString())
   }

   /**
    * For example, (false, "deleteUserData") yields {"success":false,"event":"deleteUserData"}.
    */
   fun jsRequestResult(success: Boolean, event: String): String {
      return Gson().toJson(
         RequestData(
            success = success,
            event = event
         )
      )
   }
}
