/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK), not the real library: starts no kit, sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
