package com.lormeren.smartconsole.commands;

import java.util.HashMap;

/**
 * After a round trip through JSON, nested objects come back as Gson's own map type, which may not
 * be a HashMap, so the getter's cast can fail.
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

    public HashMap<String, Object> getNewConfiguration() { return getValue("new_configuration"); }
    public void setNewConfiguration(HashMap<String, Object> value) { if (value != null) setValue("new_configuration", value); }
}
