/*
 * Carries a banner type and an action type, each stored in the map as its toString text and read
 * back through valueOf on the same type.
 */
package com.lormeren.smartconsole.commands;

import com.lormeren.smartconsole.SCBannerActionType;
import com.lormeren.smartconsole.SCBannerType;

import java.util.HashMap;

public class SCCommandBannerAction extends SCCommand {
    public SCCommandBannerAction() {
        super();
        setCommandType(SCCommandType.BANNER_ACTION);
    }
    public SCCommandBannerAction(HashMap<String, Object> info) {
        super(info);
        setCommandType(SCCommandType.BANNER_ACTION);
    }
    /**
     * Keeps the original's type instead of setting BANNER_ACTION.
     */
    public SCCommandBannerAction(SCCommand original) { super(original); }
    /**
     * Casts the stored value to String first, so a key that was never set passes null to valueOf.
     */
    public SCBannerType getBannerType() { return SCBannerType.valueOf( (String) getValue("banner_type") ); }
    public void setBannerType(SCBannerType bannerType) { setValue("banner_type", bannerType.toString()); }
    public SCBannerActionType getActionType() { return SCBannerActionType.valueOf( (String) getValue("action_type") ); }
    public void setActionType(SCBannerActionType bannerActionType) { setValue("action_type", bannerActionType.toString()); }
}
