package printer.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

public final class AttachReceiver extends BroadcastReceiver {
    public UsbDeviceMonitor monitor;

    public AttachReceiver(UsbDeviceMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
            if (monitor.isSupportedDevice(device)) {
                monitor.requestAccess(device);
            }
        } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
            UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
            if (monitor.isSupportedDevice(device)) {
                monitor.onDeviceDetached(device);
            }
        }
    }
}
