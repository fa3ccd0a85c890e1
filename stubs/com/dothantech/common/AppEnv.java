// Stand-in for the printer maker's com.dothantech.common.AppEnv (not on Maven Central): the application
// context that the app hands in at start, and the facts about the app and the device derived from it.
package com.dothantech.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class AppEnv {
    private static Context context;

    public static void setContext(Context context) {
        AppEnv.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebugging() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getTargetSdkVersion() {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** The charset of the text that devices send. */
    public static String getCharsetName() {
        return "UTF-8";
    }

    public static boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
