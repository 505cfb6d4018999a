/*
 * Classifies the running app as debug or release from the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo flags.
 */
package com.lormeren.logger.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationHelper {

    private static boolean isDebuggable(Context ctx) {
        return (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static BuildMode releaseMode(Context ctx) {
        // The unknown default is always replaced, since the flag test has only two outcomes.
        BuildMode retorno = BuildMode.BUILD_MODE_UNKOWN;
        if( isDebuggable(ctx) )
            retorno =  BuildMode.BUILD_MODE_DEBUG;
        else
            retorno =  BuildMode.BUILD_MODE_RELEASE;
        return retorno;
    }


}
