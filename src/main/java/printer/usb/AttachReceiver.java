/*
 * Reacts to system USB attach and detach broadcasts and routes supported devices to the shared
 * UsbDeviceMonitor. An attached device goes through requestAccess, which either reports it at once
 * or asks the user for permission. A detached device is reported directly through
 * onDeviceDetached. Unsupported devices are ignored in both cases.
 */
package printer.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class AttachReceiver extends BroadcastReceiver {
    public UsbDeviceMonitor monitor;

    public AttachReceiver(UsbDeviceMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (monitor.isSupportedDevice(device)) {
                monitor.requestAccess(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (monitor.isSupportedDevice(device)) {
                monitor.onDeviceDetached(device);
            }
        }
    }
}
