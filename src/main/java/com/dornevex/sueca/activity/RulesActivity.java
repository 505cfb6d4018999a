package com.dornevex.sueca.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The rules of the game: the help page shipped in the assets. (Issue 6, the menu screens, owns
 * this screen; this is what the game's Help button needs.)
 */
public class RulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("file:///android_asset/ajuda.html");
	}
}
