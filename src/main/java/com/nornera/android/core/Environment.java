package com.nornera.android.core;

import com.nornera.android.core.annotations.VisibleForTesting;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  This class is responsible for delivering information about the environment where the app is running.
 *  For instance, we can retrieve if we are in a production environment and whether developer debug is enabled.
 *  This is an instance class but we have methods that enable us to use the static version (singleton), if desired.
 */
public class Environment {

    /** If true application will be on debug mode */
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_CRITICAL_ERROR = true;

    public static final int VERSION_CODE = 30007;
    public static final String VERSION_NAME = "3.0.7";

    static {
        // The constant switch always takes the default branch, so debug for SaltedDelayedTask
        // stays off.
        switch (2) {
            case 0:
                SaltedDelayedTask.setDebugEnabled(true);
                break;
            default:
                break;
        }
    }

    public static final boolean JSON_REFLECTION_DEBUG = false;

    /** Keeps the singleton instance of this class */
    private static Environment instance = new Environment();
    private Environment(){}
    /**
     * Defaults to enabled until setDeveloperDebugEnabled is called.
     */
    private static boolean developerDebugEnabled = true;


    /**
     * Gets if we are in a production environment
     * @return If we are in a production environment
     */
    public static boolean isProductionEnvironment(){
        // Delegates to the instance so tests can swap it in with setInstance.
        return instance.isProductionEnvironmentInstance();
    }

    /**
     * Gets if we are in a production environment
     * @return If we are in a production environment
     */
    public boolean isProductionEnvironmentInstance(){
        // Always reports production; only a replaced instance can change this.
        return true;
    }

    public static void setDeveloperDebugEnabled(boolean developerDebugEnabled) {
        Environment.developerDebugEnabled = developerDebugEnabled;
    }

    /**
     * Returns if communication logs will be enabled
     * @return true if logs are enabled
     */
    public static boolean isCommunicationDebug() {
        return false;
    }

    /**
     * Returns if developer debug is enabled
     * @return true if developer debug is enabled
     */
    public static boolean debugDeveloper() {
        return developerDebugEnabled;
    }

    /**
     * FOR TESTING PURPOSES ONLY
     * Replaces the internal Environment instance
     * @param environment the instance to use
     */
    @VisibleForTesting
    public static void setInstance(Environment environment) {
        instance = environment;
    }

    /**
     * FOR TESTING PURPOSES ONLY
     */
    @VisibleForTesting
    public static void reset() {
        instance = new Environment();
    }

    /**
     * Tracks separately whether a module may run (valid) and whether it is running (active);
     * active is atomic, valid is a plain field.
     */
    public static class CoreModule implements Module {

        private boolean valid = true;
        private AtomicBoolean active = new AtomicBoolean(false);

        public CoreModule(){}

        @Override
        public boolean isValid() {
            // A module is only usable while the SDK module is also valid and the SDK version
            // passes validation.
            return valid && CoreModulesManager.SDK.valid && Validator.isValidSDKVersion();
        }

        @Override
        public boolean isValidAndInvalidate() {
            // Consumes validity once: the first caller gets true and later callers get false. The
            // version check from isValid is not applied here.
            if(valid && CoreModulesManager.SDK.valid){
                valid = false;
                return true;
            }
            return false;
        }

        @Override
        public void setInactive() {
            this.active.set(false);
        }

        @Override
        public void setActive(){
            this.active.set(true);
        }

        @Override
        public boolean isActive() {
            return this.active.get();
        }

        @Override
        public void setInvalid() {
            this.valid = false;
        }

        @Override
        public void setValid() {
            this.valid = true;
        }

        @Override
        public boolean requiresInitialization() {
            // Compares by identity, since equals is not overridden; only the PERMISSIONS instance
            // skips initialization.
            return !this.equals(CoreModulesManager.PERMISSIONS);
        }
    }

    /**
     * Each module is an anonymous subclass so it can override toString; code relies on identity,
     * so do not create new instances.
     */
    public static final class CoreModulesManager {
        public static final CoreModule SDK = new CoreModule() {
            @Override
            public String toString() {
                return "Sdk";
            }
        };
        public static final CoreModule ERROR_UPLOAD =  new CoreModule() {
            @Override
            public String toString() {
                return "Error Upload";
            }
        };
        public static final CoreModule PERMISSIONS =  new CoreModule() {
            @Override
            public String toString() {
                return "Permissions";
            }
        };
        public static final CoreModule STORAGE =  new CoreModule() {
            @Override
            public String toString() {
                return "Storage";
            }
        };
        public static final List<CoreModule> MODULES =new ArrayList<CoreModule>(Arrays.asList(SDK, ERROR_UPLOAD, PERMISSIONS, STORAGE));

        /**
         * Restores every module to valid and inactive; modules missing from MODULES would not be
         * reset.
         */
        public static void reset() {
            for (CoreModule coreModule : MODULES) {
                coreModule.setValid();
                coreModule.setInactive();
            }
        }
    }
}
