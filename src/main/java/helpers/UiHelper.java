/*
 * Static UI helpers. The loading dialog lives in one static field, so at most one is shown at a
 * time through showLoading, and dismissLoading can close it without a reference.
 */
package helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Alerts, toasts, field errors and the one loading dialog.
 */
public final class UiHelper {
    public static ProgressDialog loading;

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The message as a toast, and as the error of a text field; type is not used. */
    public static void showFieldError(Context context, int type, String message, View view) {
        // Only TextView and its subclasses, such as EditText, get the inline error and focus; any
        // other view, or null, gets only the toast.
        if (view instanceof TextView) {
            ((TextView) view).setError(message);
            view.requestFocus();
        }
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLoading(Context context, String message) {
        // Any earlier dialog is closed first, so repeated calls never leave a dialog on screen
        // that the field no longer points to.
        dismissLoading();
        loading = ProgressDialog.show(context, null, message);
    }

    public static void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // The field is cleared even when the dialog is not showing, so it never keeps a closed
        // dialog or its Context.
        loading = null;
    }
}
