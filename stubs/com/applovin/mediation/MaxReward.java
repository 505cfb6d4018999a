// Stand-in for the AppLovin MAX SDK (not served as a jar). Only the members smartads calls.
package com.applovin.mediation;

public class MaxReward {
}
