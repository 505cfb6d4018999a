package com.galrelio.util.popup;

/**
 * What a popup tells its owner: shown, closed, and which button closed it.
 */
public interface IPopupActions {
	void onShow();
	void onClose();
	/**
	 * In PopupYesNo these come after onClose, once the popup is hidden.
	 */
	void onConfirm();
	void onCancel();
}
