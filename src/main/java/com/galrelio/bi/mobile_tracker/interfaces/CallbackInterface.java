package com.galrelio.bi.mobile_tracker.interfaces;

import com.galrelio.bi.mobile_tracker.events.MarketingEvent;

/**
 * Callbacks into the tracker from its remote configuration request, package queue request, heartbeat and
 * marketing broadcast receiver.
 */
public interface CallbackInterface
{
    void remoteConfigLoaded();

    /**
     * Reports whether the package queue request finished successfully.
     */
    void processQueueResult(boolean finishedSuccessfully);

    void heartbeatCall();

    void marketingBroadcastResult(MarketingEvent event);
}
