/*
 * Signals a request to end the game; it defines no keys of its own, only the REQUEST_END_GAME type
 * and any map passed in.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandRequestEndGame extends SCCommand {
    public SCCommandRequestEndGame() {
        super();
        setCommandType(SCCommandType.REQUEST_END_GAME);
    }
    public SCCommandRequestEndGame(HashMap<String, Object> info) {
        super(info);
        setCommandType(SCCommandType.REQUEST_END_GAME);
    }
    public SCCommandRequestEndGame(SCCommand original) { super(original); }
}
