/*
 * Accumulates one analytics package in a protobuf builder and writes it to disk after every
 * change: a header, the device, location, application, acquisition and date context, the session
 * figures and a growing event list. The constructor stamps the header and advances a persistent
 * counter whose value later names this package's files. updateContext and updateSession, which
 * addEvent also reaches, fill the context, and each ends in saveProto. saveProto writes through
 * PackageStorage, which alternates between two files per package, so a failed write leaves the
 * previous complete copy in place. Nothing is sent from here; the saved files are what the upload
 * task reads.
 */
package com.galrelio.bi.mobile_tracker.packageInfo;

import com.galrelio.bi.mobile_tracker.SessionTracker;
import com.galrelio.bi.mobile_tracker.events.TrackerEvents;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Acquisition;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Application;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Context;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Date;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Device;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Event;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Header;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Location;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Package;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Payload;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Property;
import com.galrelio.bi.mobile_tracker.proto.PackageProto.Session;
import com.galrelio.bi.mobile_tracker.utils.ApplicationInfo;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * <h1>Package Builder</h1>
 * Builds the package containing package context and queued events
 */
public class PackageBuilder {

    // package definitions
    public static String PRODUCER = "mobileapp";
    /**
     * SCHEMA never goes into the proto; PackageRequest puts its bytes, with PRODUCER's, in front
     * of each uploaded file, so changing either changes the frame the server parses.
     */
    public static String SCHEMA = "mobileapp.20150831";

    // package proto to be built
    private Package.Builder packageProto;

    /**
     * Each instance starts one package: the header is stamped once here and the persistent counter
     * goes up by one, and saveProto later reads the counter back to name the files. Example: a
     * stored count of 4 becomes 5, so the first save creates mobile_tracker_file_5_1, unless
     * another builder advances the counter before that save.
     */
    public PackageBuilder() {
        TrackerLogs.debugLog("Create new package");

        packageProto = Package.newBuilder();
        Header.Builder header = packageProto.getHeaderBuilder();

        // set timestamp
        long tsLong = System.currentTimeMillis() / 1000;
        // The header timestamp is whole seconds since the epoch as a decimal string; integer
        // division drops the milliseconds, e.g. 12345678 ms becomes "12345".
        String timestamp = tsLong + "";

        // update header
        header.setProducer(PRODUCER);
        header.setTimestamp(timestamp);

        int fileNumber = PersistentConfigUtil.getCount();
        TrackerLogs.debugLog("saved file no.: " + fileNumber);
        PersistentConfigUtil.updateCount(fileNumber + 1);
        TrackerLogs.debugLog("new file no.: " + PersistentConfigUtil.getCount());
    }

    /**
     * <h1>getSavedProto</h1>
     * Checks for saved Proto
     *
     * @param savedProto Saved Proto
     */
    public void getSavedProto(Package.Builder savedProto) {
        // Reads back the file saveProto wrote last, since PackageStorage picks whichever of the
        // two files was written most recently, and merges it into the caller's builder. Any
        // failure is only logged, so the builder may be left empty or partly filled.
        try {
            InputStream input = PackageStorage.tryAndGetSavedProto();

            if (input != null) {
                savedProto.mergeFrom(input);
            }
            input.close();
        } catch (Exception e) {
            TrackerLogs.debugLog("protobuf merge from exception: " + e);
        }
    }

    /**
     * <h1>saveProto</h1>
     * Saves current proto to file
     */
    private void saveProto() {

        // savedSuccessful only gates the debug read-back below; callers get no result and are not
        // told about a failed save.
        boolean savedSuccessful = true;

        // isInitialized is false while any required proto field is unset, and build() would throw
        // then; in that case nothing is written and the previous file stays as it was.
        if (!packageProto.isInitialized()) {
            // proto built with missing required fields, do not save
            TrackerLogs.debugLog("Package Proto missing some required fields");

        } else {

            // The counter was advanced in the constructor, so reading it here gives this package's
            // number. PackageStorage uses it only when it creates a new file reference, then
            // switches between the _1 and _2 files on each call.
            try {
                // reclaim the file number for this session
                int fileNumber = PersistentConfigUtil.getCount();

                // get file to write package
                FileOutputStream output = PackageStorage.tryAndSaveProto(fileNumber);

                // write proto to file
                packageProto.build().writeTo(output);

                // clear the stream and close it
                output.flush();
                output.close();

            } catch (Exception e) {
                // On failure, checkSavedContent deletes the file whose write just failed and drops
                // its reference, so the other file, which holds the previous complete save, is
                // left in place.
                savedSuccessful = false;
                TrackerLogs.debugLog("File Output Stream Exception: " + e);

                // check for packages with content
                PackageStorage.checkSavedContent();
            }

            // check saved proto (debug only)
            if (savedSuccessful){
                // The read-back happens only after a successful write and only with debug logging
                // on, because it parses the whole file again just to log it.
                if (TrackerLogs.showDebugLog) {
                    Package.Builder savedProto = Package.newBuilder();
                    getSavedProto(savedProto);
                    TrackerLogs.debugLog("AFTER: mobile_tracker_file: " + savedProto.toString());
                }
            }
        }

    }

    /**
     * <h1>addEvent</h1>
     * Adds an event to the proto
     *
     * @param trackerEvent Event to add
     */
    public void addEvent(TrackerEvents trackerEvent, SessionTracker sessionTracker) {

        // add event
        Event.Builder event = Event.newBuilder();

        // Name, category and timestamp are copied as given. The event is appended to the payload's
        // repeated list, so events keep the order of the addEvent calls and duplicates are kept.
        event.setName(trackerEvent.getName());
        event.setCategory(trackerEvent.getCategory());
        event.setTimestamp(trackerEvent.getTimestamp());

        // check if properties exist
        if (trackerEvent.getProperties() != null) {

            // add properties
            Iterator it = trackerEvent.getProperties().entrySet().iterator();

            while (it.hasNext()) {
                Property.Builder property = Property.newBuilder();

                // Keys and values are stored through toString(); entries with a null key or value
                // are skipped.
                Map.Entry pairs = (Map.Entry) it.next();
                if (pairs.getKey() == null || pairs.getValue() == null) continue;
                property.setKey(pairs.getKey().toString());
                property.setValue(pairs.getValue().toString());

                event.addProperty(property);
            }
        }

        // update payload with event
        Payload.Builder payload = packageProto.getPayloadBuilder();
        // Adding an event also refreshes the session block and saves, so every event costs a full
        // rewrite of the package file.
        payload.addEvent(event);

        // update package session
        updateSession(sessionTracker);
    }

    /**
     * <h1>updateContext</h1>
     * Updates the context information of the proto
     *
     * @param packageContext Current context to be updated
     * @param sessionTracker Current session to be updated
     */
    public void updateContext(PackageContext packageContext, SessionTracker sessionTracker) {
        // This overload saves twice: once after the context fields and again after the session
        // fields.
        updateContext(packageContext);
        updateSession(sessionTracker);
    }

    /**
     * Each setter below replaces the value from any earlier context. The application fields are
     * the only ones left as they were when the new value is empty. The method then saves.
     */
    public void updateContext(PackageContext packageContext) {
        Payload.Builder payload = packageProto.getPayloadBuilder();
        Context.Builder context = payload.getContextBuilder();

        updateDevice(context, packageContext);
        updateLocation(context, packageContext);
        updateApplication(context);
        updateAcquisition(context, packageContext);
        updateDate(context, packageContext);

        // save proto
        saveProto();
    }

    private void updateDevice(Context.Builder context, PackageContext packageContext) {
        Device.Builder device = context.getDeviceBuilder();

        device.setAdvertisingId(packageContext.getAdvertisingId());
        device.setModel(packageContext.getModel());
        device.setType(packageContext.getType());
        device.setScreenSize(packageContext.getScreenSize());
        device.setOs(packageContext.getOs());
        device.setOsVersion(packageContext.getOsVersion());
        device.setConnectivity(packageContext.getConnectivity());
    }

    private void updateLocation(Context.Builder context, PackageContext packageContext) {
        Location.Builder location = context.getLocationBuilder();

        location.setCountryCode(packageContext.getCountryCode());
        location.setLocale(packageContext.getLocale());
    }

    private void updateApplication(Context.Builder context) {
        Application.Builder application = context.getApplicationBuilder();

        // Application values are copied only when they are non-empty, so an empty name, game or
        // version leaves that field unset or at the value an earlier update gave it.
        if (!ApplicationInfo.getName().equals(""))
            application.setName(ApplicationInfo.getName());
        if (!ApplicationInfo.getGame().equals(""))
            application.setGame(ApplicationInfo.getGame());
        if (!ApplicationInfo.getVersion().equals(""))
            application.setVersion(ApplicationInfo.getVersion());
    }

    private void updateAcquisition(Context.Builder context, PackageContext packageContext) {
        Acquisition.Builder acquisition = context.getAcquisitionBuilder();

        // The acquisition values start as "unknown" in PackageContext and hold whatever
        // InstallInfoUtil returned when that context was built.
        acquisition.setInstallTime(packageContext.getInstallTime());
        acquisition.setInstallTimestamp(packageContext.getInstallTimestamp());
        acquisition.setReferrerString(packageContext.getReferrerString());
        acquisition.setSource(packageContext.getSource());
        acquisition.setCampaignId(packageContext.getCampaignId());
    }

    private void updateDate(Context.Builder context, PackageContext packageContext) {
        Date.Builder date = context.getDateBuilder();

        date.setDeviceTimezone(packageContext.getDeviceTimezone());
        // Both values were taken when the PackageContext was constructed, not at this call:
        // lastUpdate is the formatted local date-time and lastUpdateTimestamp the epoch-seconds
        // text.
        date.setLastUpdate(packageContext.getLastUpdateTime());
        date.setLastUpdateTimestamp(packageContext.getLastUpdateTimestamp());
    }

    /**
     * <h1>updateSession</h1>
     * Updates session information of the proto
     *
     * @param sessionTracker Current session to be updated
     */
    public void updateSession(SessionTracker sessionTracker) {
        // Session values are recomputed from the tracker on every call and overwrite the previous
        // ones, so the saved package carries the totals as of the last call.
        Payload.Builder payload = packageProto.getPayloadBuilder();
        Context.Builder context = payload.getContextBuilder();
        Session.Builder session = context.getSessionBuilder();

        // update session info
        String sessionStartTimestamp = sessionTracker.getSessionStartTimestamp() + "";
        // Session duration is foreground plus background time cast to int, and screen duration is
        // foreground time alone. Example: 30 foreground and 12 background give a session duration
        // of 42 and a screen duration of 30, in whatever unit SessionTracker reports.
        int sessionDuration = (int) (sessionTracker.getForegroundTime() + sessionTracker.getBackgroundTime());

        // The start timestamp is stored as the decimal text of the tracker's value, alongside the
        // separately supplied start time.
        session.setSessionId(sessionTracker.getSessionId());
        session.setStartTime(sessionTracker.getSessionStartTime());
        session.setStartTimestamp(sessionStartTimestamp);
        session.setSessionDuration(sessionDuration);
        session.setScreenDuration((int) sessionTracker.getForegroundTime());
        session.setSampleDuration((int) sessionTracker.getSampleDuration());

        // save proto
        saveProto();
    }

}
