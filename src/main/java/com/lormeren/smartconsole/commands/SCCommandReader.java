/*
 * Buffers bytes from a stream and cuts them into frames in the layout SCCommand.commandData
 * writes: a little-endian 2-byte id, a 4-byte length, then that many bytes of UTF-8 JSON.
 * appendReceivedData adds input, and each readCommand call removes at most one whole frame and
 * returns it as a plain SCCommand whose type comes from the id, so callers loop until it returns
 * null and may rewrap the result with a subclass copy constructor.
 */
package com.lormeren.smartconsole.commands;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class SCCommandReader {
    private ByteArrayOutputStream receivedData = new ByteArrayOutputStream();

    public void appendReceivedData(byte[] buffer, int len) {
        receivedData.write(buffer, 0, len);
    }

    public SCCommand readCommand() {

        // the header is a short command id followed by an int data length
        if (receivedData.size() < 6) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(receivedData.size());
        byteBuffer.put(receivedData.toByteArray());
        byteBuffer.position(0);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        short commandId = byteBuffer.getShort();
        int dataLength = byteBuffer.getInt();
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        // a length that cannot describe a command means the stream is out of sync
        if (dataLength < 0 || dataLength > Integer.MAX_VALUE - 6) {
            // The upper bound keeps dataLength + 6 from wrapping: with Integer.MAX_VALUE the frame
            // length would turn negative and pass the ready check.
            receivedData.reset();
            return null;
        }

        if (!isCommandReady(commandId, dataLength, receivedData)) {
            return null;
        }

        byte[] jsonBytes = new byte[dataLength];
        byteBuffer.get(jsonBytes, 0, dataLength);

        // With 10 bytes buffered and a length of 2, the frame is 8 bytes and the last 2 stay for
        // the next call.
        int currLength = currentCommandLength(dataLength);
        // keep only the bytes after the command just read
        ByteArrayOutputStream newReceivedData = new ByteArrayOutputStream();
        newReceivedData.write(receivedData.toByteArray(), currLength, receivedData.size() - currLength);
        try {
            receivedData.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        receivedData = newReceivedData;

        String jsonString = null;
        try {
            jsonString = new String(jsonBytes, "UTF-8");

            HashMap<String, Object> info = new GsonBuilder().create().fromJson(jsonString, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            // The frame is already removed, so an unknown id, which maps to NO_COMMAND, drops it
            // and returns null.
            SCCommandType type = SCCommandType.valueOf(commandId);
            if (type != SCCommandType.NO_COMMAND) {
                SCCommand result = new SCCommand(info);
                result.setCommandType(type);
                return result;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean isCommandReady(short commandId, int dataLength, ByteArrayOutputStream receivedData) {
        return receivedData.size() >= currentCommandLength(dataLength);
    }

    private int currentCommandLength(int dataLength) {
        return dataLength + 6;
    }
}
