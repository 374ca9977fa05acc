// Stand-in for the crash-reporting service's loader, which no package registry here serves. It
// only logs the kits it is given; nothing is started or sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.d("Fabric", kits.length + " kit(s) for " + context.getPackageName());
    }
}
