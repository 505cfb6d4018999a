/*
 * Shows the credits layout and makes its two logo images act as links: tapping either one builds
 * an ACTION_VIEW intent from a URL string resource and starts it, so the system opens the address
 * in whatever app handles it.
 */
package com.dornevex.sueca;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class CreditsScreen extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set properties
		setContentView(R.layout.credits);

		ImageView rivaSoftLogo = (ImageView)findViewById( R.id.riva_logo );
		rivaSoftLogo.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read from resources when the logo is tapped, not when the screen is
				// created.
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( getResources().getString(R.string.riva_url) ) );
				startActivity( browse );
			}
		});

		ImageView AndengineLogo = (ImageView)findViewById( R.id.andengine_logo );
		AndengineLogo.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( getResources().getString(R.string.andengine_url) ) );
				startActivity( browse );
			}
		});

	}
}
