/*
 * A one-button message popup built from R.layout.popup_info. The constructor inflates the layout
 * into this FrameLayout, sets the title, description and button text from resource ids, and hides
 * the view. show() enables and reveals it and reports onShow. The button calls close(), which
 * disables and hides it and reports onClose to the owner's IPopupActions.
 */
package com.galrelio.util.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrelio.ui.smartlayout.SmartLayoutButton;
import com.dornevex.sueca.R;

/**
 * A message with one button, which closes it (the owner hears onClose). Created hidden; show()
 * displays it.
 */
public class PopupInfo extends FrameLayout implements IPopup {
	/**
	 * Must not be null, because show() and close() call it without a check.
	 */
	private IPopupActions iIPopupActions;
	
	public PopupInfo(Context pContext, int pTitle, int pDescription, int pTextButton, IPopupActions pIPopupActions) {
		super(pContext);
		setVisibility(View.GONE);
		
		iIPopupActions = pIPopupActions;
		
		LayoutInflater.from(getContext()).inflate(R.layout.popup_info, this, true);
		
		// Both fonts are loaded from asset paths named in string resources, again for each popup
		// that is built.
		Typeface calibri = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.calibri));
		Typeface paytoneOne = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.paytone_one));
		
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(paytoneOne);
		textViewTitle.setText(pTitle);
		
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setTypeface(calibri);
		textViewDescription.setText(pDescription);
		
		SmartLayoutButton buttonOk = (SmartLayoutButton) findViewById(R.id.buttonOk);
		buttonOk.setTypeface(paytoneOne);
		buttonOk.setText(pTextButton);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This checks the popup's own enabled flag, not the button's. close() clears that
				// flag, so a second tap before the next show() does nothing.
				if (isEnabled()) close();
			}
		});
	}
	
	@Override
	public void show() {
		setEnabled(true);
		setVisibility(View.VISIBLE);
		
		iIPopupActions.onShow();
	}
	
	@Override
	public void close() {
		setEnabled(false);
		setVisibility(View.GONE);
		
		iIPopupActions.onClose();
	}
	
}
