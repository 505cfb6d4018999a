/*
 * Runs a console server for a single client on loopback port 26001. A background thread accepts
 * connections; the first one becomes the remote socket and any later one is closed. On accept, it
 * sends the app version, flushes queued log commands and starts reading. Each read feeds bytes to
 * the command reader, hands every decoded command to the listener, and then reads again. Call
 * setAppContext and setListener before a client connects, or no version command is sent and
 * received commands are discarded.
 */
package com.lormeren.smartconsole;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandAppVersion;
import com.lormeren.smartconsole.commands.SCCommandLog;
import com.lormeren.smartconsole.commands.SCCommandReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SmartConsole {

	private static SmartConsole instance = null;
	private ServerSocket socket;
	
	private SCCommandReader commandReader = new SCCommandReader();
	private List<SCCommandLog> logQueue;
	
	private Context appContext;
	private SmartConsoleListener listener;
	private boolean connected = false;
	private boolean running = false;
	private Socket remoteSocket;
	
	public static SmartConsole instance() {
		if (instance == null) {
			instance = new SmartConsole();
		}
		return instance;
	}
	
	private SmartConsole() {
		try {
			// Binding to the loopback address limits connections to the same device, with a
			// backlog of 50. If binding fails, socket stays null, and the accept loop catches the
			// resulting NullPointerException.
			socket = new ServerSocket(26001, 50, InetAddress.getLoopbackAddress());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		logQueue = new ArrayList<SCCommandLog>();
	}
	
	public void startServer() {
		// Log lines are only queued or sent while running is true, which startAccepting sets, so
		// lines logged before that are dropped.
		SCLogger.instance().setListener(getLogListener());
		startAccepting();
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public void sendCommand(SCCommand command) {
		// Does nothing when no client is connected. A write failure is treated as a lost
		// connection and clears remoteSocket.
		if (remoteSocket != null) {
			try {
				remoteSocket.getOutputStream().write(command.commandData());
			} catch (IOException ex) {
				ex.printStackTrace();
				socketDidDisconnect(remoteSocket);
			}
		}
	}
	
	public void setAppContext(Context appContext) {
		// The application context is kept, not the passed one, so the singleton does not hold on
		// to an activity.
		this.appContext = appContext.getApplicationContext();
	}
	
	public void setListener(SmartConsoleListener listener) {
		this.listener = listener;
	}
	
	/// PRIVATE METHODS
	
	private void startAccepting() {
		// Guards against a second accept thread when startServer is called again.
		if (running == false) {
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						try {
							final Socket accepted = socket.accept();
							socketDidAcceptNewSocket(accepted);
						} catch (IOException | NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	private SCLoggerListener getLogListener() {
		return new SCLoggerListener() {
			
			@Override
			public void onLogReceivedContent(String content) {
				synchronized (SmartConsole.this) {
					SCCommandLog logCmd = new SCCommandLog();
					logCmd.setLogContent(content);
					// A line is sent directly only when nothing is queued, so newer lines never
					// overtake older queued ones. When running is false, the line is dropped.
					if (running && (remoteSocket != null) && (logQueue.size() == 0)) {
						sendCommand(logCmd);
					} else if (running && ((remoteSocket == null) || (remoteSocket != null) && (logQueue.size() > 0))) {
						logQueue.add(logCmd);
					}
				}
			}
		};
	}
	
	private void sendLogQueuedCommands() {
		synchronized (this) {
			// Holds the same lock as the log listener, so no new line can be sent or queued in the
			// middle of a flush.
			while (logQueue.size() > 0) {
				SCCommandLog log = logQueue.get(0);
				sendCommand(log);
				logQueue.remove(0);
			}
		}
	}
	
	private void startReading(final Socket socket) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					InputStream stream = socket.getInputStream();
					byte[] buffer = new byte[1024];

					// Each thread performs one read of up to 1024 bytes. socketDidReadData then
					// starts a new thread for the next read, so reads stay sequential. A return of
					// -1 means the peer closed the connection.
					int readBytes = stream.read(buffer, 0, buffer.length);

					if (readBytes > -1) {
						socketDidReadData(socket, buffer, readBytes);
					} else { // disconnected
						socketDidDisconnect(socket);
					}

				} catch (IOException ex) {
					ex.printStackTrace();
					socketDidDisconnect(socket);
				}
			}
		}).start();
	}

	private void socketDidAcceptNewSocket(Socket socket) {

		// Runs on the accept thread, so the version and queued logs are sent before the next
		// accept.
		if (this.remoteSocket == null) {

			this.connected = true;
			this.remoteSocket = socket;
			log("Did accept new socket with IP: "
					+ socket.getInetAddress().getHostAddress());
			startReading(socket);

			if (this.appContext != null) {
				try {
					PackageInfo pi = appContext.getPackageManager()
							.getPackageInfo(appContext.getPackageName(), 0);

					SCCommandAppVersion ver = new SCCommandAppVersion();
					ver.setVersionName(pi.versionName);
					ver.setVersionCode(String.valueOf(pi.versionCode));
					sendCommand(ver);
					
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}

			}

			sendLogQueuedCommands();

		} else {
			log("Already connected, dropped new connection with IP: "
					+ socket.getInetAddress().getHostAddress());
			try {
				socket.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void socketDidDisconnect(Socket socket) {
		log("Disconnected of device with IP: "
				+ socket.getInetAddress().getHostAddress());

		try {
			socket.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		synchronized (this) {
			// State is cleared only if this socket is still the current one, so a stale socket
			// cannot reset a newer connection.
			if (remoteSocket == socket) {
				connected = false;
				remoteSocket = null;
			}
		}
	}

	private void socketDidReadData(Socket socket, byte[] data, int length) {
		log("Socket did read data...");

		// The reader keeps partial data between calls. The loop drains every complete command
		// until readCommand returns null.
		commandReader.appendReceivedData(data, length);

		SCCommand command;
		do {
			command = commandReader.readCommand();
			if ((command != null) && (listener != null)) {
				listener.onSmartConsoleCommandReceived(this, command);
			}
		} while (command != null);

		startReading(socket);
	}

	private void log(String content) {
		System.out.println(content);
	}
}
