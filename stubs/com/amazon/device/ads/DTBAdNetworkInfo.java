// Stand-in for Amazon Publisher Services (APS, not served as a jar). Only the members smartads calls.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    /**
     * The network is not kept, unlike the real class.
     */
    public DTBAdNetworkInfo(DTBAdNetwork network) {
    }
}
