package com.lormeren.appengine.utils;

import android.content.Context;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.privacymanager.jsonmodel.CountryRegulationOld;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Files of AppEngine: the application state, the app attributes (last loaded and shipped default), and JSON
 * files that other parts keep by name. Files live in the app's files directory (or its external files directory),
 * in an optional sub directory; shipped files are read from the raw resources or the assets.
 */
public class FileManager {

    private static final String APPLICATION_STATE_FILENAME = "appengine_application_state.json";
    private static final String APP_ATTRIBUTES_FILENAME = "appengine_app_attributes.json";
    /** Shipped in the assets. */
    private static final String DEFAULT_APP_ATTRIBUTES_FILENAME = "appengine_default_app_attributes.json";
    /** Kept by earlier versions in the old format ({"countryRegulation": {...}}). */
    private static final String DEFAULT_PRIVACY_CONFIGURATION_FILENAME = "privacy_center_configuration_default.json";

    /**
     * Every path comes from AppEngine's application context, so AppEngine must be set up before
     * any file call.
     */
    private static Context context() {
        return AppEngine.instance().getApplicationContext();
    }

    private static File file(String name, String dir, boolean external) {
        File base = external ? context().getExternalFilesDir(null) : context().getFilesDir();
        // A null or empty dir means the base directory itself. dir may span several levels, e.g.
        // "a/b".
        if (dir != null && !dir.isEmpty()) {
            base = new File(base, dir);
        }
        return new File(base, name);
    }

    // region State and attributes

    public static JSONObject readApplicationStateFile() {
        // A missing, unreadable or non-object file gives null, so callers must treat null as no
        // saved state.
        try {
            return new JSONObject(new String(readFile(APPLICATION_STATE_FILENAME, "", false), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static void saveApplicationStateFile(JSONObject state) {
        // Replaces any earlier state in full. A failed write is only logged, never thrown.
        saveJsonFile(APPLICATION_STATE_FILENAME, "", state.toString(), false);
    }

    public static void saveAppAttributesFile(Map<String, String> attributes) {
        saveJsonFile(APP_ATTRIBUTES_FILENAME, "", new JSONObject(attributes).toString(), false);
    }

    /**
     * @return the attributes saved by the last successful load, or null
     */
    public static Map<String, String> readAppAttributesFile() {
        try {
            // Values come back as text; a nested object becomes its JSON string.
            return JSONUtils.fromJsonToMap(new JSONObject(new String(readFile(APP_ATTRIBUTES_FILENAME, "", false), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * @return the attributes shipped with the app, or null
     */
    public static Map<String, String> readDefaultAppAttributesFile() {
        // Read from the assets, not the files directory. A missing asset gives null.
        String json = readFileFromAssets(DEFAULT_APP_ATTRIBUTES_FILENAME);
        if (json == null) {
            return null;
        }
        try {
            return JSONUtils.fromJsonToMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static CountryRegulationOld readDefaultPrivacyConfigurationFile() {
        try {
            // Catches every exception, including Gson's parse errors, so a corrupt file gives
            // null. Gson also returns null for an empty file.
            return new Gson().fromJson(new String(readFile(DEFAULT_PRIVACY_CONFIGURATION_FILENAME, "", false), StandardCharsets.UTF_8),
                    CountryRegulationOld.class);
        } catch (Exception e) {
            return null;
        }
    }

    // endregion

    // region Files by name

    public static void saveJsonFile(String name, String dir, String json, boolean external) {
        File file = file(name, dir, external);
        // The result of mkdirs is ignored; if the directories can't be made, the failure shows up
        // as the write's IOException, which is logged.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file before writing.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.getLogger("AppEngine", FileManager.class.getName()).error(e, "Error saving file %s", name);
        }
    }

    public static boolean fileExists(String name, String dir, boolean external) {
        return file(name, dir, external).exists();
    }

    public static byte[] readFile(String name, String dir, boolean external) throws IOException {
        // A missing file throws FileNotFoundException, which is an IOException.
        try (InputStream in = new FileInputStream(file(name, dir, external))) {
            return readAll(in);
        }
    }

    public static void deleteFile(String name, String dir, boolean external) {
        // A missing file is not an error; the result of delete is ignored.
        file(name, dir, external).delete();
    }

    // endregion

    // region Shipped files

    /**
     * @param name the raw resource name, without extension
     * @return its text, or null when the app has no such raw resource
     */
    public static String readFileFromRawResources(String name) {
        Context context = context();
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        // getIdentifier returns 0 when the app has no raw resource of that name.
        if (id == 0) {
            return null;
        }
        try {
            // A read failure also gives null, the same as a missing resource.
            return readRawTextFile(context, id);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the text of the asset, or null when there is none
     */
    public static String readFileFromAssets(String name) {
        try (InputStream in = context().getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readRawTextFile(Context context, int resourceId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static String getFilenameWithoutExtension(String filename) {
        // Only the last extension is cut: "a.b.json" gives "a.b". A name with no dot comes back
        // unchanged, and ".json" gives "".
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? filename : filename.substring(0, dot);
    }

    // endregion

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks and holds the whole content in memory.
        byte[] buffer = new byte[8192];
        // read may return fewer bytes than asked, so only the first n are copied.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
