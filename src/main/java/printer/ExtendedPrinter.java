/*
 * Extends the Printer contract with a richer callback and two value types. PrinterParam is a
 * mutable record of a printer's reported settings and capabilities: it copies its array arguments
 * on the way in, compares every field in equals and formats flags in hex for logging.
 * PrinterAddressWithRssi is a discovered address tagged with the transport it was seen on and its
 * signal strength, and its equality builds on PrinterAddress equality. The BLE and SPP discovery
 * tasks pass PrinterAddressWithRssi objects as the extra of Info status events, and
 * ExtendedCallback.onParamChanged receives an old and a new PrinterParam.
 */
package printer;

import android.annotation.SuppressLint;

import java.util.Arrays;

import app.core.HexValue;
import app.core.ParseOptions;
import app.core.StringUtil;
import packet.PacketWriter;

@SuppressLint({"MissingPermission", "DefaultLocale"})
public abstract interface ExtendedPrinter extends Printer {

    // Adds hooks to PrinterCallback: one that receives a result buffer, one that receives a raw
    // status with an untyped extra, per-device status and event hooks, and one for a before/after
    // pair of PrinterParam values.
    public static interface ExtendedCallback extends PrinterCallback {
        public abstract void onResult(PacketWriter.BufferChain buffer, CallbackStatus callbackState);

        public abstract void onStatus(CallbackStatus callbackStatus, Object extra);

        public abstract void onDeviceStatus(PrinterAddress addr, CallbackStatus status);

        public abstract void onDeviceEvent(PrinterAddress addr, CallbackStatus status);

        public abstract void onParamChanged(PrinterAddress addr, PrinterParam oldParam, PrinterParam newParam);
    }

    // All fields are public and mutable; equals compares all 29 of them, and clone copies field
    // values without copying the arrays.
    public static class PrinterParam implements Cloneable {
        public int deviceType;
        public String deviceName;
        public String deviceVersion;
        public String deviceAddress;
        public int deviceAddrType;
        public String softwareVersion;
        public int printerDPI;
        public String manufacturer;
        public String seriesName;
        public String devIntName;
        public int printerWidth;
        public int printSpeed;
        public int speedCount;
        public int printDarkness;
        public int darknessCount;
        public int darknessMinSuggested;
        public int gapType;
        public int gapLength;
        public int motorMode;
        public int peripheralFlags;
        public int hardwareFlags;
        public int softwareFlags;
        public int attributeFlags;
        public int autoPowerOffMins;
        public int language;
        public int upgradeCRC;
        /**
         * The constructor and the setters keep these three arrays non-null by storing a fresh copy
         * or a zero-length array; assigning the public fields directly skips that rule.
         */
        public int[] supportedMotorModes;
        public int[] supportedGapTypes;
        public int[] supportedLanguages;

        /**
         * The argument order differs from the field order: softwareVersion comes before
         * deviceAddress, printSpeed and speedCount follow the darkness values, and the arrays come
         * as gap types, motor modes, then languages, so callers must match this order exactly.
         */
        public PrinterParam(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress,
                            int deviceAddrType, int printerDPI, int printerWidth, int printDarkness, int darknessCount, int darknessMinSuggested,
                            int printSpeed, int speedCount, int gapType, int gapLength, int motorMode, int autoPowerOffMins, int language,
                            int[] supportedGapTypes, int[] supportedMotorModes, int[] supportedLanguages,
                            String manufacturer, String seriesName, String devIntName,
                            int peripheralFlags, int hardwareFlags, int softwareFlags,
                            int attributeFlags, int upgradeCRC) {

            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.printerDPI = printerDPI;
            this.printerWidth = printerWidth;
            this.printDarkness = printDarkness;
            this.darknessCount = darknessCount;
            this.darknessMinSuggested = darknessMinSuggested;
            this.printSpeed = printSpeed;
            this.speedCount = speedCount;
            this.gapType = gapType;
            this.gapLength = gapLength;
            this.motorMode = motorMode;
            this.autoPowerOffMins = autoPowerOffMins;
            this.language = language;
            // The arrays go through the setters so the record never shares the caller's arrays,
            // and a null argument becomes an empty array.
            this.setSupportedGapTypes(supportedGapTypes);
            this.setSupportedMotorModes(supportedMotorModes);
            this.setSupportedLanguages(supportedLanguages);
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
            this.attributeFlags = attributeFlags;
            this.upgradeCRC = upgradeCRC;
        }

        @Override
        public PrinterParam clone() {
            try {
                return (PrinterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                // This cannot be reached while the class implements Cloneable; if it were, the
                // caller would receive null.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Example: null or {} becomes new int[0], and {3, 1} becomes a separate array {3, 1}, so
         * later changes to the caller's array do not reach this record.
         */
        public void setSupportedGapTypes(int[] types) {
            if ((types != null) && (types.length > 0)) {
                supportedGapTypes = new int[types.length];
                System.arraycopy(types, 0, supportedGapTypes, 0, types.length);
            } else {
                supportedGapTypes = new int[0];
            }
        }

        public void setSupportedMotorModes(int[] modes) {
            if ((modes != null) && (modes.length > 0)) {
                supportedMotorModes = new int[modes.length];
                System.arraycopy(modes, 0, supportedMotorModes, 0, modes.length);
            } else {
                supportedMotorModes = new int[0];
            }
        }

        public void setSupportedLanguages(int[] languages) {
            if ((languages != null) && (languages.length > 0)) {
                supportedLanguages = new int[languages.length];
                System.arraycopy(languages, 0, supportedLanguages, 0, languages.length);
            } else {
                supportedLanguages = new int[0];
            }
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
                PrinterParam that = (PrinterParam) o;
                if (deviceType != that.deviceType) {
                    return false;
                }

                // Strings are compared with StringUtil.equalsNullSafe here, whereas NfcInfo.equals
                // uses the ignore-case variant.
                if (!StringUtil.equalsNullSafe(deviceName, that.deviceName)) {
                    return false;
                }

                if (!StringUtil.equalsNullSafe(deviceVersion, that.deviceVersion)) {
                    return false;
                }

                if (!StringUtil.equalsNullSafe(deviceAddress, that.deviceAddress)) {
                    return false;
                }

                if (this.deviceAddrType != that.deviceAddrType) {
                    return false;
                }

                if (this.printerDPI != that.printerDPI) {
                    return false;
                }

                if (this.printerWidth != that.printerWidth) {
                    return false;
                }

                if (this.gapLength != that.gapLength) {
                    return false;
                }

                if (this.gapType != that.gapType) {
                    return false;
                }

                if (this.language != that.language) {
                    return false;
                }

                if (this.motorMode != that.motorMode) {
                    return false;
                }

                if (this.printDarkness != that.printDarkness) {
                    return false;
                }

                if (this.darknessCount != that.darknessCount) {
                    return false;
                }

                if (this.darknessMinSuggested != that.darknessMinSuggested) {
                    return false;
                }

                if (this.printSpeed != that.printSpeed) {
                    return false;
                }

                if (this.speedCount != that.speedCount) {
                    return false;
                }

                if (this.autoPowerOffMins != that.autoPowerOffMins) {
                    return false;
                }

                if (!StringUtil.equalsNullSafe(this.softwareVersion, that.softwareVersion)) {
                    return false;
                }

                // Arrays.equals is order-sensitive, so {1, 2} and {2, 1} differ; an empty array
                // and null also differ.
                if (!Arrays.equals(this.supportedGapTypes, that.supportedGapTypes)) {
                    return false;
                }

                if (!Arrays.equals(this.supportedLanguages, that.supportedLanguages)) {
                    return false;
                }

                if (!Arrays.equals(this.supportedMotorModes, that.supportedMotorModes)) {
                    return false;
                }

                if (!StringUtil.equalsNullSafe(this.manufacturer, that.manufacturer)) {
                    return false;
                }

                if (!StringUtil.equalsNullSafe(this.seriesName, that.seriesName)) {
                    return false;
                }

                if (!StringUtil.equalsNullSafe(this.devIntName, that.devIntName)) {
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

                if (this.attributeFlags != that.attributeFlags) {
                    return false;
                }

                if (this.upgradeCRC != that.upgradeCRC) {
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
            return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion
                    + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + HexValue.formatHex(deviceAddrType, true, ParseOptions.HexStyle.WithOx)
                    + ", printerDPI=" + printerDPI + ", printerWidth=" + printerWidth + ", printDarkness=" + printDarkness
                    + ", darknessCount=" + darknessCount + ", darknessMinSuggested=" + darknessMinSuggested
                    + ", printSpeed=" + printSpeed + ", speedCount=" + speedCount + ", gapType=" + gapType + ", gapLength=" + gapLength
                    + ", motorMode=" + motorMode + ", autoPowerOffMins=" + autoPowerOffMins + ", language=" + language
                    + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes)
                    + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes)
                    + ", supportedLanguages=" + Arrays.toString(supportedLanguages)
                    + ", manufacturer=" + manufacturer + ", seriesName = " + seriesName + ", devIntName = " + devIntName
                    + ", peripheralFlags = " + HexValue.toHex(peripheralFlags)
                    + ", hardwareFlags = " + HexValue.toHex(hardwareFlags)
                    + ", softwareFlags = " + HexValue.toHex(softwareFlags)
                    + ", attributeFlags = " + HexValue.toHex(attributeFlags)
                    + ", upgradeCRC = " + HexValue.toHex(upgradeCRC) + "]";
        }
    }

    // A discovered address plus the ConnectType it was found over and its RSSI, which may be null;
    // the connectType is stored apart from the inherited addressType, so the two can differ.
    static class PrinterAddressWithRssi extends PrinterAddress {
        public final Integer rssi;
        public final ConnectType connectType;

        /**
         * Copies the name, MAC and address type out of the given address; a null address throws
         * NullPointerException when its fields are read.
         */
        public PrinterAddressWithRssi(PrinterAddress address, ConnectType connectType, Integer rssi) {
            super(address.shownName, address.macAddress, address.addressType);
            this.connectType = connectType;
            this.rssi = rssi;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null) {
                return false;
            }

            // Address type and MAC must match first, through PrinterAddress.equals; a String gets
            // past this check only if it equals the MAC, ignoring case.
            if (!super.equals(o)) {
                return false;
            }

            try {
                // Both sides carry extras here: connectType must be identical, and rssi values
                // must be equal or both null. Example: same MAC and type with rssi -60 against -72
                // gives false, and -60 against null gives false.
                if (o instanceof ExtendedPrinter.PrinterAddressWithRssi) {
                    ExtendedPrinter.PrinterAddressWithRssi that = (ExtendedPrinter.PrinterAddressWithRssi) o;
                    if (this.connectType != that.connectType) {
                        return false;
                    }

                    if (this.rssi == null) {
                        return that.rssi == null;
                    }

                    if (that.rssi == null) {
                        return false;
                    }

                    return this.rssi.equals(that.rssi);
                }

                // A plain PrinterAddress or a String that passed super.equals counts as equal,
                // with connectType and rssi ignored, so a plain address with the same MAC equals
                // any RSSI variant.
                if (o instanceof PrinterAddress) {
                    return true;
                }

                if ((o instanceof String)) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + this.shownName + ", macAddress=" + this.macAddress + ", addressType=" + this.addressType + ", rssi=" + this.rssi + "]";
        }
    }
}
