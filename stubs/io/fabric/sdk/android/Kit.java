/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK), not the real library: a kit handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
