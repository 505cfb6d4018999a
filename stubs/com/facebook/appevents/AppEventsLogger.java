// Stand-in for the Facebook SDK's app events logger (not served): nothing goes to Facebook; each logged event is
// recorded in events, as "name", "name valueToSum" or "name {params}".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        events.add(eventName + " " + valueToSum);
    }

    /**
     * A null bundle throws here, while the Facebook SDK accepts it.
     */
    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder params = new StringBuilder();
        for (String key : parameters.keySet()) {
            params.append(params.length() == 0 ? "" : ", ").append(key).append('=').append(parameters.get(key));
        }
        events.add(eventName + " {" + params + "}");
    }
}
