/*
 * Declares the printer facade and its shared vocabulary: status, error, connection and
 * Bluetooth-state enums, connect types with numeric codes, NFC tag data, printer addresses,
 * callbacks and a finder. PrinterFinder links the interface to its implementation through
 * PrinterImpl.getInstance and to discovery through BluetoothUtils.findPrinters. NfcInfo.fromIntent
 * parses the first NDEF record of an NFC intent into device data, and toAddress turns that data
 * into a PrinterAddress. PrinterAddress equality rests on the connect type plus a case-insensitive
 * MAC match. Callers receive results through PrinterCallback and EventListener implementations.
 */
package printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import bluetooth.BluetoothUtils;
import app.core.HexValue;
import app.core.Priority;
import app.core.StringUtil;
import printer.usb.UsbDeviceMonitor;

@SuppressLint({"MissingPermission", "DefaultLocale"})
public interface Printer {
    enum PrinterError {
        OK, IsPrinting, IsRotating, VolTooLow, VolTooHigh, TphNotFound, TphTooHot, TphTooCold, TphOpened, LabelCanOpend, CoverOpened, No_Paper, No_Ribbon, Unmatched_Ribbon, Usedup_Ribbon, Usedup_Ribbon2, Cancelled, Disconnected, Timeout, Other
    }

    public enum BluetoothState {
        AdapterEnabling,
        AdapterEnabled,
        AdapterDisabled,
        DeviceBonding,
        DeviceBonded,
        DeviceUnbonded,
    }

    // value groups the states: Disconnected is 0 and Connecting is 1, while Connected, Connected2,
    // Printing and Working all share 2, so getValue cannot tell those four apart.
    public enum ConnectionState {
        Connecting(1),
        Connected(2),
        Connected2(2),
        Printing(2),
        Working(2),
        Disconnected(0);

        public final int value;

        ConnectionState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    // Priority.value() returns the numeric code, so the same number serves as this type's priority
    // value and as its wire code for fromCode and toCode.
    public enum ConnectType implements Priority {
        SPP(0x10),
        BLE(0x14),
        DUAL(0x1f),
        WiFi(0xf0),
        USB(0xf8);

        public final int code;

        private ConnectType(int code) {
            this.code = code;
        }

        @Override
        public final int value() {
            return code;
        }

        /**
         * A null type maps to 0x00; fromCode(0x00) gives SPP, so null does not survive a round
         * trip.
         */
        public static int toCode(ConnectType value) {
            if (value == null) {
                return 0x00;
            }

            return value.value();
        }

        /**
         * Examples: 0xf8 gives USB; 0xf0 to 0xf7 give WiFi, including 0xf4; outside that range the
         * low nibble decides, so 0x14 gives BLE, 0x1f or 0xff gives DUAL, and 0x10, 0xf9 or 0x00
         * give SPP.
         */
        public static ConnectType fromCode(int code) {
            // Together the two tests mean 0xf0 through 0xf8 inclusive.
            if (((code >= 0xf0) && (code < 0xf8)) || (code == 0xf8)) {
                return code == 0xf8 ? USB : WiFi;
            }

            switch (code & 0x0f) {
                case 0x04:
                    return BLE;
                case 0x0f:
                    return DUAL;
                default:
                    return SPP;
            }
        }

        /**
         * Returns false for null, and true only for USB.
         */
        public static boolean isUsb(ConnectType type) {
            if (type == null) {
                return false;
            }

            return (type == ConnectType.USB);
        }
    }

    // Every field is final and is either a primitive or a String, so a clone is indistinguishable
    // from the original, and sharing an instance is harmless.
    class NfcInfo implements Cloneable {
        public final int deviceType;
        public final String deviceName;
        public final String deviceVersion;
        public final String deviceAddress;
        public final int deviceAddrType;
        public final String softwareVersion;
        public final int deviceDPI;
        public final String manufacturer;
        public final String seriesName;
        public final String devIntName;
        public final int deviceWidth;
        public final int peripheralFlags;
        public final int hardwareFlags;
        public final int softwareFlags;

        public NfcInfo(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidth, String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.deviceDPI = deviceDPI;
            this.deviceWidth = deviceWidth;
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
        }

        @Override
        public NfcInfo clone() {
            try {
                return (NfcInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The shown name comes from deviceName and the MAC from deviceAddress, and the type is
         * decoded with ConnectType.fromCode; for instances from fromIntent, deviceAddrType is
         * payload byte 15.
         */
        public PrinterAddress toAddress() {
            return new PrinterAddress(deviceName, deviceAddress, ConnectType.fromCode(deviceAddrType));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null) {
                return false;
            }

            try {
                NfcInfo that = (NfcInfo) o;
                if (this.deviceAddrType != that.deviceAddrType) {
                    return false;
                }

                if (!StringUtil.equalsIgnoreCaseNullSafe(this.deviceName, that.deviceName)) {
                    return false;
                }

                if (!StringUtil.equalsIgnoreCaseNullSafe(this.deviceVersion, that.deviceVersion)) {
                    return false;
                }

                if (!StringUtil.equalsIgnoreCaseNullSafe(this.softwareVersion, that.softwareVersion)) {
                    return false;
                }

                if (!StringUtil.equalsIgnoreCaseNullSafe(this.deviceAddress, that.deviceAddress)) {
                    return false;
                }

                if (this.deviceDPI != that.deviceDPI) {
                    return false;
                }

                if (this.deviceType != that.deviceType) {
                    return false;
                }

                if (this.deviceWidth != that.deviceWidth) {
                    return false;
                }

                if (!StringUtil.equalsIgnoreCaseNullSafe(this.manufacturer, that.manufacturer)) {
                    return false;
                }

                if (!StringUtil.equalsIgnoreCaseNullSafe(this.seriesName, that.seriesName)) {
                    return false;
                }

                if (!StringUtil.equalsIgnoreCaseNullSafe(this.devIntName, that.devIntName)) {
                    return false;
                }

                if (this.peripheralFlags != that.peripheralFlags) {
                    return false;
                }

                if (this.hardwareFlags != that.hardwareFlags) {
                    return false;
                }

                if (this.softwareFlags != that.softwareFlags) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public String toString() {
            return "PrinterNfcInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion
                    + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + deviceAddrType + ", deviceDPI=" + deviceDPI
                    + ", deviceWidth=" + deviceWidth + ", manufacturer=" + manufacturer + ", seriesName=" + seriesName + ", devIntName=" + devIntName
                    + ", peripheralFlags=" + peripheralFlags + ", hardwareFlags=" + hardwareFlags + ", softwareFlags=" + softwareFlags + "]";
        }

        /**
         * Returns null for a null intent, a missing message array, a bad frame or a frame that is
         * too short; otherwise only the first record of the first NDEF message is read.
         */
        public static NfcInfo fromIntent(Intent intent) {
            if (intent == null) {
                return null;
            }

            // The key is the standard NfcAdapter.EXTRA_NDEF_MESSAGES extra name.
            Parcelable[] msgs = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
            if ((msgs != null) && (msgs.length > 0) && (msgs[0] != null)) {
                NdefMessage msg = (NdefMessage) msgs[0];
                byte[] data = msg.getRecords()[0].getPayload();
                // Payload framing: 0xAA ... 0xBB, byte 1 holds the length without header and trailer
                if ((data != null) && (data.length >= 9) && (data[0] == (byte) 0xAA) && (data[data.length - 1] == (byte) 0xBB) && ((data[1] & 255) == data.length - 3)) {
                    // Frames of 9 to 25 bytes pass the framing test but are still rejected here,
                    // so a usable payload has at least 26 bytes, enough for the name that starts
                    // at offset 24.
                    if (data.length <= 25) {
                        return null;
                    }

                    int tag = data[10] & 255;
                    // The name read starts at offset 24 and is bounded at data.length - 1, the
                    // position of the trailer.
                    String name = StringUtil.readCString(data, 24, data.length - 1);
                    // The MAC bytes sit at offsets 2 to 7 in reverse order: if bytes 2 to 7 are 01
                    // 02 03 04 05 06, the address is "06:05:04:03:02:01".
                    String address = String.format("%02X:%02X:%02X:%02X:%02X:%02X", new Object[]{data[7] & 255, data[6] & 255, data[5] & 255, data[4] & 255, data[3] & 255, data[2] & 255});
                    // DPI comes from bytes 11 and 12, and width from bytes 13 and 14, each pair
                    // joined by HexValue.combineBytes.
                    int dpi = HexValue.combineBytes(data[11], data[12]);
                    int width = HexValue.combineBytes(data[13], data[14]);
                    // The payload carries no versions, manufacturer, series or devIntName, so
                    // these are null and all three flag fields are 0; byte 10 becomes deviceType
                    // and byte 15, read unsigned, becomes the address type.
                    return new NfcInfo(tag, name, null, null, address, data[15] & 255, dpi, width, null, null, null, 0, 0, 0);
                }
            }

            return null;
        }
    }

    enum CallbackStatus {
        Start,
        Success,
        Success2,
        Failed,
        Cancelled,
        Timeout,
        Info
    }

    enum CopyStatus {
        Connected,
        StartCopy,
        DataEnded,
        Success,
        Failed;

        CopyStatus() {
        }
    }

    void cancel();

    // Immutable address value; equality and hashing follow the MAC text regardless of case, with
    // equality also requiring the same connect type.
    public static class PrinterAddress implements Cloneable {
        /**
         * Public, static and not final, so reassigning it changes the shownName that later
         * USB-device addresses copy.
         */
        public static PrinterAddress DEFAULT_USB = new PrinterAddress("USB Label Printer", "/dev/usb", ConnectType.USB);

        public final String macAddress;
        public final ConnectType addressType;
        public final String shownName;

        /**
         * Leaves shownName null.
         */
        public PrinterAddress(String macAddress, ConnectType addressType) {
            this(null, macAddress, addressType);
        }

        public static boolean isUsb(PrinterAddress pa) {
            if (pa == null) {
                return false;
            }

            return ConnectType.isUsb(pa.addressType);
        }

        /**
         * The device's name from UsbDeviceMonitor.getDeviceName becomes the MAC field, the type is
         * always USB, and the display name is copied from DEFAULT_USB at construction time.
         */
        public PrinterAddress(UsbDevice device) {
            this.macAddress = UsbDeviceMonitor.getDeviceName(device);
            this.addressType = ConnectType.USB;
            this.shownName = Printer.PrinterAddress.DEFAULT_USB.shownName;
        }

        public PrinterAddress(String shownName, String macAddress, ConnectType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
            this.shownName = shownName;
        }

        @Override
        public PrinterAddress clone() {
            try {
                return (PrinterAddress) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Null or empty input gives false; otherwise the comparison ignores case, so "aa:bb"
         * matches "AA:BB", and a null own macAddress never matches.
         */
        public boolean matchesAddress(String address) {
            if (TextUtils.isEmpty(address)) {
                return false;
            }

            return address.equalsIgnoreCase(this.macAddress);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null) {
                return false;
            }

            try {
                if (o instanceof PrinterAddress) {
                    PrinterAddress that = (PrinterAddress) o;
                    if (this.addressType != that.addressType) {
                        return false;
                    }

                    return matchesAddress(that.macAddress);
                }

                // A String argument is compared against the MAC alone, and the type is not
                // checked.
                if ((o instanceof String)) {
                    return matchesAddress((String) o);
                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /** Follows equals: the MAC text, whatever its case. */
        @Override
        public int hashCode() {
            return this.macAddress == null ? 0 : this.macAddress.toUpperCase(Locale.ROOT).hashCode();
        }

        public boolean hasAddress() {
            return !TextUtils.isEmpty(this.macAddress);
        }

        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + this.shownName + ", macAddress=" + this.macAddress + ", addressType=" + this.addressType + "]";
        }
    }

    // Receives adapter and bond state changes, NFC tag data, print-copy progress for a task tag,
    // and connection state changes, each keyed by the printer's address where one applies.
    public static abstract interface PrinterCallback {
        public abstract void onAdapterStateChanged(BluetoothState state, Object obj);

        public abstract void onNfcInfo(PrinterAddress address, NfcInfo nfcInfo);

        public abstract void onPrintResult(PrinterAddress address, Object taskTag, CopyStatus status, Object param);

        public abstract void onStateChanged(PrinterAddress address, ConnectionState state);
    }

    public static class PrinterFinder {
        /**
         * Tries BluetoothUtils.findPrinters with mode 0 first and falls back to mode 2 when that
         * yields null or an empty list; the first entry of whichever list is used is returned, or
         * null when both are empty.
         */
        public static PrinterAddress findPrinter(String name) {
            List<PrinterAddress> list = BluetoothUtils.findPrinters(name, 0);
            if ((list != null) && (!list.isEmpty())) {
                return list.get(0);
            }

            list = BluetoothUtils.findPrinters(name, 2);
            if ((list != null) && (!list.isEmpty())) {
                return list.get(0);
            }

            return null;
        }

        /**
         * Passes a null name to findPrinter.
         */
        public static PrinterAddress findAny() {
            return findPrinter(null);
        }

        public static Printer getPrinter() {
            return PrinterImpl.getInstance();
        }

        /**
         * Uses mode 2 only, with no fallback to mode 0, and returns the list as BluetoothUtils
         * gives it.
         */
        public static List<PrinterAddress> listPrinters(String name) {
            return BluetoothUtils.findPrinters(name, 2);
        }

        public static boolean isSameAddress(String address1, String address2) {
            return BluetoothUtils.isSameAddress(address1, address2);
        }
    }

    public static abstract interface EventListener {
        public abstract void onEvent(Printer.CallbackStatus status, Object data);
    }

    // Adds a callback for raw received bytes to the status events of EventListener.
    public static abstract interface PrinterDataListener extends EventListener {
        public abstract void onDataReceived(byte[] data);
    }

    ConnectionState getState();

    boolean isConnected();

    boolean isOpen();

    boolean startSearch(Context context, PrinterCallback callback);

    boolean connect(PrinterAddress address);

    boolean connectTo(PrinterAddress address);

    void close();

    void release();

    boolean printBitmaps(BitmapProvider provider, Bundle context);

    NfcInfo getNfcInfo();
}
