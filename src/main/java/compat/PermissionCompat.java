/*
 * Checks a permission in two layers: first the grant for this process and user, then the app op
 * tied to that permission. A permission with no app op counts as granted once the first check
 * passes.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionCompat {
    /**
     * For apps that target below API 23, where a granted permission can still be switched off by
     * its app op: PERMISSION_GRANTED only when both allow it.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // noteProxyOpNoThrow records the use and returns a mode instead of throwing; any mode
        // other than MODE_ALLOWED, MODE_DEFAULT included, becomes denied.
        return appOps.noteProxyOpNoThrow(op, context.getPackageName()) == AppOpsManager.MODE_ALLOWED
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
}
