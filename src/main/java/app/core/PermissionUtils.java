/*
 * Requests Android runtime permissions for a BaseActivity and reports denials as toasts.
 * requestPermissions turns message resource ids into display names, then hands over to
 * requestPermissionsWithNames. Below API 23 that method only checks grants: it shows a toast for
 * the first missing permission and never calls the callback. From API 23 it finds the first
 * missing permission; if there is none it returns without calling the callback, and otherwise it
 * requests the whole array through a PermissionResultCallback. Any Throwable is printed and
 * swallowed.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.dothantech.view.BaseActivity;

import compat.PermissionCompat;
import strings.StringResources;

@SuppressLint("NewApi")
public abstract class PermissionUtils {

    /** The answer to a request; permissions and grantResults line up index by index. */
    public abstract void onPermissionResult(String[] permissions, int[] grantResults);

    public static void requestPermissions(BaseActivity context, String permissions[], int [] messages,
                                          PermissionUtils resultCallback) {

        if (messages != null && messages.length > 0) {

            String[] strings = new String[messages.length];
            // Each message id is resolved into the slot with the same index, so names line up with
            // permissions by position.
            int i = messages.length - 1;
            for (; i >= 0; i--)
                strings[i] = StringResources.getString(messages[i]);
            requestPermissionsWithNames(context, permissions, strings, resultCallback);
        }else {
            requestPermissionsWithNames(context, permissions, null, resultCallback);
        }
    }

    // sdk23 権限のリクエスト api23未満以上で自動的に配信
    @SuppressLint("NewApi") 
    public static void requestPermissionsWithNames(BaseActivity context, String permissions[], final String permissionsName[],
                                                   PermissionUtils resultCallback) {
        if (permissions == null || permissions.length <= 0)
            return;
        try {
            int i = 0;
            if (Build.VERSION.SDK_INT < 23) {
                for (i = 0; i < permissions.length; i++) {
                    // A result of 0 is PackageManager.PERMISSION_GRANTED; any other value counts
                    // as denied.
                    if (context.checkCallingOrSelfPermission(permissions[i]) != 0) {
                        if (permissionsName != null && !TextUtils.isEmpty(permissionsName[i])) {
                            ToastUtils.showMessage(StringResources.format(StringResIds.permissionDenied, permissionsName[i]));
                        }
                        // Checking stops at the first denied permission, and the caller's callback
                        // is not invoked on this path.
                        return;
                    }
                }
            } else {
                for (i = 0; i < permissions.length; i++) {
                    int permissionResult;
                    // An app targeting below 23 on a newer device checks through PermissionCompat
                    // instead of the activity.
                    if (com.dothantech.common.AppEnv.getTargetSdkVersion() < 23)
                        permissionResult = PermissionCompat.checkSelfPermission(context, permissions[i]);
                    else
                        permissionResult = context.checkSelfPermission(permissions[i]);
                    if (permissionResult != 0)
                        break;
                }
                // Reaching the end means every permission is already granted, so nothing is
                // requested and the callback is not called.
                if (i >= permissions.length)
                    return;
                boolean need = context.shouldShowRequestPermissionRationale(permissions[i]);
                // The full array is requested, already-granted entries included. The rationale
                // flag reflects only the first missing permission.
                context.requestPermissionsWithListener(permissions, new PermissionResultCallback(need,context, permissionsName, resultCallback));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
