/*
 * Checks that the orchestrator runs the plugins listening for a trigger in descending trigger
 * priority and skips a plugin whose counter condition is not met yet. Two anonymous plugins record
 * their identifiers in acted when they act, so the list shows both the order and which of them
 * ran.
 */
package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.appengine.conditions.CounterCondition;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrchestratorTest {

    private final List<String> acted = new ArrayList<>();

    @Test
    public void pluginsActHighestPriorityFirstAndOnlyOnceTheirCounterRuleIsMet() throws Exception {
        Orchestrator orchestrator = new Orchestrator();
        // "high" has priority 9 and waits for counter "rounds" to reach 2; "low" has priority 1
        // and no condition.
        orchestrator.setRegisteredPlugins(new RegisteredPlugins(
                plugin("low", new Trigger("round_end", 1, null)),
                plugin("high", new Trigger("round_end", 9, new CounterCondition("rounds", 2)))));
        orchestrator.setup();
        shadowOf(Looper.getMainLooper()).idle(); // the configuration's counters (none shipped) are set up
        // Set up after the idle, so the configuration's counter setup has already run; each
        // "round_end" adds one to "rounds".
        CounterRepository.instance().setupCounters(new JSONArray("[{\"name\":\"rounds\",\"trigger\":\"round_end\"}]"));

        orchestrator.executeTrigger("round_end", new HashMap<String, Object>()); // rounds = 1
        orchestrator.executeTrigger("round_end", new HashMap<String, Object>()); // rounds = 2

        // First run: rounds is 1, below 2, so only low acts; second run: rounds is 2, so high acts
        // before low. The counter is therefore raised before conditions are checked.
        assertEquals(Arrays.asList("low", "high", "low"), acted);
        assertEquals(2, CounterRepository.instance().getCounterNamed("rounds").getValue());
    }

    /**
     * Every member besides the trigger list and act is fixed: priority 0, set up before remote
     * configuration, and empty setup and lifecycle callbacks.
     */
    private IPlugin plugin(final String identifier, final Trigger trigger) {
        return new IPlugin() {
            public String getIdentifier() { return identifier; }
            public String getName() { return identifier; }
            public Version getVersion() { return new Version("1.0.0"); }
            public String getBuildNumber() { return "1"; }
            public int getInitializationPriority() { return 0; }
            public boolean isInitializedBeforeRemoteConfig() { return true; }
            public void setup(AppConfiguration appConfiguration) { }
            public ArrayList<Trigger> getDefaultTriggers() { return new ArrayList<>(Arrays.asList(trigger)); }
            public PluginExecutionResult act(Trigger trigger, Map<String, Object> data) {
                acted.add(identifier);
                return PluginExecutionResult.ExecutionFinished;
            }
            public void applicationDidEnterBackground(Activity activity) { }
            public void applicationDidBecomeActive(Activity activity) { }
        };
    }
}
