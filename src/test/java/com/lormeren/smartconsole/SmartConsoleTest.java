package com.lormeren.smartconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandAppVersion;
import com.lormeren.smartconsole.commands.SCCommandLog;
import com.lormeren.smartconsole.commands.SCCommandReader;
import com.lormeren.smartconsole.commands.SCCommandRequestEndGame;
import com.lormeren.smartconsole.commands.SCCommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmartConsoleTest {

    @Test
    public void clientGetsVersionAndQueuedLogAndSendsCommand() throws Exception {
        // A blocking queue lets the test thread wait, with a timeout, for a command that the
        // listener may add from another thread.
        final BlockingQueue<SCCommand> received = new LinkedBlockingQueue<>();
        SmartConsole console = SmartConsole.instance();
        console.setAppContext(RuntimeEnvironment.getApplication());
        console.setListener((c, command) -> received.add(command));
        console.startServer();
        SCLogger.instance().log("Test", "logged before the client came");

        try (Socket client = new Socket("127.0.0.1", 26001)) {
            // Reads block for at most 10 seconds and then throw SocketTimeoutException, so a
            // silent console fails the test instead of hanging it.
            client.setSoTimeout(10000);
            SCCommandReader reader = new SCCommandReader();

            SCCommandAppVersion version = new SCCommandAppVersion(read(client, reader));
            assertEquals(SCCommandType.APPLICATION_VERSION, version.getCommandType());
            assertEquals("1.6.2", version.getVersionName());
            assertEquals("69", version.getVersionCode());

            SCCommandLog log = new SCCommandLog(read(client, reader));
            assertEquals(SCCommandType.CONSOLE_LOG, log.getCommandType());
            assertTrue(log.getLogContent(), log.getLogContent().endsWith(" - Test - logged before the client came"));

            client.getOutputStream().write(new SCCommandRequestEndGame().commandData());
            SCCommand command = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(command);
            assertEquals(SCCommandType.REQUEST_END_GAME, command.getCommandType());
            assertTrue(console.isConnected());
        }
    }

    private static SCCommand read(Socket client, SCCommandReader reader) throws Exception {
        InputStream in = client.getInputStream();
        byte[] buffer = new byte[256];
        SCCommand command;
        // Tries a parse before every read, so a second frame that arrived in the same read as the
        // first comes out without blocking.
        while ((command = reader.readCommand()) == null) {
            int n = in.read(buffer);
            if (n < 0) throw new AssertionError("the console closed the connection");
            // Only the n bytes just read are appended.
            reader.appendReceivedData(buffer, n);
        }
        return command;
    }
}
