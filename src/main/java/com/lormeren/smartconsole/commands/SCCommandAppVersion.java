/*
 * Wraps the version name and the version code as strings under their own keys, tagged
 * APPLICATION_VERSION.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandAppVersion extends SCCommand {
    public SCCommandAppVersion() {
        super();
        setCommandType(SCCommandType.APPLICATION_VERSION);
    }
    public SCCommandAppVersion(HashMap<String, Object> info) {
        super(info);
        setCommandType(SCCommandType.APPLICATION_VERSION);
    }
    /**
     * Keeps the original's type and map as they are; the type is not reset to APPLICATION_VERSION.
     */
    public SCCommandAppVersion(SCCommand original) { super(original); }

    public String getVersionName() { return getValue("application_version"); }
    public String getVersionCode() { return getValue("application_version_code"); }

    /**
     * A null argument is ignored, leaving any earlier value in place.
     */
    public void setVersionName(String versionName) { if (versionName != null) setValue("application_version", versionName); }
    public void setVersionCode(String versionCode) { if (versionCode != null) setValue("application_version_code", versionCode); }
}
