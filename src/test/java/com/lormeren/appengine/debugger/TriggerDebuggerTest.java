/*
 * Checks that TriggerDebugger groups ad triggers by name in its JSON report, where qty counts the
 * registrations for a trigger and success counts those passed true.
 */
package com.lormeren.appengine.debugger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriggerDebuggerTest {

    @Test
    public void eachTriggerIsCountedUnderItsOwnAd() {
        // There are two level_end calls and one of them is true, giving qty 2 and success 1; the
        // single menu call gives qty 1 and success 0.
        TriggerDebugger.INSTANCE.registerAd("level_end", true);
        TriggerDebugger.INSTANCE.registerAd("level_end", false);
        TriggerDebugger.INSTANCE.registerAd("menu", false);

        assertEquals("{\"ads\":[{\"placement\":\"\",\"qty\":2,\"success\":1,\"trigger\":\"level_end\"},"
                + "{\"placement\":\"\",\"qty\":1,\"success\":0,\"trigger\":\"menu\"}],\"analytics\":[],\"unknowns\":[]}",
                TriggerDebugger.INSTANCE.getTriggerStats());
    }
}
