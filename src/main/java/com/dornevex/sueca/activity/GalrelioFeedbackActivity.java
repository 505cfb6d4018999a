/*
 * Shows a feedback web form in a WebView, loading a URL built from a fixed base plus query
 * parameters that describe the app, device, OS and locale. onCreate finds the views and calls
 * presentWebForm, which attaches a custom WebViewClient and loads that URL. A full-screen error
 * popup is shared by the client's error callbacks and by processHelp, and closing it finishes the
 * activity. Links using the help scheme are caught and treated as commands: one swaps this screen
 * for the rules screen, another loads a bundled help page and sets a flag so the next back key
 * returns to the form instead of leaving.
 */
package com.dornevex.sueca.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.popup.IPopupActions;
import com.galrelio.util.popup.PopupInfo;
import com.dornevex.sueca.R;

import java.net.URLEncoder;
import java.util.Locale;

public class GalrelioFeedbackActivity extends AppCompatActivity {

    /**
     * The base already carries query parameters, so every parameter added in createFeedBackURL
     * starts with "&".
     */
    private static final String GALRELIO_FEEDBACK_URL = "https://www.cardgame-portal.example/mobile/feedback/send.do?action=init&game=SUECA";

    private WebView webView;
    private WebViewClient webViewClient;
    private ProgressBar loading;

    private PopupInfo popupInfo;

    /**
     * Only the "ajuda" help command sets this, and one back key press clears it while stepping the
     * WebView back to the form.
     */
    private boolean mustGoBackOnPageOnWebView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the loading, webViewLoadingClose, toolbar and webViewContainer
        // ids used below.
        setContentView(R.layout.webview);        
        
		// performs volume control to media audio
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        loading = (ProgressBar) findViewById(R.id.loading);
        webView = (WebView) findViewById(R.id.webViewLoadingClose);
        
        presentWebForm();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.send_comments);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        defineInfoPopup();
        // Re-applied in onWindowFocusChanged and onBackPressed, because the system bars can be
        // shown again while the activity is on screen.
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen at once, without stepping back through WebView
        // pages.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The client is created before loadUrl so its callbacks, including help-link interception,
     * cover the first page load.
     */
    private void presentWebForm() {
        createWebViewClient();
        
		if ( webView != null ) {
			webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setSaveFormData(true);
	        webView.getSettings().setBuiltInZoomControls(true);
	        webView.setWebViewClient(webViewClient);
	        webView.loadUrl(createFeedBackURL());
		} else {
			popupInfo.show();
		}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Both branches consume the back key: after the help page it steps back once, and with the
    	// flag cleared the next press finishes the activity.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
    		if ( mustGoBackOnPageOnWebView ) {
    			mustGoBackOnPageOnWebView = false;
	    		webView.goBack();
    		} else {
    			finish();
	    	}
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    /**
     * If any step throws, for example because the metadata bundle is null, the stack trace is
     * printed and the URL built up to that point is returned, so later parameters are missing.
     */
    private String createFeedBackURL() {
		Display display = getWindowManager().getDefaultDisplay();
        
    	StringBuilder URLBuilder = new StringBuilder();
    	URLBuilder.append(GALRELIO_FEEDBACK_URL);
    	
    	try {
			URLBuilder.append("&appName=");
			// The app id, device identifier and OS release are appended without URL encoding.
			URLBuilder.append(this.getString(R.string.sueca_app_id));
			URLBuilder.append("&deviceModel=");
			// Brand and model are encoded separately and joined by an encoded space; a brand
			// "Acme" and model "X 1" give "Acme%20X+1", since URLEncoder turns spaces into "+".
			URLBuilder.append(URLEncoder.encode(android.os.Build.BRAND, "utf-8"));
			URLBuilder.append("%20");
			URLBuilder.append(URLEncoder.encode(android.os.Build.MODEL, "utf-8"));
			// Height comes before width and xdpi is a float, giving for example
			// "1920x1080(420.0dpi)" before encoding.
			String dimensions = display.getHeight() + "x" + display.getWidth() + "(" + getResources().getDisplayMetrics().xdpi + "dpi)";
			URLBuilder.append("&deviceDimensions=");
			URLBuilder.append(URLEncoder.encode(dimensions, "utf-8"));
			URLBuilder.append("&deviceId=");
			URLBuilder.append(DeviceInfoHelper.getDeviceIndentifier());
			URLBuilder.append("&osVersion=");
			URLBuilder.append(Build.VERSION.RELEASE);
			String appVersion = 	getPackageManager().getPackageInfo(getPackageName(), 0).versionName +
									"(" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
			URLBuilder.append("&appVersion=");
			URLBuilder.append(URLEncoder.encode(appVersion, "utf-8"));
			// The token is optional metadata and is only sent when present.
			String adjustToken = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA).metaData.getString("com.lormeren.android.mobile_tracker.adjust_tracker_token");
			if (adjustToken != null) {
				URLBuilder.append("&adjustToken=");
				URLBuilder.append(URLEncoder.encode(adjustToken, "utf-8"));
			}
			
			final String[] languages = new String[] { "en","pt","es","fr","de","it" };
			String language = Locale.getDefault().getLanguage();
			// Supported language codes are sent as their first two letters, and any other code
			// falls back to English; "pt" gives "&lang=pt", while "ru" gives "&lang=en".
			if ( language.contains(languages[0]) || language.contains(languages[1]) || language.contains(languages[2])
					|| language.contains(languages[3]) || language.contains(languages[4]) || language.contains(languages[5]) ) {
				URLBuilder.append("&lang=");
				URLBuilder.append(language.substring(0, 2));
			} else {
				URLBuilder.append("&lang=");
				URLBuilder.append("en");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

        return URLBuilder.toString();
    }

    private void createWebViewClient() {        
        webViewClient = new WebViewClient() {
        	
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		if( url.toLowerCase().startsWith(SCHEME_HELP) ) {
    				String command = url.substring(SCHEME_HELP.length());
    				webView.stopLoading();
					processHelp(command);
        		} 
        		return false;
        	}       	
        	
            @Override
            public void onPageFinished(WebView view, String url) {
            	// Hides the spinner after any page finishes, including the bundled help page.
            	loading.setVisibility(View.INVISIBLE);
            	super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Any other error hides the form and shows the popup, and closing the popup ends
            	// the activity.
            	if( errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME ){
            		webView.setVisibility(View.INVISIBLE);
                    popupInfo.show();
            	}
            }
            
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
            	// This is the same filter as the older callback, limited to the main page as that
            	// callback is. WebView calls this overload on newer platforms.
            	if( request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME && error.getErrorCode() != WebViewClient.ERROR_UNSUPPORTED_SCHEME ){
            		webView.setVisibility(View.INVISIBLE);
					popupInfo.show();
            	}

            }
            
            
        };
    }

    /**
     * Compared against a lowercased URL, so this constant has to stay lowercase.
     */
    private static final String SCHEME_HELP = "jogatinahelp://";

    /**
     * "regras" ends this screen and opens the rules without a transition. "ajuda" loads the
     * bundled help page and arms the back flag. Any other command shows the error popup.
     */
    private void processHelp(String command) {
    	switch (command) {
    	case "regras": 
    		finish();
			startActivity(new Intent(getApplicationContext(), RulesActivity.class));
			overridePendingTransition(0,0);
		    break;
    	case "ajuda": 
    		if ( webView != null ) {
				webView.loadUrl("file:///android_asset/ajuda.html");
				mustGoBackOnPageOnWebView = true;
			} 
			break;
		default:
			popupInfo.show();
	    }
    }
    
    /**
     * The popup is added hidden over the whole container. Its close callback finishes the activity
     * without animation, and its other callbacks do nothing.
     */
    private void defineInfoPopup() {
        IPopupActions infoPopupActions = new IPopupActions() {
            @Override
            public void onShow() {}

            @Override
            public void onClose() {
                GalrelioFeedbackActivity.this.overridePendingTransition(0,0);
                GalrelioFeedbackActivity.this.finish();
            }
            @Override
            public void onConfirm() {}
            @Override
            public void onCancel() {}
        };

        popupInfo = new PopupInfo(getApplicationContext(), R.string.title_error, R.string.dialog_connection_error, android.R.string.ok, infoPopupActions);
        popupInfo.setVisibility(View.GONE);

        RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.webViewContainer);
        mainContainer.addView(popupInfo, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

}
