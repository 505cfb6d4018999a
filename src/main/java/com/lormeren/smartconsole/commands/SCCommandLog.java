/*
 * Carries one console log line as a string, tagged CONSOLE_LOG.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandLog extends SCCommand {
    public SCCommandLog() {
        super();
        setCommandType(SCCommandType.CONSOLE_LOG);
    }
    public SCCommandLog(HashMap<String, Object> info) {
        super(info);
        setCommandType(SCCommandType.CONSOLE_LOG);
    }
    public SCCommandLog(SCCommand original) { super(original); }

    public String getLogContent() { return (String) getValue("log_content"); }
    /**
     * Null is stored as an empty string, so once set the key is always present; before any set,
     * getLogContent returns null unless the map passed in held it.
     */
    public void setLogContent(String logContent) { setValue("log_content", (logContent == null) ? "" : logContent); }
}
