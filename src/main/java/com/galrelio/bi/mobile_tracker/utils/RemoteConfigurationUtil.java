/*
 * Holds the tracker's runtime settings in one eagerly created shared instance: heartbeat interval,
 * minimum send interval, session timeout and operation mode. A remote update copies values from
 * another instance, and the effective mode follows the remote one only while remote configuration
 * is enabled through updateOpMode; otherwise it is DONT_TRACK.
 */
package com.galrelio.bi.mobile_tracker.utils;

public class RemoteConfigurationUtil {

    private static RemoteConfigurationUtil instance = new RemoteConfigurationUtil();

    public enum TrackerOpMode {
        TRACK_AND_SEND,
        TRACK_DONT_SEND,
        DONT_TRACK,
        DEBUG
    }

    /**
     * Heartbeat is read as seconds by HeartbeatUtil; these defaults apply until a remote update
     * replaces them.
     */
    private int heartbeat = 120;
    private int minIntervalToSend = 10;
    private int sessionTimeout = 1800;
    /**
     * Effective mode; starts as DONT_TRACK, so nothing is tracked before updateOpMode(true).
     */
    private TrackerOpMode operationMode = TrackerOpMode.DONT_TRACK;
    /**
     * Last mode received remotely, kept apart from the effective mode so that switching remote use
     * back on restores it.
     */
    private TrackerOpMode remoteConfigurationMode = TrackerOpMode.TRACK_DONT_SEND;
    private boolean getConfigurationFromRemote = false;

    public static RemoteConfigurationUtil getInstance(){
        return instance;
    }

    public synchronized void updateRemoteConfiguration(RemoteConfigurationUtil newConfig){
        heartbeat = newConfig.heartbeat;
        minIntervalToSend = newConfig.minIntervalToSend;
        sessionTimeout = newConfig.sessionTimeout;
        // Takes the other instance's effective operationMode field as the new remote mode, then
        // re-derives the effective mode using the current flag.
        remoteConfigurationMode = newConfig.operationMode;
        updateOpMode(this.getConfigurationFromRemote);
    }

    public void updateOpMode(boolean getConfigurationFromRemote){
        this.getConfigurationFromRemote = getConfigurationFromRemote;

        // With the defaults, updateOpMode(true) yields TRACK_DONT_SEND and updateOpMode(false)
        // yields DONT_TRACK.
        if(this.getConfigurationFromRemote)
            operationMode = remoteConfigurationMode;
        else
            operationMode = TrackerOpMode.DONT_TRACK;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public int getMinIntervalToSend() {
        return minIntervalToSend;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public TrackerOpMode getOperationMode() {
        return operationMode;
    }

    @Override
    public String toString() {
        return "RemoteConfigurationUtil{" +
                "heartbeat=" + heartbeat +
                ", minIntervalToSend=" + minIntervalToSend +
                ", sessionTimeout=" + sessionTimeout +
                ", operationMode=" + operationMode +
                '}';
    }
}
