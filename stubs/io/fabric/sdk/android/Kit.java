// Stand-in for Fabric's Kit base class (not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
