// Stand-in for the printer maker's com.dothantech.view.BaseActivity (not on Maven Central): an Activity
// that asks for permissions and routes the answer to a listener.
package com.dothantech.view;

import android.app.Activity;

public class BaseActivity extends Activity {
    public interface OnPermissionResultListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    private OnPermissionResultListener permissionListener;

    public void requestPermissionsWithListener(String[] permissions, OnPermissionResultListener listener) {
        permissionListener = listener;
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionResultListener listener = permissionListener;
        permissionListener = null;
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions, grantResults);
        }
    }
}
