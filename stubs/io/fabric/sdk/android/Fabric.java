// Stand-in for Fabric, which starts crash-reporting kits; the service can't be had here, so
// starting a kit only logs it under the tag "Fabric".
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Returns void here; Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getClass().getName());
        }
    }
}
