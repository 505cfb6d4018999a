/*
 * Builds a multi-line log text for one PluginConfiguration: the identifier, then one tab-indented
 * line per trigger with its priority and whether it carries rules, then the attribute keys.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.triggers.Trigger;

/**
 * Readable text of a plugin configuration, for the logs.
 */
public class PluginConfigurationDumper {

    public static String dump(PluginConfiguration configuration) {
        // A null configuration gives the text "null" instead of throwing.
        if (configuration == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("identifier: ").append(configuration.getIdentifier()).append("\ntriggers:");
        for (Trigger trigger : configuration.getTriggers()) {
            // For example, a trigger "launch" with priority 3 and rules appends "\n\tlaunch
            // (priority 3, with rules)".
            builder.append("\n\t").append(trigger.getName()).append(" (priority ").append(trigger.getPriority())
                    .append(trigger.getRules() == null ? "" : ", with rules").append(")");
        }
        // Only the key set is printed, as "[a, b]"; attribute values are left out.
        builder.append("\nattributes: ").append(configuration.getAttributes().keySet());
        return builder.toString();
    }
}
