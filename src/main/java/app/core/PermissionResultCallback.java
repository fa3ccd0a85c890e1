package app.core;

import com.dothantech.view.BaseActivity;

/**
 * Listener that PermissionUtils passes to requestPermissionsWithListener with the rationale flag,
 * the activity and the permission names.
 */
public final class PermissionResultCallback implements BaseActivity.OnPermissionResultListener {
    public PermissionResultCallback( boolean z, BaseActivity activity, String[] strArr, PermissionUtils permissionUtils) {
    }
}
