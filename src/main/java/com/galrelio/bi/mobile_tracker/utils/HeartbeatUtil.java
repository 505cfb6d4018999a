/*
 * Repeats a callback at the interval from the shared remote configuration, using a single-thread
 * scheduled executor for timing and a Handler to run the callback on the thread that created this
 * object. Each tick first checks the operation mode and shuts the timer down once tracking is off.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.os.Handler;
import android.os.Message;

import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatUtil {
    private ScheduledThreadPoolExecutor heartbeatTimer;
    /**
     * Created without an explicit Looper, so it binds to the constructing thread's looper; that
     * thread must have one or construction throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            heartbeatCallback.heartbeatCall();
        }
    };

    private CallbackInterface heartbeatCallback;

    Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick, so a configuration change to DONT_TRACK stops heartbeats
            // without any explicit stop call.
            if(RemoteConfigurationUtil.getInstance().getOperationMode() == RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK)
                stopHeartbeat();
            else{
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        }
    };

    public HeartbeatUtil(CallbackInterface callback) {
        heartbeatCallback = callback;
    }

    public void startHeartbeat(){
        if(heartbeatTimer == null){
            heartbeatTimer = new ScheduledThreadPoolExecutor(1);
            // Read once per start and used as seconds; the first call comes after one full
            // interval, so the default 120 fires at 120 s, 240 s and so on. A value of zero or
            // less makes scheduleAtFixedRate throw.
            int heartbeatInterval = RemoteConfigurationUtil.getInstance().getHeartbeat();
            heartbeatTimer.scheduleAtFixedRate(heartbeat, heartbeatInterval, heartbeatInterval, TimeUnit.SECONDS);
        }
    }

    public void stopHeartbeat(){
        if (heartbeatTimer != null){
            heartbeatTimer.shutdownNow();
            // Clearing the reference lets a later startHeartbeat create a fresh executor, since a
            // shut-down executor cannot be reused.
            heartbeatTimer = null;
        }
    }
}
