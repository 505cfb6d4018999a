package com.lormeren.logger.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lormeren.logger.BuildConfig;

import java.lang.reflect.Field;

public class LoggerInformationHelper {

    /**
     * Shared instance; the class keeps no state, so every caller sees the same results.
     */
    public static final LoggerInformationHelper instance = new LoggerInformationHelper();

    // The package lookup result is not used; the name always comes from the library's BuildConfig.
    public String getLibName(Context context) {
        try {
            // A failed lookup is printed or swallowed and never stops the BuildConfig read below.
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // ignored, falls back to BuildConfig below
        }
        // The cast fails with ClassCastException if the field exists but is not a String; a
        // missing field returns null.
        return (String) LoggerInformationHelper.getBuildConfigValue("APPLICATION_ID");
    }

    // The package lookup result is not used; the version always comes from the library's BuildConfig.
    public String getLibVersion(Context context) {
        try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // ignored, falls back to BuildConfig below
        }
        return (String) LoggerInformationHelper.getBuildConfigValue("VERSION_NAME");
    }


    /**
     * Reads a static field of the library's BuildConfig by name, so a missing field or a
     * non-static one yields null instead of throwing.
     */
    private static Object getBuildConfigValue(String fieldName) {
        Object value = null;
        try {
            Class<?> clazz = BuildConfig.class;
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
