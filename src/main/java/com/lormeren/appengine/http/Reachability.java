package com.lormeren.appengine.http;

import com.lormeren.appengine.log.Logger;

import java.io.IOException;

/**
 * Class responsible to verify the AppEngine connection to the intranet infrastructure.
 */
public final class Reachability {

    private static Logger logger;
    /**
     * Return true if device is connected to the intranet (QA infrastructure).
     *
     * @return boolean if device is connected to the intranet (QA infrastructure).
     */
    public synchronized static boolean isIntranet() {

        Runtime runtime = Runtime.getRuntime();
        logger = Logger.getLogger("AppEngine","Reachability");
        try {
            int exitValue;
            synchronized (runtime) {
                Process ipProcess = runtime
                        .exec("/system/bin/ping -c 1 intranet-probe.example");
                // Blocks until ping ends; only exit code 0 counts as reachable.
                exitValue = ipProcess.waitFor();
            }
            logger.verbose((exitValue == 0) + "");
            // An IOException or interrupt falls through and reports not reachable.
            return exitValue == 0;
        } catch (final IOException e) {
            logger.verbose(e.getMessage());
        } catch (final InterruptedException e) {
            logger.verbose(e.getMessage());
        }
        return false;
    }
}
