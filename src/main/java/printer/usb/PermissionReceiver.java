/*
 * Handles the answer to the permission request sent by UsbDeviceMonitor.requestAccess, and reports
 * the device as attached only once access is confirmed.
 */
package printer.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class PermissionReceiver extends BroadcastReceiver {
    public UsbDeviceMonitor monitor;

    public PermissionReceiver(UsbDeviceMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        boolean permitted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        // All three checks must pass: the granted extra counts as false when absent, the manager
        // must confirm the permission, and the device must still be supported.
        if (permitted && monitor.usbManager.hasPermission(device) && monitor.isSupportedDevice(device)) {
            monitor.onDeviceAttached(device);
        }
    }
}
