/*
 * Maps each command type to the short id written in frame headers and back again; the ids run from
 * 1001 to 1006.
 */
package com.lormeren.smartconsole.commands;

public enum SCCommandType {
    NO_COMMAND, BANNER_ACTION, CONSOLE_LOG, BANNER_REFRESH_TIME_REMAINING, REQUEST_END_GAME, APPLICATION_VERSION, SMART_ADS_NEW_CONFIGURATION;
    public short rawValue() {
        switch (this) {
            case BANNER_ACTION: return 1001;
            case CONSOLE_LOG: return 1002;
            case BANNER_REFRESH_TIME_REMAINING: return 1003;
            case REQUEST_END_GAME: return 1004;
            case APPLICATION_VERSION: return 1005;
            case SMART_ADS_NEW_CONFIGURATION: return 1006;
        }

        // Only NO_COMMAND reaches here, so it encodes as -1.
        return -1;
    }
    public static SCCommandType valueOf(int rawValue) {
        switch (rawValue) {
            case 1001: return BANNER_ACTION;
            case 1002: return CONSOLE_LOG;
            case 1003: return BANNER_REFRESH_TIME_REMAINING;
            case 1004: return REQUEST_END_GAME;
            case 1005: return APPLICATION_VERSION;
            case 1006: return SMART_ADS_NEW_CONFIGURATION;
        }

        // Any id outside 1001 to 1006 decodes as NO_COMMAND, which SCCommandReader treats as no
        // command.
        return NO_COMMAND;
    }
}
