/*
 * The two calls an owner makes on a popup: display it, then dismiss it.
 */
package com.galrelio.util.popup;

public interface IPopup {
	void show();
	void close();
}
