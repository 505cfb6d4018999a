/*
 * Shows the main menu, fades in the logo and four buttons, and sends each button tap to the screen
 * it opens. The activity itself is the click listener, so onClick tells the buttons apart by view
 * id.
 */
package com.dornevex.sueca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class MainMenu extends Activity implements View.OnClickListener {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set layout
		setContentView(R.layout.menu);
		
		// One Animation object is started on all five views, so they fade in together.
		Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_menu);

		ImageView MenuLogo = (ImageView)findViewById(R.id.MenuLogo);
		MenuLogo.startAnimation(fadeInAnim);
		
		Button MenuButtonStart = (Button)findViewById(R.id.MenuButtonStart);
		MenuButtonStart.startAnimation(fadeInAnim);
		
		Button MenuButtonSettings = (Button)findViewById(R.id.MenuButtonSettings);
		MenuButtonSettings.startAnimation(fadeInAnim);
		
		Button MenuButtonCredits = (Button)findViewById(R.id.MenuButtonCredits);
		MenuButtonCredits.startAnimation(fadeInAnim);
		
		Button MenuButtonHelp = (Button)findViewById(R.id.MenuButtonHelp);
		MenuButtonHelp.startAnimation(fadeInAnim);
		
		// Begin Sueca
		findViewById(R.id.MenuButtonStart).setOnClickListener(this);

		// Help
		findViewById(R.id.MenuButtonHelp).setOnClickListener(this);

		// Credits
		findViewById(R.id.MenuButtonCredits).setOnClickListener(this);

		// Settings
		findViewById(R.id.MenuButtonSettings).setOnClickListener(this);
	}

	@Override
	protected void onPause(){
		
		// Call super method...
		super.onPause();
	}

	/**
	 * Start opens Sueca, Settings opens PreferenceScreen, Credits opens MoreGames and Help opens
	 * HelpScreen; any other id is ignored. The menu is never finished, so it stays on the back
	 * stack under each screen it opens.
	 */
	public void onClick(View view) {
		switch(view.getId()){

			case R.id.MenuButtonStart:
				startActivity(new Intent(this, Sueca.class));
				break;

			case R.id.MenuButtonSettings:
				startActivity(new Intent(this, PreferenceScreen.class));
				break;

			case R.id.MenuButtonCredits:
				startActivity(new Intent(this, MoreGames.class));
				break;

			case R.id.MenuButtonHelp:
				startActivity(new Intent(this, HelpScreen.class));
				break;
		}

	}
}
