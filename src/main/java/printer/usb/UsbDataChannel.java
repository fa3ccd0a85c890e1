/*
 * Wraps one claimed USB interface of an attached device as a DataChannel. findInterface picks the
 * interface and endpoints, the constructor claims the interface and starts a UsbChannelReader on
 * the input endpoint, and write sends output in packet-sized pieces. HID interfaces use a framed
 * report (id 30, length byte, payload) in both directions, while printer and CDC data interfaces
 * send raw bytes. Incoming data flows from the reader back to this channel's receivePackage and
 * receiveCommand. disconnect releases the interface and closes the connection, after which write
 * refuses to send.
 */
package printer.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import com.dothantech.common.Notifier;

import app.core.Logger;
import app.core.ParseOptions;
import packet.DataChannel;
import printer.ExtendedPrinter;

/**
 * USB数据通道(基类).
 */
public abstract class UsbDataChannel implements DataChannel, DataChannel.Listener {
    public static final Logger log = Logger.getLogger("DzPrinter.DataChannelUSB");

    /** USB设备对象。 */
    public UsbDevice device;
    /** USB连接对象。 */
    public UsbDeviceConnection connection;
    /** 接口对象。 */
    public UsbInterface usbInterface;
    /** 输出端点。 */
    public UsbEndpoint outEndpoint;
    /** 缓存包大小。 */
    public int packetSize;
    /** 读取线程。 */
    public UsbReader reader;
    /** 接口的设备类型。 */
    public final int deviceClass;
    /** HID接口写入数据时使用的报文缓冲区。 */
    public byte[] reportBuffer;

    /**
     * Convenience constructor that unpacks a findInterface result; a null selection fails here
     * with a NullPointerException.
     */
    public UsbDataChannel(UsbDevice device, UsbDeviceConnection connection, UsbInterfaceSelection selection) {
        this(device, connection, selection.productName, selection.usbInterface, selection.inEndpoint, selection.outEndpoint);
    }

    /**
     * Immutable result of findInterface: the product name to use, the chosen interface, and its
     * first in and out endpoints, at most one of which is null.
     */
    public static final class UsbInterfaceSelection {
        public final String productName;
        public final UsbInterface usbInterface;
        public final UsbEndpoint inEndpoint;
        public final UsbEndpoint outEndpoint;

        public UsbInterfaceSelection(String productName, UsbInterface usbInterface, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
            this.productName = productName;
            this.usbInterface = usbInterface;
            this.inEndpoint = inEndpoint;
            this.outEndpoint = outEndpoint;
        }
    }

    /**
     * 按接口类型(打印机、HID、CDC数据)及端点组合的优先级选择接口。
     */
    public static UsbInterfaceSelection findInterface(UsbDevice device) {
        int interfaceCount = device.getInterfaceCount();
        // There are nine ranking slots. The interface class gives the base slot (printer 0, HID 1,
        // CDC data 2); an out-only interface adds 3 and an in-only one adds 6, so interfaces with
        // both endpoints rank first. Example: a printer interface with only an out endpoint lands
        // in slot 3 and loses to an HID interface with both endpoints in slot 1.
        UsbInterface[] interfaces = new UsbInterface[9];
        UsbEndpoint[] inEndpoints = new UsbEndpoint[9];
        UsbEndpoint[] outEndpoints = new UsbEndpoint[9];
        String productName = device.getProductName();
        for (int i = 0; i < interfaceCount; i++) {
            UsbInterface iface = device.getInterface(i);
            int ifaceClass = iface.getInterfaceClass();
            int slot;
            if (ifaceClass == UsbConstants.USB_CLASS_PRINTER) {
                slot = 0;
            } else if (ifaceClass == UsbConstants.USB_CLASS_HID) {
                slot = 1;
            } else if (ifaceClass == UsbConstants.USB_CLASS_CDC_DATA) {
                slot = 2;
            } else {
                continue;
            }
            // When the device has no product name, the first interface of a listed class supplies
            // one, even if its endpoints later rule it out.
            if (TextUtils.isEmpty(productName)) {
                productName = iface.getName();
            }
            int endpointCount = iface.getEndpointCount();
            UsbEndpoint inEndpoint = null;
            UsbEndpoint outEndpoint = null;
            for (int endpointIndex = 0; endpointIndex < endpointCount; endpointIndex++) {
                UsbEndpoint endpoint = iface.getEndpoint(endpointIndex);
                // Only the first endpoint in each direction is kept.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    if (inEndpoint == null) {
                        inEndpoint = endpoint;
                    }
                } else if (outEndpoint == null) {
                    outEndpoint = endpoint;
                }
            }
            if (outEndpoint != null) {
                // A printer interface whose out endpoint number is 4 is passed over entirely.
                if (slot == 0 && outEndpoint.getEndpointNumber() == 4) {
                    continue;
                }
                if (inEndpoint == null) {
                    slot += 3;
                }
            } else if (inEndpoint != null) {
                slot += 6;
            } else {
                continue;
            }
            // Within a slot, the earliest interface wins.
            if (interfaces[slot] == null) {
                interfaces[slot] = iface;
                inEndpoints[slot] = inEndpoint;
                outEndpoints[slot] = outEndpoint;
            }
        }
        // The last fallback for the name is the device path.
        if (TextUtils.isEmpty(productName)) {
            productName = device.getDeviceName();
        }
        // The lowest filled slot wins; null means no interface qualified.
        for (int slot = 0; slot < 9; slot++) {
            UsbInterface iface = interfaces[slot];
            if (iface != null) {
                return new UsbInterfaceSelection(productName, iface, inEndpoints[slot], outEndpoints[slot]);
            }
        }
        return null;
    }

    /**
     * Claims the interface with force set, which detaches any kernel driver bound to it, before
     * any reading starts.
     */
    public UsbDataChannel(UsbDevice device, UsbDeviceConnection connection, String productName, UsbInterface iface, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
        this.device = device;
        this.connection = connection;
        this.usbInterface = iface;
        this.outEndpoint = outEndpoint;
        // The raw interface class (printer, HID or CDC data), not the slot used by findInterface.
        this.deviceClass = iface.getInterfaceClass();
        this.packetSize = inEndpoint != null ? inEndpoint.getMaxPacketSize() : 0;
        // packetSize ends up as the out endpoint's max packet size, or 0 without one; write sends
        // nothing while it is not positive.
        this.packetSize = outEndpoint != null ? outEndpoint.getMaxPacketSize() : 0;
        connection.claimInterface(iface, true);
        // The reader's thread starts inside UsbReader's constructor, and its onData reads
        // deviceClass, which is why deviceClass is set first. Without an in endpoint, nothing is
        // ever read.
        this.reader = inEndpoint != null ? new UsbChannelReader(this, connection, inEndpoint) : null;
        // Allocated only for HID (class 3) with a positive packetSize, the only case where
        // write uses it.
        this.reportBuffer = (this.packetSize <= 0 || this.deviceClass != UsbConstants.USB_CLASS_HID) ? null : new byte[this.packetSize];
    }

    @Override
    public final String getAddress() {
        if (device == null) {
            return null;
        }
        return UsbDeviceMonitor.getDeviceName(device);
    }

    @Override
    public final boolean isSupported(ExtendedPrinter.PrinterParam args) {
        return deviceClass == UsbConstants.USB_CLASS_PRINTER;
    }

    public final boolean isOpen() {
        return connection != null;
    }

    @Override
    public final void disconnect() {
        // The interface is released before the connection closes. Clearing connection makes isOpen
        // false, so later writes return false and repeated disconnects do nothing.
        if (isOpen()) {
            connection.releaseInterface(usbInterface);
            UsbDeviceMonitor.closeConnection(connection);
            connection = null;
        }
    }

    /**
     * Sends bytes from offset for length bytes in chunks until all are accepted, each bulk
     * transfer waiting up to 1000 ms. Returns false as soon as a transfer fails or throws.
     */
    @Override
    public final boolean write(byte[] bytes, int offset, int length) {
        if (!isOpen()) {
            return false;
        }
        if (packetSize <= 0) {
            return false;
        }
        while (length > 0) {
            int bytesWritten;
            try {
                if (deviceClass == UsbConstants.USB_CLASS_HID) {
                    // HID报文: 0x1E + 数据长度 + 数据, 剩余部分补0
                    int written;
                    reportBuffer[0] = (byte) 30;
                    // Each HID chunk holds packetSize-2 payload bytes after the id and length
                    // bytes. Example: with packetSize 64 and 100 bytes, the first report carries
                    // 62 bytes, then the next carries 38 bytes and zeroes its tail from index 40.
                    if (length >= packetSize - 2) {
                        written = packetSize - 2;
                        reportBuffer[1] = (byte) written;
                        ParseOptions.copyBytesRange(reportBuffer, 2, bytes, offset, offset + written);
                    } else {
                        written = length;
                        reportBuffer[1] = (byte) written;
                        for (int index = written + 2; index < reportBuffer.length; index++) {
                            reportBuffer[index] = 0;
                        }
                        ParseOptions.copyBytesRange(reportBuffer, 2, bytes, offset, offset + written);
                    }
                    // The whole report is always sent. A positive but partial transfer fails the
                    // write, while a complete one advances by the report size minus the two header
                    // bytes.
                    bytesWritten = connection.bulkTransfer(outEndpoint, reportBuffer, 0, packetSize, 1000);
                    if (bytesWritten < 0) {
                        return false;
                    }
                    if (bytesWritten > 0) {
                        if (bytesWritten != packetSize) {
                            return false;
                        }
                        bytesWritten -= 2;
                    }
                } else {
                    // Raw chunks are at most packetSize bytes; a short transfer advances by what
                    // was sent, and the loop sends the rest.
                    bytesWritten = connection.bulkTransfer(outEndpoint, bytes, offset, Math.min(length, packetSize), 1000);
                    if (bytesWritten < 0) {
                        return false;
                    }
                }
            } catch (Throwable ex) {
                log.info("writeData() exception!");
                return false;
            }
            offset += bytesWritten;
            length -= bytesWritten;
        }
        return true;
    }

    /**
     * Forwards the callback to the reader's parser; with no in endpoint there is no reader, and
     * the callback is dropped.
     */
    @Override
    public final void setCallback(Notifier.Listener callback) {
        if (reader != null) {
            reader.send(callback);
        }
    }
}
