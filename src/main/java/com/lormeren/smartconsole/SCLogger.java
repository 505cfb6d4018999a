/*
 * Process-wide logger reached through a lazily created singleton. Each entry is stamped with the
 * current time and handed as one string to a single listener. It is enabled by default. Entries
 * are dropped silently while it is disabled or while no listener is set.
 */
package com.lormeren.smartconsole;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SCLogger {

	private static SCLogger instance = null;
	private boolean logEnabled;
	private SCLoggerListener listener;
	private SimpleDateFormat format;
	
	public static SCLogger instance() {
		if (instance == null) {
			instance = new SCLogger();
		}
		return instance;
	}
	
	private SCLogger() {
		this.logEnabled = true;
		// The pattern puts the time before the day, month and year, using the default locale.
		this.format = new SimpleDateFormat("hh:mm:ss dd/MM/yyyy", Locale.getDefault());
	}
	
	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}
	
	/**
	 * Protected, so only this package or subclasses can connect the receiver; a new listener
	 * replaces the old one.
	 */
	protected void setListener(SCLoggerListener listener) {
		this.listener = listener;
	}
	
	public void log(String tag, String content) {
		if (logEnabled && listener != null) {
			// Builds "<timestamp> - tag - content", e.g. tag "Ads" and content "loaded" give
			// "<timestamp> - Ads - loaded".
			String logContent = String.format("%s - %s - %s", format.format(new Date(System.currentTimeMillis())), tag, content);
			listener.onLogReceivedContent(logContent);
		}
	}
}
