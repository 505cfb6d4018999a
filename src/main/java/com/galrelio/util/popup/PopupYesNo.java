/*
 * A two-button question popup built from R.layout.popup_yes_no in the same way as PopupInfo. The
 * constructor inflates the layout, sets the title, the description and both button texts from
 * resource ids, and wires the buttons. Either button closes the popup first and then reports the
 * choice, so the owner hears onClose before onConfirm or onCancel. show() and close() switch the
 * enabled flag and the visibility together and report onShow and onClose.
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
 * A question with a yes and a no button. Created hidden; show() displays it. Each button runs only
 * while enabled, so a second tap after close does nothing.
 */
public class PopupYesNo extends FrameLayout implements IPopup {
	/**
	 * Must not be null, because every button handler and show() and close() call it without a
	 * check.
	 */
	private IPopupActions iIPopupActions;
	
	public PopupYesNo(Context pContext, int pTitle, int pDescription, int pTextYes, int pTextNo, IPopupActions pIPopupActions) {
		super(pContext);
		setVisibility(View.GONE);
		
		iIPopupActions = pIPopupActions;
		
		LayoutInflater.from(getContext()).inflate(R.layout.popup_yes_no, this, true);
		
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
					// close() runs before onConfirm. Anything the owner does in onClose therefore
					// happens before it handles the yes.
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
					// The same order holds for no: onClose is reported first, then onCancel.
					close();
					iIPopupActions.onCancel();
				}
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
		// Clearing the enabled flag makes both button handlers ignore taps until show() sets it
		// again.
		setEnabled(false);
		setVisibility(View.GONE);
		
		iIPopupActions.onClose();
	}
	
}
