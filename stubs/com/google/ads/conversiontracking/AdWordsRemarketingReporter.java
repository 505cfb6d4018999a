// Stand-in for Google's AdWords conversion tracking SDK (not served): nothing is reported to Google; each report is
// recorded in reports as "conversionId {key=value, ...}" with the parameters in key order.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {

    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, Map customParameters) {
        reports.add(conversionId + " " + new TreeMap<Object, Object>(customParameters));
    }
}
