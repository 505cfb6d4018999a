/*
 * Callback for a SmartConsole command; it passes the console along with the command.
 */
package com.lormeren.smartconsole;

import com.lormeren.smartconsole.commands.SCCommand;

public interface SmartConsoleListener {
	void onSmartConsoleCommandReceived(SmartConsole console, SCCommand command);
}
