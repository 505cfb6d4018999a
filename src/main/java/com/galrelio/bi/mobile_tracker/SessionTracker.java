package com.galrelio.bi.mobile_tracker;

import com.galrelio.bi.mobile_tracker.utils.DateUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.SessionStorage;

import java.util.UUID;

/**
 *  Class of session
 */

public class SessionTracker {

    /**
     * An empty sessionId means there is no session. All the times kept here are in whole seconds
     * since the epoch.
     */
    private String sessionId;
    private SessionDate sessionStartTime;
    private long foregroundTime;
    private long backgroundTime;
    private long sampleDuration;
    private long lastUpdateTime;
    private long sampleUpdateTime;


    public SessionTracker(){
        sessionId = "";
        sessionStartTime = new SessionDate();

        // Resumes a stored session. Otherwise sessionId stays empty and the next createSession
        // starts a new one.
        if(!SessionStorage.getSessionId().equals("")){
            getSavedSession();
        }

    }

    /**
     * Create a new session, or resume the current one if it has not timed out.
     *
     * @return true if a new session was created
     */
    public boolean createSession(){
        long currTime;
        long currBackgroundTime;
        boolean createSession;

        if(sessionId.equals("")){
            // If the application hasn't a current session, create new session
            createNewSession();
            createSession = true;

        }else{
            // If the application has a current session, we need check session timeout
            currTime = (System.currentTimeMillis() / 1000L);
            currBackgroundTime = (currTime - lastUpdateTime);

            // A negative gap means the clock went backwards, and it is handled like a timeout.
            // Example: last update 1000, now 1300, timeout 600 resumes the session and adds 300 to
            // the background time.
            if(currBackgroundTime < 0 ||
                    currBackgroundTime > RemoteConfigurationUtil.getInstance().getSessionTimeout()){
                // Create new session if current background is greater than session timeout
                createNewSession();
                createSession = true;

            }else{
                // Update current background time, sample duration and save session
                updateBackgroundTime(currTime, currBackgroundTime);
                saveSession();
                createSession = false;
            }
        }

        return createSession;
    }

    /**
     * Apply creation of new session. Zeroize all session information
     * and save session.
     */
    private void createNewSession(){
        // Zeroized session information
        SessionStorage.clearSession();
        // Storage is cleared first, so no value from the old session survives the save below.
        sessionId = UUID.randomUUID().toString();
        lastUpdateTime = (System.currentTimeMillis() / 1000L);
        sampleUpdateTime = lastUpdateTime;
        foregroundTime = 0;
        backgroundTime = 0;
        sampleDuration = 0;
        // The start time is passed in milliseconds because SessionDate divides by 1000.
        sessionStartTime.updateSessionTime(DateUtil.getCurrentDay(DateUtil.getGalrelioTimezone()),
                DateUtil.getCurrentDateAndTime(DateUtil.getGalrelioTimezone()),
                System.currentTimeMillis());

        // Save session
        saveSession();
    }

    /**
     * Retrieve information of saved session
     */
    private void getSavedSession(){
        sessionId = SessionStorage.getSessionId();
        sessionStartTime.updateSessionTime(SessionStorage.getStartDay(),
                                            SessionStorage.getStartDate(),
                                            SessionStorage.getStartTimestamp() * 1000L);
        foregroundTime = SessionStorage.getForegroundTime();
        backgroundTime = SessionStorage.getBackgroudTime();
        lastUpdateTime = SessionStorage.getLastUpdateTime();
        sampleUpdateTime = SessionStorage.getSampleUpdateTime();
        // The sample duration is not stored, so it always starts from zero after loading.
        sampleDuration = 0;
    }

    /**
     * Save current session that is active
     */
    private void saveSession(){
        SessionStorage.saveSession(sessionId,
                sessionStartTime.getDate(),
                sessionStartTime.getDay(),
                sessionStartTime.getTimestamp(),
                foregroundTime,
                backgroundTime,
                sampleUpdateTime,
                lastUpdateTime);
    }

    /**
     * Update the information of background time and sample
     *
     * @param currTime Current time
     * @param currBackgroundTime Current time in background
     */
    private void updateBackgroundTime(long currTime, long currBackgroundTime){
        backgroundTime += currBackgroundTime;
        lastUpdateTime = currTime;
        // Reset and then re-add, so the sample duration holds only the time since the last sample
        // update. Example: sampleUpdateTime 1000, currTime 1300 gives 300.
        clearSampleDuration();
        updateSampleDuration(currTime);
    }

    /**
     * Update current duration of the session
     *
     * @param currTime Current time
     */
    public void updateForegroundTime(long currTime){
        // currTime must be in seconds. Because this method and updateBackgroundTime both advance
        // lastUpdateTime, each interval is counted only once, as foreground or as background.
        foregroundTime += (currTime - lastUpdateTime);
        lastUpdateTime = currTime;
        saveSession();
    }

    /**
     * Update current duration of the sample
     *
     * @param currTime Current time
     */
    public void updateSampleDuration(long currTime){
        // Adds to the running sample total. Only clearSampleDuration or a reload resets it.
        sampleDuration += (currTime - sampleUpdateTime);
        sampleUpdateTime = currTime;
        saveSession();
    }

    /**
     * Clear current duration of the sample.
     */
    public void clearSampleDuration(){
        sampleDuration = 0;
    }

    /**
     * Check whether the current day differs from the day the session started
     */
    public boolean hasContextChanged(){
        SessionDate auxSession;
        auxSession = new SessionDate();
        auxSession.updateSessionTime(DateUtil.getCurrentDay(DateUtil.getGalrelioTimezone()),
                             DateUtil.getCurrentDateAndTime(DateUtil.getGalrelioTimezone()),
                             System.currentTimeMillis());
        // Only the day values are compared; the date string and timestamp are ignored.
        return (auxSession.getDay() != sessionStartTime.getDay());
    }


    /**
     * Holds the day, date and timestamp (in seconds) of the session start
     */
    public class SessionDate{

        private int day;
        private String date;
        private long timestamp;

        public SessionDate(){
            day = 0;
            date = "";
            timestamp = 0;
        }

        public void updateSessionTime(int day, String date, long timestamp){
            this.day = day;
            this.date = date;
            // Milliseconds become seconds, and the remainder is dropped. Example: 1500 gives 1.
            this.timestamp = (timestamp / 1000);
        }

        public int getDay() {
            return day;
        }

        public String getDate() {
            return date;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }


    /**
     * -------------------------- GETTERS -----------------------------------
     */
    public String getSessionId() {
        return sessionId;
    }

    public long getForegroundTime() {
        return foregroundTime;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }

    public long getSampleDuration() {
        return sampleDuration;
    }

    public String getSessionStartTime() {
        return sessionStartTime.getDate();
    }

    public long getSessionStartTimestamp() {
        return sessionStartTime.getTimestamp();
    }

    public String printPackageSession(){
        return "SessionTracker{" +
                "sessionId=" + sessionId +
                ", startTime=" + getSessionStartTime() +
                ", startTimestamp=" + getSessionStartTimestamp() +
                ", foregroundTime=" + foregroundTime +
                ", backgroundTime=" + backgroundTime +
                ", sampleDuration=" + sampleDuration + "}";
    }

}
