// Stand-in for Fabric's Kit (the SDK is not served here).
package io.fabric.sdk.android;

public abstract class Kit {
}
