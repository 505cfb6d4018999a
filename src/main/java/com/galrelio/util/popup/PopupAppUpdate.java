/*
 * Shows an update prompt with a title, a description, and confirm and cancel buttons, reporting
 * the choice through IPopupActions. The view starts hidden. show enables and reveals it and calls
 * onShow, while close disables and hides it and calls onClose. Each button acts only while the
 * view is enabled, so clicks after close are ignored.
 */
package com.galrelio.util.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrelio.ui.smartlayout.SmartLayoutButton;
import com.galrelio.ui.smartlayout.SmartLayoutImageButton;
import com.dornevex.sueca.R;

public class PopupAppUpdate extends FrameLayout implements IPopup {
	private IPopupActions iIPopupActions;
	
	/**
	 * The title, description and button texts are string resource ids, applied through
	 * setText(int).
	 */
	public PopupAppUpdate(Context pContext, int pTitle, int pDescription, int pTextYes, int pTextNo, IPopupActions pIPopupActions) {
		super(pContext);
		setVisibility(View.GONE);
		
		iIPopupActions = pIPopupActions;
		
		LayoutInflater.from(getContext()).inflate(R.layout.popup_app_update, this, true);
		
		// Both fonts are loaded from asset paths named in string resources.
		Typeface calibri = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.calibri));
		Typeface paytoneOne = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.paytone_one));
		
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(paytoneOne);
		textViewTitle.setText(pTitle);
		
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setTypeface(calibri);
		textViewDescription.setText(pDescription);
		
		SmartLayoutButton buttonYes = (SmartLayoutButton) findViewById(R.id.buttonYes);
		buttonYes.setTypeface(paytoneOne);
		buttonYes.setText(pTextYes);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEnabled()) {
					// Because close runs first, the listener gets onClose before onConfirm.
					close();
					iIPopupActions.onConfirm();
				}
			}
		});
		
		SmartLayoutButton buttonNo = (SmartLayoutButton) findViewById(R.id.buttonNo);
		buttonNo.setTypeface(paytoneOne);
		buttonNo.setText(pTextNo);
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEnabled()) {
					close();
					iIPopupActions.onCancel();
				}
			}
		});
		
		SmartLayoutImageButton buttonClose = (SmartLayoutImageButton) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes without calling onConfirm or onCancel, so the listener gets only onClose.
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
