// Stand-in for Amazon Publisher Services (APS, not served as a jar). Only the members smartads calls.
// A bid request answers at once on the main looper with a bid for its first slot.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sizes.length == 0) {
                    callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "no size"));
                } else {
                    callback.onSuccess(new DTBAdResponse("bid-" + sizes[0].getSlotUUID()));
                }
            }
        });
    }
}
