/*
 * Callback interface that receives log content as one string.
 */
package com.lormeren.smartconsole;

public interface SCLoggerListener {
	void onLogReceivedContent(String content);
}
