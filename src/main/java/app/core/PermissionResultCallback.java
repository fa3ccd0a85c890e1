package app.core;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dothantech.view.BaseActivity;

import java.util.ArrayList;

import strings.StringResources;

/**
 * Listener that PermissionUtils passes to requestPermissionsWithListener with the rationale flag,
 * the activity and the permission names. It tells the user which permissions were denied, by
 * their names where given, and hands the answer on to the caller's callback.
 */
public final class PermissionResultCallback implements BaseActivity.OnPermissionResultListener {
    public final String[] permissionsName;
    public final PermissionUtils resultCallback;

    public PermissionResultCallback( boolean z, BaseActivity activity, String[] strArr, PermissionUtils permissionUtils) {
        this.permissionsName = strArr;
        this.resultCallback = permissionUtils;
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                boolean named = permissionsName != null && i < permissionsName.length && !TextUtils.isEmpty(permissionsName[i]);
                denied.add(named ? permissionsName[i] : permissions[i]);
            }
        }
        if (!denied.isEmpty()) {
            ToastUtils.showMessage(StringResources.format(StringResIds.permissionDenied, TextUtils.join(", ", denied)));
        }
        if (resultCallback != null) {
            resultCallback.onPermissionResult(permissions, grantResults);
        }
    }
}
