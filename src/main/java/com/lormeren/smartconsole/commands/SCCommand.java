/*
 * Holds a command as a string-keyed map plus a type, and encodes it as one frame: a 6-byte
 * little-endian header (2-byte type id, 4-byte length) followed by the map as UTF-8 JSON.
 * Subclasses set the type and read or write typed keys through setValue and getValue.
 */
package com.lormeren.smartconsole.commands;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class SCCommand {
    private HashMap<String, Object> dictionary = new HashMap<String, Object>();
    private SCCommandType commandType = SCCommandType.CONSOLE_LOG;
    public SCCommand() {}
    /**
     * Shares the original's map rather than copying it, so later setValue calls on either object
     * show in both.
     */
    public SCCommand(SCCommand original) {
        this.commandType = original.commandType;
        this.dictionary = original.dictionary;
    }
    public SCCommand(HashMap<String, Object> info) {
        this.dictionary.putAll(info);
    }

    /**
     * An empty map gives "{}", so for CONSOLE_LOG the frame is EA 03, then 02 00 00 00, then the
     * two JSON bytes, 8 bytes in all.
     */
    public byte[] commandData() {

        String dataString = new GsonBuilder().create().toJson(dictionary);

        short commandId = commandType.rawValue();

        byte[] dataBytes = new byte[0];
        try {
            dataBytes = dataString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //... allocate a ByteBuffer large enough for the whole data chunk
        ByteBuffer byteBuffer = ByteBuffer.allocate(dataBytes.length + 6);

        //... setup byte buffer (little endian)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(commandId);
        byteBuffer.putInt(dataBytes.length);

        //... set network byte ordering (big endian)
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(dataBytes);


        return byteBuffer.array();
    }

    public SCCommandType getCommandType() {
        return commandType;
    }

    protected void setCommandType(SCCommandType commandType) {
        this.commandType = commandType;
    }

    protected <T> void setValue(String key, T value) {
        dictionary.put(key, value);
    }

    protected <T> T getValue(String key) {
        return (T) dictionary.get(key);
    }
}
