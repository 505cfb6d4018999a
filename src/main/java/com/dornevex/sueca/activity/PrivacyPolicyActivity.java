/*
 * Shows the privacy-policy web page in a full-screen WebView, with a toolbar whose up button
 * closes the screen. A loading view is shown when each page load starts and hidden when it
 * finishes, through the WebViewClient callbacks. If loading the policy address itself fails, the
 * WebView is hidden and an error popup is shown over the web view container; that popup is built
 * by defineInfoPopup, and closing it finishes the activity. System bars are hidden on creation and
 * again whenever the window regains focus.
 */
package com.dornevex.sueca.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.popup.IPopupActions;
import com.galrelio.util.popup.PopupInfo;
import com.dornevex.sueca.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Both error callbacks compare the failing URL with this exact string, so only a failure of
     * this address brings up the error popup; failures of sub-resources or followed links do not.
     */
    private final String requestUrl = "https://www.studio.example/privacy-policy/?game=sueca";
    private PopupInfo popupInfo;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final View loadingView = findViewById(R.id.loading);
        final WebView webView = (WebView) findViewById(R.id.webViewLoadingClose);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl(requestUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Runs at the start of every page load, including followed links, and
                // onPageFinished hides the view again.
                loadingView.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loadingView.setVisibility(View.GONE);
            }

            // This is the older error callback, which gets the failing URL as a string. The
            // overload below receives a request object on API 23 and up. Both hide the WebView
            // before showing the popup, so only the popup is left visible.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (requestUrl.equals(failingUrl)) {
                    webView.setVisibility(View.INVISIBLE);
                    popupInfo.show();
                }

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if(requestUrl.equals(request.getUrl().toString())) {

                    webView.setVisibility(View.INVISIBLE);
                    popupInfo.show();
                }
            }
        });

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.privacy_policy);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        defineInfoPopup();
        // Repeated in onWindowFocusChanged each time the window regains focus.
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Zero enter and exit animations make the screen close with no transition.
            overridePendingTransition(0, 0);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void defineInfoPopup() {

        // Only onClose has behaviour: it finishes the activity the same way the toolbar up button
        // does.
        this.popupInfo = new PopupInfo(getApplicationContext(), R.string.title_error, R.string.dialog_connection_error,
                android.R.string.ok, new IPopupActions() {
            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onClose() {
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The popup starts hidden and fills the container in both directions, so it appears only
        // when an error callback calls show.
        this.popupInfo.setVisibility(View.GONE);
        RelativeLayout webViewRoot = (RelativeLayout) this.findViewById(R.id.webViewContainer);
        webViewRoot.addView(this.popupInfo, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

}
