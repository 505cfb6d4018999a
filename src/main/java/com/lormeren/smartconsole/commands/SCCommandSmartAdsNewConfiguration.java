package com.lormeren.smartconsole.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * After a round trip through JSON, nested objects come back as Gson's own map type, which may not
 * be a HashMap, so the getter copies such a map into a HashMap.
 */
public class SCCommandSmartAdsNewConfiguration extends SCCommand {
    public SCCommandSmartAdsNewConfiguration() {
        super();
        setCommandType(SCCommandType.SMART_ADS_NEW_CONFIGURATION);
    }
    public SCCommandSmartAdsNewConfiguration(HashMap<String, Object> info) {
        super(info);
        setCommandType(SCCommandType.SMART_ADS_NEW_CONFIGURATION);
    }
    public SCCommandSmartAdsNewConfiguration(SCCommand original) { super(original); }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getNewConfiguration() {
        Object value = getValue("new_configuration");
        if (value instanceof Map && !(value instanceof HashMap)) {
            HashMap<String, Object> copy = new HashMap<>((Map<String, Object>) value);
            setValue("new_configuration", copy);
            return copy;
        }
        return (HashMap<String, Object>) value;
    }
    public void setNewConfiguration(HashMap<String, Object> value) { if (value != null) setValue("new_configuration", value); }
}
