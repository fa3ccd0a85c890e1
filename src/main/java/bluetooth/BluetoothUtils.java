/*
 * Bluetooth helpers for the printer code: a label for a device's radio type, the
 * Printer.ConnectType to use with it, starting a bond, and a search of bonded devices that returns
 * Printer.PrinterAddress entries. Nothing here scans, so findPrinters only sees devices that are
 * already bonded. The class-level lint suppression only silences missing-permission warnings; the
 * methods check no permissions themselves.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import printer.Printer;

@SuppressLint("MissingPermission")
public final class BluetoothUtils {
    public static String getTypeName(BluetoothDevice device) {
        switch (device.getType()) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "Classic";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "LE";
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "Dual";
            default:
                return "Unknown";
        }
    }

    /**
     * Only LE and dual-mode devices get their own types; classic and unknown devices fall back to
     * SPP.
     */
    public static Printer.ConnectType typeOf(BluetoothDevice device) {
        switch (device.getType()) {
            case BluetoothDevice.DEVICE_TYPE_LE:
                return Printer.ConnectType.BLE;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return Printer.ConnectType.DUAL;
            default:
                return Printer.ConnectType.SPP;
        }
    }

    /** Starts bonding; false when it can't start. */
    public static boolean bondDevice(BluetoothDevice device, Context context) {
        // Short-circuits: a null device, or one that is already bonding or bonded, returns false
        // without calling createBond. context is not used.
        return device != null && device.getBondState() == BluetoothDevice.BOND_NONE && device.createBond();
    }

    /**
     * The bonded devices whose name matches: mode 0 needs the whole name (ignoring case), other
     * modes a name that contains it; a null name matches any device.
     */
    public static List<Printer.PrinterAddress> findPrinters(String name, int mode) {
        List<Printer.PrinterAddress> printers = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth switched off, the result is an empty list, not null.
        if (adapter == null || !adapter.isEnabled()) {
            return printers;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String deviceName = device.getName();
            // An empty name, not just a null one, matches every device. Otherwise, mode 0 compares
            // whole names and any other mode tests containment in upper case; for example, "qr" in
            // mode 1 matches "QR-380". A device with no name matches only when name is empty.
            boolean matches = TextUtils.isEmpty(name) || (deviceName != null && (mode == 0
                    ? deviceName.equalsIgnoreCase(name) : deviceName.toUpperCase().contains(name.toUpperCase())));
            if (matches) {
                // deviceName can be null here, but only when every device was matched.
                printers.add(new Printer.PrinterAddress(deviceName, device.getAddress(), typeOf(device)));
            }
        }
        return printers;
    }

    public static boolean isSameAddress(String address1, String address2) {
        // The comparison ignores case, so lower- and upper-case hex addresses compare equal; an
        // empty or null first address never matches, not even itself.
        return !TextUtils.isEmpty(address1) && address1.equalsIgnoreCase(address2);
    }

    public static String addressOf(BluetoothDevice device) {
        return device == null ? null : device.getAddress();
    }
}
