// Stand-in for the printer maker's com.dothantech.common.AppState (not on Maven Central): whether the
// app's process is in the foreground.
package com.dothantech.common;

import android.app.ActivityManager;

public final class AppState {
    public enum Visibility { Visible, Invisible }

    public static Visibility getVisibility() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ? Visibility.Visible : Visibility.Invisible;
    }
}
