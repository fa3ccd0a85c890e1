/*
 * Tracks USB devices for the app. It registers for system attach and detach broadcasts and for its
 * own permission answer, decides which devices are supported, and hands usable ones to subclasses
 * through onDeviceAttached and onDeviceDetached. An attached device reaches onDeviceAttached
 * either directly from requestAccess, when permission is already held, or later through
 * PermissionReceiver once access is granted. The static helpers wrap UsbManager and connection
 * calls so that errors are logged and return null instead of propagating.
 */
package printer.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.dothantech.common.AppState;

import barcode.writer.BaseWriter;
import app.core.StringUtil;
import printer.ResourceIds;

import java.util.HashMap;

public abstract class UsbDeviceMonitor {
    public final UsbManager usbManager;
    /**
     * When true, permission is requested only while the app is visible; the value is read from
     * resources, with true as the default.
     */
    public boolean foregroundOnly = BaseWriter.lookupBoolean(ResourceIds.usbForegroundOnly, true);
    public Context context;
    /**
     * Field initializers run before the constructor body, so both receivers exist when the
     * constructor registers them.
     */
    public BroadcastReceiver attachReceiver = new AttachReceiver(this);
    public BroadcastReceiver permissionReceiver = new PermissionReceiver(this);

    /**
     * Returns null for null arguments or when opening throws, logging the error message.
     */
    public static UsbDeviceConnection openConnection(UsbManager usbManager, UsbDevice usbDevice) {
        if (usbManager == null || usbDevice == null) {
            return null;
        }
        try {
            return usbManager.openDevice(usbDevice);
        } catch (Throwable ex) {
            UsbDataChannel.log.error(ex.getMessage());
            return null;
        }
    }

    public static void closeConnection(UsbDeviceConnection usbDeviceConnection) {
        if (usbDeviceConnection != null) {
            try {
                usbDeviceConnection.close();
            } catch (Throwable ex) {
                UsbDataChannel.log.error(ex.getMessage());
            }
        }
    }

    /**
     * Returns the device path used by findDevice and UsbDataChannel.getAddress, or null on null
     * input or error.
     */
    public static String getDeviceName(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }
        try {
            return usbDevice.getDeviceName();
        } catch (Throwable ex) {
            UsbDataChannel.log.error(ex.getMessage());
            return null;
        }
    }

    /**
     * Without a USB service nothing is registered, the device lookups return null, and
     * requestAccess returns false.
     */
    public UsbDeviceMonitor(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(attachReceiver, intentFilter);
            // This action must match the Intent built in requestAccess. Only this app sends it.
            IntentFilter permissionFilter = new IntentFilter(permissionAction());
            context.registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /** The app's own action for the USB permission answer. */
    public final String permissionAction() {
        return context.getPackageName() + ".USB_PERMISSION";
    }

    /**
     * Call this once, and only after both receivers were registered, that is when usbManager is
     * non-null; Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    public final void unregisterReceivers() {
        context.unregisterReceiver(attachReceiver);
        context.unregisterReceiver(permissionReceiver);
    }

    public abstract void onDeviceAttached(UsbDevice device);

    public abstract void onDeviceDetached(UsbDevice device);

    /**
     * Matches productName against the device path from getDeviceName. Returns the first match in
     * HashMap order (a supported one when supportedOnly), or null; exceptions are logged and give
     * null.
     */
    public final UsbDevice findDevice(String productName, boolean supportedOnly) {
        if (usbManager == null || TextUtils.isEmpty(productName)) {
            return null;
        }
        try {
            HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
            if (devices == null) {
                return null;
            }
            for (UsbDevice device : devices.values()) {
                if (StringUtil.equalsNullSafe(productName, UsbDeviceMonitor.getDeviceName(device))
                        && (!supportedOnly || isSupportedDevice(device))) {
                    return device;
                }
            }
            return null;
        } catch (Throwable ex) {
            UsbDataChannel.log.error(ex.getMessage());
            return null;
        }
    }

    /**
     * Returns the first supported device in HashMap order, or null when none is supported, the
     * list is unavailable, or the lookup throws.
     */
    public final UsbDevice findAnyDevice() {
        if (usbManager == null) {
            return null;
        }
        try {
            HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
            if (devices == null) {
                return null;
            }
            for (UsbDevice device : devices.values()) {
                if (isSupportedDevice(device)) {
                    return device;
                }
            }
            return null;
        } catch (Throwable ex) {
            UsbDataChannel.log.error(ex.getMessage());
            return null;
        }
    }

    /**
     * Devices outside vendor 1155 with product ids 23040 to 23294 must carry a version ending in a
     * suffix computed from the ids. Every device also needs an upper-cased manufacturer name
     * containing one of five listed words.
     */
    public boolean isSupportedDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        int vendorId = device.getVendorId();
        int productId = device.getProductId();
        if (vendorId != 1155 || productId < 23040 || productId >= 23295) {
            // 其他设备需要版本号以由VID/PID计算出的校验串结尾
            int mixed = vendorId ^ productId;
            int checksum = (mixed ^ mixed >>> 8) & 0xff;
            String versionSuffix = ((vendorId >>> 12) + (vendorId >>> 8) + (vendorId >>> 4) + vendorId + (productId >>> 12)
                    + (productId >>> 8) + (productId >>> 4) + productId & 7) + "." + (checksum >>> 4 & 0xf) + (checksum & 0xf);
            if (!device.getVersion().endsWith(versionSuffix)) {
                return false;
            }
        }
        String manufacturerName = StringUtil.nullToEmpty(StringUtil.toUpperCase(device.getManufacturerName()));
        return manufacturerName.indexOf("ACMELABEL") >= 0 || manufacturerName.indexOf("NORTHWIND") >= 0
                || manufacturerName.indexOf("CONTOSO") >= 0 || manufacturerName.indexOf("FABRIKAM") >= 0
                || manufacturerName.indexOf("TAILSPIN") >= 0;
    }

    /**
     * Returns true once the device is reported or a permission request is sent. Returns false for
     * null input, a missing service, a hidden app while foregroundOnly is set, or a thrown error.
     * The answer to the request arrives in PermissionReceiver, not here.
     */
    public final boolean requestAccess(UsbDevice device) {
        if (device == null || usbManager == null) {
            return false;
        }
        if (AppState.getVisibility() == AppState.Visibility.Visible || !foregroundOnly) {
            try {
                if (usbManager.hasPermission(device)) {
                    onDeviceAttached(device);
                } else {
                    // Mutable, because the system adds the device and the answer; explicit, as
                    // targetSdk 34 requires of a mutable PendingIntent.
                    Intent intent = new Intent(permissionAction()).setPackage(context.getPackageName());
                    // Every device uses request code 0 and the same action, so PermissionReceiver
                    // tells devices apart only through the device extra.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                    usbManager.requestPermission(device, pendingIntent);
                }
                return true;
            } catch (Throwable ex) {
                UsbDataChannel.log.error(ex.getMessage());
                return false;
            }
        }
        return false;
    }
}
