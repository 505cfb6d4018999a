/*
 * Checks that SCCommandReader rebuilds frames from arbitrary chunks. Part of a frame yields null,
 * and a chunk holding the tail of one frame plus a whole second frame yields two commands and then
 * null.
 */
package com.lormeren.smartconsole.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SCCommandReaderTest {

    @Test
    public void framesSplitAcrossReadsComeOutWhole() {
        SCCommandAppVersion version = new SCCommandAppVersion();
        version.setVersionName("1.6.2");
        version.setVersionCode("69");
        byte[] frame = version.commandData();

        SCCommandReader reader = new SCCommandReader();
        reader.appendReceivedData(frame, 5);
        assertNull(reader.readCommand());

        // rest holds the last frame.length - 5 bytes of the first frame followed by a full copy; a
        // 30-byte frame would give 25 + 30 = 55 bytes.
        byte[] rest = new byte[frame.length - 5 + frame.length];
        System.arraycopy(frame, 5, rest, 0, frame.length - 5);
        System.arraycopy(frame, 0, rest, frame.length - 5, frame.length);
        reader.appendReceivedData(rest, rest.length);

        for (int i = 0; i < 2; i++) {
            SCCommandAppVersion read = new SCCommandAppVersion(reader.readCommand());
            assertEquals(SCCommandType.APPLICATION_VERSION, read.getCommandType());
            assertEquals("1.6.2", read.getVersionName());
            assertEquals("69", read.getVersionCode());
        }
        assertNull(reader.readCommand());
    }
}
