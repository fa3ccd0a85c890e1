/*
 * Runs one printer connection and one print job at a time on a HandlerThread. handler,
 * eventMachine's handler and the BLE channel's handler all share that thread's looper, so posted
 * tasks, link callbacks and state-machine events run one after another. Public calls check what
 * they can on the caller's thread and post the rest; the BLE and USB channels report link state to
 * onLinkState and write completion to onWriteDone. A job turns the bitmaps into a chain of packets
 * in appendBitmap, sends it one chunk at a time, and ends in finishJob, which reports to the
 * callback on the main thread.
 */
package printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

import app.core.Logger;
import app.core.StateMachineHandlerCallback;
import app.ui.MainHandler;
import barcode.writer.BaseWriter;
import bluetooth.BluetoothUtils;
import com.dothantech.common.AppEnv;
import packet.DataChannel;
import packet.Packet;
import packet.PacketWriter;
import printer.ble.BleDataChannel;
import printer.usb.UsbDataChannel;
import printer.usb.UsbDeviceMonitor;

/**
 * The printer: one instance, driven from its own thread. It connects over BLE (DUAL printers too)
 * or USB, prints bitmaps as 1-bit raster lines, and reports to the callback on the main thread.
 */
@SuppressLint("MissingPermission")
public final class PrinterImpl implements ExtendedPrinter {
    public static final Logger logger = Logger.getLogger("DzPrinter");

    /** The printer's commands. A job is START (bytes per line, line count), the lines, then END. */
    public static final byte CMD_PRINT_START = 0x10;
    public static final byte CMD_RASTER_LINE = 0x11;
    public static final byte CMD_PRINT_END = 0x12;
    /** Sent by the printer: its DPI and width in dots, two bytes each, high byte first. */
    public static final byte CMD_PRINTER_PARAM = 0x20;

    /** eventMachine's one state, and its events (SuccessNotifyTask, ShowStatusTask). */
    static final int S_PRINTER = 0x01000000;
    static final int EV_JOB_RESULT = 0x01000000;
    static final int EV_SHOW_STATUS = 0x20020000;

    /**
     * Used until the printer sends CMD_PRINTER_PARAM; 203 dots an inch is about 8 dots a
     * millimetre.
     */
    public static final int DEFAULT_DPI = 203;
    public static final int DEFAULT_WIDTH = 576;
    /**
     * startSearch stops both scans after this many milliseconds.
     */
    public static final long SEARCH_MILLIS = 12000;

    public static PrinterImpl instance;

    /**
     * Created lazily under the class lock, so every caller shares the one thread and link.
     */
    public static synchronized PrinterImpl getInstance() {
        if (instance == null) {
            instance = new PrinterImpl();
        }
        return instance;
    }

    /**
     * handler runs plain tasks; stateMachine is the same Handler as eventMachine.handler, and both
     * use the printer thread's looper.
     */
    public final Handler handler;
    public final PrinterDelegate eventMachine;
    public final Handler stateMachine;
    public final BleDataChannel connection;
    /**
     * Non-null only while a USB link is up; sendChunk and closeLink use it in preference to the
     * BLE connection.
     */
    public UsbChannel usb;
    public UsbMonitor usbMonitor;

    /**
     * Read each time a report is posted; create(callback) and startSearch both replace it.
     */
    public PrinterCallback callback;
    public Printer.EventListener eventListener = new EmptyStateListener();
    public BleScanCallback leScanCallback;
    public SppDiscoveryReceiver discoveryReceiver;
    public Context searchContext;

    /**
     * state and address are volatile because other threads read them through getState, isConnected
     * and connect.
     */
    public volatile ConnectionState state = ConnectionState.Disconnected;
    public volatile PrinterAddress address;
    /**
     * A printer waiting for the open link to close; onLinkState opens it when Disconnected
     * arrives.
     */
    public PrinterAddress nextAddress;
    /**
     * Null while no link is up; filled with defaults on Connected and updated by processPacket.
     */
    public PrinterParam printerParam;

    /** The job: whether one runs, its tag and the chunk now on the way (null once all are sent). */
    public boolean jobRunning;
    public Object jobTag;
    public PacketWriter.BufferChunk jobChunk;

    private PrinterImpl() {
        // All handlers below use this thread's looper, so every posted task and channel event runs
        // on this one thread.
        HandlerThread thread = new HandlerThread("DzPrinter");
        thread.start();
        handler = new Handler(thread.getLooper());
        eventMachine = new PrinterDelegate(this, "DzPrinter");
        eventMachine.handler = new Handler(thread.getLooper(), new StateMachineHandlerCallback(eventMachine));
        eventMachine.changeState(S_PRINTER);
        stateMachine = eventMachine.handler;
        connection = new BleChannel(AppEnv.getContext());
        // BleChannel is an inner class, so its callbacks reach this instance's onLinkState and
        // onWriteDone.
        connection.handler = new Handler(thread.getLooper(), new StateMachineHandlerCallback(connection));
    }

    public boolean post(Runnable runnable) {
        // Handler.post returns false once the looper is quitting.
        return handler.post(runnable);
    }

    /** Null for a null device; the type follows the device's: classic SPP, LE BLE, dual DUAL. */
    public static PrinterAddressWithRssi toPrinterAddress(BluetoothDevice device, Integer rssi) {
        if (device == null) {
            return null;
        }
        ConnectType type = BluetoothUtils.typeOf(device);
        return new PrinterAddressWithRssi(new PrinterAddress(device.getName(), device.getAddress(), type), type, rssi);
    }

    public static Integer getRssi(Intent intent) {
        // EXTRA_RSSI is a short extra; null when the intent has none, so a missing value never
        // shows as 0.
        return intent.hasExtra(BluetoothDevice.EXTRA_RSSI) ? (int) intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0) : null;
    }

    public void notifyStatus(CallbackStatus status, Object data) {
        eventListener.onEvent(status, data);
    }

    public void dispatchStatus(final CallbackStatus status, final Object data) {
        // The callback is read once here, so a later change doesn't redirect a status already
        // posted; a plain PrinterCallback gets no status.
        final PrinterCallback cb = callback;
        if (cb instanceof ExtendedCallback) {
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    ((ExtendedCallback) cb).onStatus(status, data);
                }
            });
        }
    }

    private void report(final Runnable call) {
        // Nothing is posted without a callback; the posted call reads callback again when it runs
        // on the main thread.
        if (callback != null) {
            MainHandler.get().post(call);
        }
    }

    private void setState(final ConnectionState newState) {
        state = newState;
        // The address is captured now, so the main thread hears which printer the change was about
        // even if address moves on.
        final PrinterAddress addr = address;
        report(new Runnable() {
            @Override
            public void run() {
                callback.onStateChanged(addr, newState);
            }
        });
        post(new ShowStatusTask(this));
    }

    private void reportResult(final CopyStatus status) {
        final PrinterAddress addr = address;
        // Tag and address are captured here, before finishJob clears jobTag, so the result carries
        // the job's own tag.
        final Object tag = jobTag;
        report(new Runnable() {
            @Override
            public void run() {
                callback.onPrintResult(addr, tag, status, null);
            }
        });
    }

    public void setEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A report is posted only when enable or disable was accepted; enabling is reported as
        // AdapterEnabling because the adapter turns on later.
        if (adapter != null && (enabled ? adapter.enable() : adapter.disable())) {
            final BluetoothState adapterState = enabled ? BluetoothState.AdapterEnabling : BluetoothState.AdapterDisabled;
            report(new Runnable() {
                @Override
                public void run() {
                    callback.onAdapterStateChanged(adapterState, null);
                }
            });
        }
    }

    // ---- connecting

    @Override
    public ConnectionState getState() {
        return state;
    }

    /** Only once the link can carry data. */
    @Override
    public boolean isConnected() {
        return state == ConnectionState.Connected || state == ConnectionState.Printing;
    }

    @Override
    public boolean isOpen() {
        return state != ConnectionState.Disconnected;
    }

    /** Connects when no printer is open; an SPP address is refused, as no SPP link exists here. */
    @Override
    public boolean connect(PrinterAddress printer) {
        if (isOpen()) {
            // With a printer open, connect doesn't switch: true only when asked for the one
            // already open; connectTo is the call that switches.
            return printer != null && printer.equals(address);
        }
        return connectTo(printer);
    }

    /** Connects to the printer, closing the one that is open first. */
    @Override
    public boolean connectTo(final PrinterAddress printer) {
        // Refused before any work: null, no address, or SPP.
        if (printer == null || !printer.hasAddress() || printer.addressType == ConnectType.SPP) {
            return false;
        }
        // USB needs no Bluetooth adapter, so it branches off first.
        if (PrinterAddress.isUsb(printer)) {
            return post(new Runnable() {
                @Override
                public void run() {
                    openUsb(printer);
                }
            });
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (!adapter.isEnabled()) {
            // This call returns false even though the enable task is posted, so the caller must
            // connect again later.
            post(new EnableTask(this));
            return false;
        }
        return post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the printer thread, where the open state can't change while
                // this task runs.
                if (isOpen()) {
                    // The old link must be gone before the next one starts.
                    nextAddress = printer;
                    closeLink();
                } else {
                    address = printer;
                    open(printer.macAddress, ConnectionState.Connecting);
                }
            }
        });
    }

    /** On the printer thread: reports the state, then starts the BLE link. */
    public boolean open(String target, ConnectionState connecting) {
        // Connecting is reported before the link starts, so a refused link shows as Connecting and
        // then Disconnected.
        setState(connecting);
        if (!connection.connectDevice(target)) {
            setState(ConnectionState.Disconnected);
            return false;
        }
        return true;
    }

    private void openUsb(PrinterAddress printer) {
        if (usbMonitor == null) {
            usbMonitor = new UsbMonitor(AppEnv.getContext());
        }
        UsbDevice device = usbMonitor.findDevice(printer.macAddress, true);
        if (device == null) {
            // connectTo has already returned true, and a missing device ends here with no state
            // change.
            return;
        }
        address = printer;
        setState(ConnectionState.Connecting);
        // Only access is asked for here; the link itself is built in UsbMonitor.onDeviceAttached,
        // and a refused request ends as Disconnected.
        if (!usbMonitor.requestAccess(device)) {
            setState(ConnectionState.Disconnected);
        }
    }

    private void closeLink() {
        if (usb != null) {
            // The USB close is reported at once; the BLE channel reports its own Disconnected
            // through notifyConnectionState.
            usb.disconnect();
            onLinkState(ConnectionState.Disconnected);
        } else {
            connection.disconnect();
        }
    }

    @Override
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                // Clearing nextAddress first keeps onLinkState from reopening a printer that was
                // waiting.
                nextAddress = null;
                closeLink();
            }
        });
    }

    @Override
    public void release() {
        // Both tasks are posted, so the link closes before the search stops, after any work
        // already queued.
        close();
        post(new Runnable() {
            @Override
            public void run() {
                stopSearch();
            }
        });
    }

    /** On the printer thread: what either link reports. */
    void onLinkState(ConnectionState linkState) {
        switch (linkState) {
            case Connected:
                // Starts from DEFAULT_DPI and DEFAULT_WIDTH; processPacket overwrites them when
                // the printer sends CMD_PRINTER_PARAM.
                printerParam = new PrinterParam(0, address.shownName, null, null, address.macAddress, ConnectType.toCode(address.addressType),
                        DEFAULT_DPI, DEFAULT_WIDTH, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, 0, 0, 0, 0, 0);
                setState(ConnectionState.Connected);
                break;
            case Disconnected:
                // A running job fails first, while address still names the printer for its report.
                finishJob(CopyStatus.Failed);
                usb = null;
                printerParam = null;
                // Keeps a repeated Disconnected from being reported twice.
                if (state != ConnectionState.Disconnected) {
                    setState(ConnectionState.Disconnected);
                }
                // A connectTo that found a link open continues here, once the old link is down.
                if (nextAddress != null) {
                    address = nextAddress;
                    nextAddress = null;
                    open(address.macAddress, ConnectionState.Connecting);
                }
                break;
            default:
                // open has reported Connecting already; Connected2 comes before the link can
                // carry data.
                break;
        }
    }

    /** A packet from the printer: its DPI and width. */
    public void processPacket(Packet packet) {
        byte[] data = packet.getData();
        if (packet.getCommand() == CMD_PRINTER_PARAM && data.length >= 4 && printerParam != null) {
            // Two big-endian pairs: bytes 0x01 0x2C 0x02 0x40 give DPI 300 and width 576. Shorter
            // packets, other commands and packets with no link up are only logged.
            printerParam.printerDPI = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            printerParam.printerWidth = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        } else {
            logger.info("Printer packet 0x" + Integer.toHexString(packet.getCommand() & 0xff));
        }
    }

    @Override
    public NfcInfo getNfcInfo() {
        PrinterParam param = printerParam;
        if (param == null) {
            return null;
        }
        // Built only from what printerParam holds; the other fields stay empty.
        return new NfcInfo(param.deviceType, param.deviceName, null, null, param.deviceAddress, param.deviceAddrType,
                param.printerDPI, param.printerWidth, null, null, null, 0, 0, 0);
    }

    // ---- searching

    @Override
    public boolean startSearch(final Context context, PrinterCallback cb) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Fails on the caller's thread when Bluetooth is missing or off.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // Replaces the callback for connection and job reports too, not only for search results.
        callback = cb;
        return post(new Runnable() {
            @Override
            public void run() {
                // A running search is stopped first, so no scan or receiver is left registered
                // twice.
                stopSearch();
                searchContext = context;
                leScanCallback = new BleScanCallback(PrinterImpl.this);
                // An LE scan and classic discovery run together, so both kinds of device are
                // found.
                adapter.startLeScan(leScanCallback);
                discoveryReceiver = new SppDiscoveryReceiver(PrinterImpl.this);
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
                context.registerReceiver(discoveryReceiver, filter);
                adapter.startDiscovery();
                // Both searches end SEARCH_MILLIS (12 seconds) after they start.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSearch();
                    }
                }, SEARCH_MILLIS);
            }
        });
    }

    private void stopSearch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
            leScanCallback = null;
        }
        if (discoveryReceiver != null) {
            adapter.cancelDiscovery();
            // Unregistered from the same context it was registered on in startSearch.
            searchContext.unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
    }

    // ---- printing

    /** Hands the bitmaps over as one job; false when no printer is ready for it. */
    @Override
    public boolean printBitmaps(final BitmapProvider provider, final Bundle context) {
        // A quick check on the caller's thread; startJob repeats it on the printer thread, where
        // two posted jobs can't both pass.
        if (!isConnected() || jobRunning) {
            return false;
        }
        return post(new Runnable() {
            @Override
            public void run() {
                startJob(provider, context);
            }
        });
    }

    private void startJob(BitmapProvider provider, Bundle tag) {
        if (!isConnected() || jobRunning) {
            return;
        }
        // All packets are built before the job starts, so the bitmaps aren't read again after this
        // loop.
        PacketWriter.BufferChain chain = new PacketWriter.BufferChain();
        for (Bitmap bitmap : provider.getBitmaps()) {
            appendBitmap(chain, bitmap);
        }
        jobRunning = true;
        // Callbacks get the Bundle, or the provider itself when none was given.
        jobTag = tag == null ? provider : tag;
        jobChunk = chain.getHead();
        setState(ConnectionState.Printing);
        reportResult(CopyStatus.StartCopy);
        // Only the first chunk is sent here; each completion sends the next through onWriteDone.
        sendChunk();
    }

    /** A bitmap as raster lines: one bit a dot, high bit first, set where the pixel is dark. */
    static void appendBitmap(PacketWriter.BufferChain chain, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Lines are padded to whole bytes: 577 dots give (577 + 7) / 8 = 73 bytes, the last with 7
        // unused bits.
        int bytesPerLine = (width + 7) / 8;
        // Both counts go out as two bytes, high first, so each must stay below 65536.
        chain.appendPacket(new Packet(CMD_PRINT_START, new byte[]{
                (byte) (bytesPerLine >> 8), (byte) bytesPerLine, (byte) (height >> 8), (byte) height}));
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            // Reading one row at a time keeps the pixel buffer to a single line.
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            byte[] line = new byte[bytesPerLine];
            for (int x = 0; x < width; x++) {
                if (BaseWriter.luminance(pixels[x]) < 128) {
                    // Dot x goes in byte x / 8 under mask 0x80 >> x % 8, so dot 10 sets 0x20 in
                    // byte 1.
                    line[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            chain.appendPacket(new Packet(CMD_RASTER_LINE, line));
        }
        chain.appendPacket(new Packet(CMD_PRINT_END));
    }

    private void sendChunk() {
        PacketWriter.BufferChunk chunk = jobChunk;
        DataChannel link = usb != null ? usb : connection;
        // Writes the bytes filled so far in the current chunk.
        boolean sent = link.write(chunk.buffer, 0, chunk.getPosition());
        if (!sent || link == usb) {
            // USB writes finish before write returns; a refused write fails the job.
            onWriteDone(sent);
        }
    }

    /** On the printer thread, after each chunk: the next one, or the end of the data. */
    void onWriteDone(final boolean success) {
        post(new Runnable() {
            @Override
            public void run() {
                // A job finished or cancelled meanwhile drops this completion.
                if (jobChunk == null) {
                    return;
                }
                if (!success) {
                    finishJob(CopyStatus.Failed);
                    return;
                }
                // Moves on only after a successful write.
                jobChunk = jobChunk.getNext();
                if (jobChunk != null) {
                    sendChunk();
                } else {
                    // All data is sent, yet jobRunning stays true; the job ends in finishJob when
                    // EV_JOB_RESULT arrives, the link drops or cancel runs.
                    reportResult(CopyStatus.DataEnded);
                    post(new SuccessNotifyTask(PrinterImpl.this));
                }
            }
        });
    }

    private void finishJob(CopyStatus status) {
        // Only the first call for a job reports; later ones do nothing.
        if (!jobRunning) {
            return;
        }
        // Reported before jobTag is cleared, since reportResult captures it.
        reportResult(status);
        jobRunning = false;
        jobChunk = null;
        jobTag = null;
        // On a dropped link this reports Connected just before onLinkState reports Disconnected.
        if (state == ConnectionState.Printing) {
            setState(ConnectionState.Connected);
        }
    }

    /** Stops the job; it ends as Failed. */
    @Override
    public void cancel() {
        // Marks the job done; a write already on its way still finishes, and onWriteDone then
        // drops its completion.
        post(new Runnable() {
            @Override
            public void run() {
                finishJob(CopyStatus.Failed);
            }
        });
    }

    /**
     * Returns 1 for the two events handled here and 0 for any other.
     */
    public int handleState(int localState, int event, int arg, Object obj) {
        switch (event) {
            case EV_JOB_RESULT:
                if (obj instanceof CallbackStatus) {
                    // Success maps to Success and any other CallbackStatus to Failed; any other
                    // object leaves the job running.
                    finishJob(obj == CallbackStatus.Success ? CopyStatus.Success : CopyStatus.Failed);
                }
                return 1;
            case EV_SHOW_STATUS:
                logger.info("Printer " + address + " is " + state);
                return 1;
            default:
                return 0;
        }
    }

    public void onDispatchToStates(int event, int arg, Object obj) {
        if (logger.isVerbose()) {
            // Formatted only when verbose logging is on.
            logger.verbose(String.format("Printer event 0x%08X, %d", event, arg));
        }
    }

    // ---- the links

    private final class BleChannel extends BleDataChannel {
        BleChannel(Context context) {
            super(context);
        }

        @Override
        public void notifyConnectionState(ConnectionState linkState) {
            // Called directly here, while UsbChannel posts the same call to the printer thread.
            onLinkState(linkState);
        }

        @Override
        public void reportRssi(int rssi) {
            logger.verbose("RSSI " + rssi);
        }

        @Override
        public void notifyWriteDone(boolean success) {
            onWriteDone(success);
        }

        @Override
        public void receiveCommand(String command) {
            logger.info("Printer says: " + command);
        }

        @Override
        public void receivePackage(Packet packet) {
            post(new ConnectTask(PrinterImpl.this, packet));
        }
    }

    public final class UsbChannel extends UsbDataChannel {
        UsbChannel(UsbDevice device, UsbDeviceMonitor monitor, UsbInterfaceSelection selection) {
            // The device connection is opened from the monitor's UsbManager as the channel is
            // made.
            super(device, UsbDeviceMonitor.openConnection(monitor.usbManager, device), selection);
        }

        @Override
        public void notifyConnectionState(final ConnectionState linkState) {
            // Posted so the link state always changes on the printer thread.
            post(new Runnable() {
                @Override
                public void run() {
                    onLinkState(linkState);
                }
            });
        }

        @Override
        public void reportRssi(int rssi) {
        }

        @Override
        public void notifyWriteDone(boolean success) {
            onWriteDone(success);
        }

        @Override
        public void receiveCommand(String command) {
            logger.info("Printer says: " + command);
        }

        @Override
        public void receivePackage(Packet packet) {
            post(new ConnectTask(PrinterImpl.this, packet));
        }
    }

    public final class UsbMonitor extends UsbDeviceMonitor {
        UsbMonitor(Context context) {
            super(context);
        }

        @Override
        public void onDeviceAttached(final UsbDevice device) {
            post(new Runnable() {
                @Override
                public void run() {
                    UsbDataChannel.UsbInterfaceSelection selection = UsbDataChannel.findInterface(device);
                    // Ignored when the device has no usable interface or a USB link is already up.
                    if (selection == null || usb != null) {
                        return;
                    }
                    usb = new UsbChannel(device, UsbMonitor.this, selection);
                    // USB reports Connected as soon as the channel exists.
                    onLinkState(ConnectionState.Connected);
                }
            });
        }

        @Override
        public void onDeviceDetached(final UsbDevice device) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Only the device in use closes the link; other detaches are ignored.
                    if (usb != null && usb.device.equals(device)) {
                        closeLink();
                    }
                }
            });
        }
    }
}
