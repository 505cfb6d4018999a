/*
 * Calls each screen's WebViewClient directly through Robolectric's shadow, without loading any
 * pages. The feedback screen's custom-scheme links either load a bundled page or start the rules
 * screen. On the privacy page, an error on the page itself hides the view behind the error popup.
 */
package com.dornevex.sueca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornevex.sueca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void feedbackLinksOpenTheRulesAndTheHelpPage() {
        GalrelioFeedbackActivity activity = Robolectric.setupActivity(GalrelioFeedbackActivity.class);
        WebView webView = activity.findViewById(R.id.webViewLoadingClose);
        // The loaded URL must carry the app name and the device model as query parameters.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("&appName=sueca&deviceModel="));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The help link is handled by loading a bundled asset into the same web view.
        client.shouldOverrideUrlLoading(webView, "jogatinahelp://ajuda");
        assertEquals("file:///android_asset/ajuda.html", shadowOf(webView).getLastLoadedUrl());

        // The rules link starts RulesActivity and also finishes the feedback screen.
        client.shouldOverrideUrlLoading(webView, "jogatinahelp://regras");
        assertEquals(RulesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPolicyPageShowsTheErrorPopupWhoseButtonCloses() {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        WebView webView = activity.findViewById(R.id.webViewLoadingClose);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // An error for a URL other than the page's own leaves the view visible, so a failed
        // sub-resource does not bring up the popup.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://elsewhere.example/image.png");
        assertEquals(View.VISIBLE, webView.getVisibility());

        // An error on the last loaded URL, the page itself, hides the view; the popup's OK button
        // then finishes the activity.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        activity.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }
}
