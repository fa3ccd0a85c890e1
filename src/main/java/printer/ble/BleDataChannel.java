/*
 * Manages one BLE GATT link to a printer as a state machine. connectDevice() opens the link, and
 * the state handlers then walk it through connect, service discovery, notification descriptor
 * writes and MTU trials before accepting writes, which go out as chunkSize-byte characteristic
 * writes. GattCallback only posts small Runnable tasks through postRunnable; those tasks re-check
 * the current gatt and feed GA_* events into handleState. Connecting and closing run on
 * WorkerThread. Received notification bytes go to a ChannelSink reader that exists only while
 * online, and gatt, device and reader are changed under the channel's monitor.
 */
package printer.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.core.HexValue;
import app.core.Logger;
import app.core.ParseOptions;
import app.core.StateMachine;
import app.core.StringUtil;
import bluetooth.BluetoothUtils;
import com.dothantech.common.AppEnv;
import com.dothantech.common.Notifier;
import packet.DataChannel;
import packet.PackageReader;
import printer.ExtendedPrinter;
import printer.Printer;
import worker.WorkerThread;

/**
 * Each handler returns 1 or 0 per event. write() and setHighPriority() read a 0 from
 * dispatchToStates as the event being refused, and only the M_CONNECTED case returns 1 for
 * E_WRITE.
 */
@SuppressLint("MissingPermission")
public abstract class BleDataChannel extends StateMachine implements DataChannel, DataChannel.Sender, DataChannel.Listener {
    public static final Logger LOG = Logger.getLogger("Printer.DataChannelBLE");

    /**
     * State values nest by hex prefix: M_CONNECT to M_MTU share M_LINK's 0x10 top byte, M_READY
     * and M_MONITOR extend M_CONNECTED's 0x201, and M_WRITE and M_WRITER extend M_WRITING's 0x202.
     * No code here changes state to M_LINK, M_ONLINE, M_CONNECTED or M_WRITING directly, so their
     * handlers act as enclosing states; for example, M_LINK's timeout spans the whole connect
     * sequence.
     */
    static final int S_START = 0x01000000;                      // 空闲（未连接）
    private static final int M_LINK = 0x10000000;               // 建立连接
    private static final int M_CONNECT = 0x10100000;            // 连接设备
    private static final int M_SERVICES = 0x10200000;           // 查找并配置服务
    private static final int M_DESCRIPTOR = 0x10300000;         // 写入通知描述符
    private static final int M_MTU = 0x10400000;                // 配置MTU参数
    private static final int M_ONLINE = 0x20000000;             // 连接成功
    private static final int M_CONNECTED = 0x20100000;          // 已连接，等待发送
    private static final int M_READY = 0x20100100;              // 已连接，空闲
    private static final int M_MONITOR = 0x20100400;            // 定时读取RSSI
    private static final int M_WRITING = 0x20200000;            // 发送过程
    private static final int M_WRITE = 0x20200100;              // 发送一包数据
    private static final int M_WRITER = 0x20200200;             // 等待一包数据发送完成

    private static final int S_ENTER = 0x7F0000F1;              // 进入状态
    private static final int S_EXIT = 0x7F0000F2;               // 退出状态
    private static final int S_TIMER = 0x7F0000F3;              // sendTimerEvent() 到时
    private static final int S_ACTION = 0x7F0000F4;             // sendActionEvent() 到时
    private static final int S_TIMEOUT = 0x7F0000F6;            // sendTimeoutEvent() 到时

    /**
     * GA_* events reach the handlers from the tasks posted by GattCallback, with the callback's
     * status or new state as arg. E_* events come from write() and setHighPriority().
     */
    static final int GA_CONNECTED = 1;                          // GATT连接事件（连接成功/连接断开）
    static final int GA_SERVICES = 2;                           // GATT服务事件
    static final int GA_DESCRIPTOR = 3;                         // GATT描述符写入事件
    static final int GA_MTU = 4;                                // GATT MTU事件
    static final int GA_RSSI = 5;                               // 接收信号事件
    static final int GA_WRITE = 257;                            // GATT写入事件
    static final int GA_RECEIVE = 258;                          // 收到数据
    private static final int E_WRITE = 513;                     // 提交写入
    private static final int E_MONITOR = 514;                   // 开启/关闭RSSI检测

    /**
     * These values are the delays given to the timer methods, and the write limits grow with size.
     * A 1000-byte transfer gets 3000 + 1000 × 3 = 6000 overall, and each 20-byte chunk waits up to
     * 2000 + 20 × 3 = 2060.
     */
    private static final int CONNECT_TIMEOUT = 10000;           // 连接超时
    private static final int WRITE_EVENT_TIMEOUT = 3000;        // 写入超时
    private static final int WRITE_BASE_TIMEOUT = 2000;         // 写入超时基础时间
    private static final int WRITE_PRE_BYTE_TIMEOUT = 3;        // 每字节增加的写入超时
    private static final int READ_EVENT_TIMEOUT = 3000;         // 读取超时
    private static final int CHECK_PERIOD = 300;                // RSSI读取间隔
    private static final int WRITE_PERIOD = 1;                  // 后续写入时间

    /**
     * Receives GATT callbacks on the Bluetooth stack's threads and does no state work there. Every
     * method drops events from any BluetoothGatt other than the channel's current one and posts a
     * task instead, so state changes happen only in the channel's posted-runnable context.
     */
    public final class GattCallback extends BluetoothGattCallback {
        // 所属的数据通道
        final BleDataChannel channel = BleDataChannel.this;

        @Override
        public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (channel.isCurrentGatt(gatt)) {
                if (LOG.isDebug()) {
                    LOG.debug("MyBluetoothGattCallback.onConnectionStateChange(" + gatt.getDevice() + ", " + status + ", " + newState + ")");
                }

                // The task checks isCurrentGatt again when it runs, because disconnect() may
                // replace gatt between posting and running.
                channel.postRunnable(new ConnectionStateTask(this, gatt, status, newState));
            }
        }

        @Override
        public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (channel.isCurrentGatt(gatt)) {
                if (LOG.isDebug()) {
                    LOG.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getDevice() + ", " + status + ")");
                }

                channel.postRunnable(new ServicesDiscoveredTask(this, gatt, status));
            }
        }

        @Override
        public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (channel.isCurrentGatt(gatt)) {
                if (LOG.isVerbose()) {
                    LOG.verbose("MyBluetoothGattCallback.onCharacteristicWrite(" + gatt.getDevice() + ", " + status + ")");
                }

                channel.postRunnable(new CharacteristicWriteTask(this, gatt, status));
            }
        }

        @Override
        public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (channel.isCurrentGatt(gatt)) {
                final byte[] value = characteristic.getValue();
                // Notifications with a null or empty payload are dropped, so the posted task
                // always carries at least one byte.
                if ((value != null) && (value.length > 0)) {
                    if (LOG.isVerbose()) {
                        LOG.verbose("MyBluetoothGattCallback.onCharacteristicChanged(" + gatt.getDevice() + ", " + value.length + ")");
                    }

                    channel.postRunnable(new CharacteristicChangedTask(this, gatt, value));
                }
            }
        }

        @Override
        public final void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (channel.isCurrentGatt(gatt)) {
                if (LOG.isDebug()) {
                    LOG.debug("MyBluetoothGattCallback.onReadRemoteRssi(" + gatt.getDevice() + ", " + rssi + ", " + status + ")");
                }

                channel.postRunnable(new RssiTask(this, gatt, status, rssi));
            }
        }

        @Override
        public final void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (channel.isCurrentGatt(gatt)) {
                if (LOG.isDebug()) {
                    LOG.debug("MyBluetoothGattCallback.onMtuChanged(" + gatt.getDevice() + ", " + mtu + ", " + status + ")");
                }

                channel.postRunnable(new MtuChangedTask(this, gatt, mtu, status));
            }
        }

        @Override
        public final void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (channel.isCurrentGatt(gatt)) {
                if (LOG.isDebug()) {
                    LOG.debug("MyBluetoothGattCallback.onDescriptorWrite(" + gatt.getDevice() + ", " + status + ")");
                }

                channel.postRunnable(new DescriptorWriteTask(this, gatt, status));
            }
        }
    }

    /**
     * Passed to connectGatt by ConnectTask. When the constructor gets null, the context from
     * AppEnv is used instead.
     */
    public final Context context;

    /**
     * MTU列表，用于检测打印机蓝牙模块MTU值；
     */
    public static int[] mtuSteps = {0xB7, 0x99, 0x7B, 0x3F, 0x17};

    /**
     * 连接通知描述符号的UUID；
     */
    public static UUID notificationDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * 打印机模块数据收发队列；
     */
    public PackageReader reader;

    /**
     * 打印机模块连接参数；
     */
    public BluetoothDevice device;
    /**
     * The current connection, compared by identity in isCurrentGatt. GattReadyTask sets it and
     * disconnect() clears it, so once it is null every late callback from the old link is ignored.
     */
    public BluetoothGatt gatt;

    /**
     * 打印机模块发送数据特征字；
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The PROPERTY_NOTIFY characteristics collected by setupCharacteristics, with the write
     * characteristic first when it also notifies. handleDescriptorMessage enables notifications
     * through their descriptors.
     */
    public List<BluetoothGattCharacteristic> writableCharacteristics;

    /**
     * 打印机模块配置过程参数；
     */
    public List<BluetoothGattDescriptor> pendingDescriptors;

    /**
     * Bytes per characteristic write. GattReadyTask resets it to 20 on each new connection, and it
     * also scales the per-chunk wait in handleWriterMessage.
     */
    public int chunkSize = 20;

    /**
     * 打印机模块写入队列；
     */
    public byte[] writeBuffer;
    /**
     * The next unsent index in writeBuffer and the bytes left after it. handleWriteMessage
     * advances both by each chunk the stack accepts.
     */
    public int writeOffset;
    public int writeRemaining;
    /**
     * A single queued transfer, accepted by write() while writeBuffer is busy. It is promoted when
     * writeRemaining reaches 0 and discarded when the writing states are left.
     */
    public byte[] pendingBuffer;
    public int pendingOffset;
    public int pendingLength;

    public BleDataChannel(Context context) {
        super("DzPrinter.DataChannelBLE");

        this.context = (context == null) ? AppEnv.getContext() : context;

        // Entering S_START runs its enter action, disconnect(). With no gatt yet, that call does
        // nothing.
        changeState(S_START);
    }

    /**
     * Returns true once the connect is scheduled, not when the link is up; progress is reported
     * through notifyConnectionState, and the M_CONNECT timer bounds the wait. An empty address or
     * unavailable Bluetooth returns false without touching the current link.
     */
    public final boolean connectDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        if (!AppEnv.isBluetoothAvailable()) {
            return false;
        }

        ensureHandler();
        // Any previous link is dropped first, so its callbacks fail isCurrentGatt and its close
        // runs on WorkerThread.
        disconnect();

        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and the
            // catch below turns that into false.
            final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            if (device == null) {
                return false;
            }

            // The state changes before ConnectTask is posted, so the CONNECT_TIMEOUT timer is
            // running even if connectGatt never reports back.
            changeState(M_CONNECT);

            WorkerThread.getHandler().post(new ConnectTask(this, device));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a service's characteristics only for services that pass the UUID filters, and null
     * otherwise; an empty list also gives null. For example, 0000180A-0000-1000-8000-00805F9B34FB
     * is rejected because it is a 16-bit UUID on the Bluetooth base UUID. A UUID whose block from
     * index 4 to 8 is FFC0 is rejected too.
     */
    public static List<BluetoothGattCharacteristic> filterCharacteristics(BluetoothGattService service) {
        final String uuid = StringUtil.toUpperCase(service.getUuid().toString());
        if (uuid.startsWith("0000") && uuid.endsWith("-0000-1000-8000-00805F9B34FB")) {
            // 过滤基础UUID上的标准服务（0000xxxx-0000-1000-8000-00805F9B34FB）
            return null;
        }
        if ("FFC0".equals(StringUtil.substringBlock(uuid, 4, 8))) {
            // 过滤FFC0服务
            return null;
        }

        if ((uuid.length() <= 4)) {
            // 过滤标准服务（1800 ~ 2AFF）
            if ((uuid.compareTo("1800") >= 0) && (uuid.compareTo("2AFF") <= 0)) {
                return null;
            }

            // 过滤FFC0服务
            if ("FFC0".equals(uuid)) {
                return null;
            }
        }

        // An empty characteristic list is reported as null, so callers skip the service with a
        // single null check.
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        return ((characteristics != null) && (characteristics.size() > 0)) ? characteristics : null;
    }

    /**
     * Chooses writeCharacteristic in two passes and then lists the notifying characteristics. Pass
     * one wants a single characteristic with both NOTIFY and WRITE_NO_RESPONSE. Pass two accepts,
     * within one service, the first WRITE_NO_RESPONSE characteristic plus any NOTIFY one. A
     * candidate counts only if setCharacteristicNotification(…, true) succeeds. With onAll false
     * only the services kept by filterCharacteristics are searched. The method returns true only
     * with a write characteristic and at least one notifying characteristic.
     */
    public final boolean setupCharacteristics(final List<BluetoothGattService> gattServices, boolean onAll) {
        if ((gattServices == null) || (gattServices.size() <= 0)) {
            return false;
        }

        if (gatt == null) {
            return false;
        }

        List<BluetoothGattCharacteristic> characteristics;

        // 优先查找同时支持通知和无响应写入的特征字
        for (BluetoothGattService gattService : gattServices) {
            // Both passes stop as soon as the field is set, so pass two runs only when pass one
            // found nothing.
            if (writeCharacteristic != null) {
                break;
            }

            if (onAll) {
                characteristics = gattService.getCharacteristics();
            } else {
                characteristics = filterCharacteristics(gattService);
            }
            if (characteristics == null) {
                continue;
            }

            for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    continue;
                } else if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                    continue;
                }

                try {
                    // Enabling notification locally can return false or throw. Either way the
                    // candidate is skipped and the search continues.
                    if (!gatt.setCharacteristicNotification(gattCharacteristic, true)) {
                        continue;
                    }

                    writeCharacteristic = gattCharacteristic;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 其次在同一服务中分别查找写入特征字和通知特征字
        for (BluetoothGattService gattService : gattServices) {
            if (writeCharacteristic != null) {
                break;
            }

            if (onAll) {
                characteristics = gattService.getCharacteristics();
            } else {
                characteristics = filterCharacteristics(gattService);
            }
            if (characteristics == null) {
                continue;
            }

            // This local shadows the field, so the field is set only after a notifying partner in
            // the same service has been enabled.
            BluetoothGattCharacteristic writeCharacteristic = null;
            for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                    continue;
                }
                writeCharacteristic = gattCharacteristic;
                break;
            }

            if (writeCharacteristic == null) {
                continue;
            }

            // The partner may be the write characteristic itself if it also notifies.
            for (BluetoothGattCharacteristic otherCharacteristic : characteristics) {
                if ((otherCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    continue;
                }

                try {
                    if (!gatt.setCharacteristicNotification(otherCharacteristic, true)) {
                        continue;
                    }
                    this.writeCharacteristic = writeCharacteristic;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 没有发送数据特征字的话，通信建立失败；
        if (writeCharacteristic == null) {
            return false;
        }

        writableCharacteristics = new ArrayList<>();
        if ((this.writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            writableCharacteristics.add(this.writeCharacteristic);
        }

        for (BluetoothGattService gattService : gattServices) {
            if (onAll) {
                characteristics = gattService.getCharacteristics();
            } else {
                characteristics = filterCharacteristics(gattService);
            }
            if (characteristics == null) {
                continue;
            }

            // Every other NOTIFY characteristic in the searched services is added, even those
            // never enabled locally. The descriptor phase writes their configuration descriptors
            // on the remote side.
            for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                if (gattCharacteristic != this.writeCharacteristic) {
                    if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                        continue;
                    }
                    writableCharacteristics.add(gattCharacteristic);
                }
            }
        }
        return !writableCharacteristics.isEmpty();
    }

    /**
     * An identity check under the channel's monitor, the same lock GattReadyTask and disconnect()
     * hold when they replace gatt. Callbacks and tasks use it to ignore events from stale
     * connections.
     */
    public final boolean isCurrentGatt(BluetoothGatt gatt) {
        synchronized (this) {
            return (gatt == this.gatt);
        }
    }

    @Override
    public final int handleState(int state, int event, int arg, Object obj) {
        switch (state) {
            case S_START:
                if (event == S_ENTER) {
                    // Entering the idle state drops any link. When GattCloseDoneTask re-enters
                    // S_START, gatt is already null, so this does not loop.
                    disconnect();
                }
                return 0;

            case M_LINK:
                switch (event) {
                    case S_ENTER:
                        notifyConnectionState(Printer.ConnectionState.Connecting);
                        // One CONNECT_TIMEOUT bounds the whole link-up sequence, on top of each
                        // sub-state's own timer. When it expires the link falls back to S_START.
                        sendTimeoutEvent(CONNECT_TIMEOUT);
                        break;
                    case S_EXIT:
                        removeTimeoutEvent();
                        break;
                    case S_TIMEOUT:
                        changeState(S_START);
                        return 1;
                    default:
                        break;
                }
                return 0;

            case M_CONNECT:
                return handleConnectMessage(event, arg);
            case M_SERVICES:
                return handleServicesMessage(event, arg);
            case M_DESCRIPTOR:
                return handleDescriptorMessage(event);
            case M_MTU:
                return handleMtuMessage(event, arg);
            case M_ONLINE:
                return handleOnlineMessage(event, obj);

            case M_CONNECTED:
                switch (event) {
                    // write() must fill writeBuffer before dispatching, because M_WRITE starts
                    // sending from it on its first timer tick.
                    case E_WRITE:
                        changeState(M_WRITE);
                        return 1;
                    case E_MONITOR:
                        // arg 1 starts RSSI polling. arg 0 is accepted here without a change;
                        // M_MONITOR handles stopping.
                        if (arg != 0) {
                            changeState(M_MONITOR);
                        }
                        return 1;
                    default:
                        return 0;
                }

            case M_MONITOR:
                return handleMonitorMessage(event, arg, obj);
            case M_WRITING:
                return handleWritingMessage(event, arg);
            case M_WRITE:
                return handleWriteMessage(event);
            case M_WRITER:
                return handleWriterMessage(event, arg);

            default:
                return 0;
        }
    }

    /**
     * The reader is created on enter and cleared on exit, so hasSink() tells write() and
     * setHighPriority() whether the link is usable. Received bytes are handed to it for parsing.
     */
    public final int handleOnlineMessage(int event, Object obj) {
        switch (event) {
            case GA_RECEIVE:
                reader.receiveBytes((byte[]) obj);
                return 1;
            case S_ENTER:
                synchronized (this) {
                    // Replaced under the lock because hasSink() reads it under the same lock.
                    reader = new ChannelSink(this);
                }
                notifyConnectionState(Printer.ConnectionState.Connected);
                return 0;
            case S_EXIT:
                synchronized (this) {
                    reader = null;
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Tries the sizes in mtuSteps in descending order until one succeeds. reserved, an inherited
     * field, holds the current index.
     */
    public final int handleMtuMessage(int event, int arg) {
        switch (event) {
            case S_ENTER:
                // On API 23 and above, except for one manufacturer matched by name, the trials
                // start at index 0. Otherwise they start at length − 2 = 3, so only the last two
                // sizes are tried.
                reserved = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StringUtil.equalsIgnoreCaseNullSafe(Build.MANUFACTURER, "LeMobile")) ? 0 : (mtuSteps.length - 2);
                sendActionEvent(1L);
                return 0;
            case S_EXIT:
                removeTimerEvent();
                removeActionEvent();
                return 0;
            case S_ACTION:
                try {
                    // If requestMtu is accepted, the handler waits up to READ_EVENT_TIMEOUT for
                    // GA_MTU. If it is refused or throws, MTU setup ends and the link goes ready
                    // with its current size.
                    if (gatt.requestMtu(mtuSteps[reserved])) {
                        sendTimerEvent(READ_EVENT_TIMEOUT);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                changeState(M_READY);
                return 1;
            case GA_MTU:
            case S_TIMER:
                // MTU设置成功或已尝试所有MTU值，否则尝试下一个MTU值
                if (((event == GA_MTU) && (arg == 0)) || (++reserved >= mtuSteps.length)) {
                    changeState(M_READY);
                } else {
                    sendActionEvent(1L);
                }
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Waits for the connect callback. STATE_CONNECTED starts service discovery. Other states are
     * consumed without a change, and ConnectionStateTask calls disconnect() on STATE_DISCONNECTED.
     */
    public final int handleConnectMessage(int event, int arg) {
        switch (event) {
            case S_ENTER:
                sendTimerEvent(CONNECT_TIMEOUT);
                return 0;
            case S_EXIT:
                removeTimerEvent();
                return 0;
            case S_TIMER:
                changeState(S_START);
                return 1;
            case GA_CONNECTED:
                if (arg == BluetoothProfile.STATE_CONNECTED) {
                    try {
                        // High priority is only a request. A failure here is ignored and discovery
                        // still proceeds.
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    try {
                        // If discoverServices returns false or throws, nothing more can happen on
                        // this link, so it resets to S_START.
                        if (gatt.discoverServices()) {
                            changeState(M_SERVICES);
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    changeState(S_START);
                }
                return 1;
            default:
                return 0;
        }
    }

    public final int handleServicesMessage(int event, int arg) {
        switch (event) {
            case S_ENTER:
                // Connected2 is reported once the GATT link is up, and the services must then
                // arrive within CONNECT_TIMEOUT.
                notifyConnectionState(Printer.ConnectionState.Connected2);
                sendTimerEvent(CONNECT_TIMEOUT);
                return 0;
            case S_EXIT:
                removeTimerEvent();
                return 0;
            case S_TIMER:
                changeState(S_START);
                return 1;
            case GA_SERVICES:
                try {
                    if (arg == BluetoothGatt.GATT_SUCCESS) {
                        // The filtered search runs first, and only if it fails are all services,
                        // standard ones included, searched. A non-success status or a failed
                        // search resets the link.
                        if (setupCharacteristics(gatt.getServices(), false) || setupCharacteristics(gatt.getServices(), true)) {
                            changeState(M_DESCRIPTOR);
                            return 1;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                changeState(S_START);
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Writes ENABLE_NOTIFICATION_VALUE to the queued descriptors one at a time, each waiting for
     * the previous descriptor callback. Each GA_DESCRIPTOR, whatever its status, or S_ACTION
     * submits the next write. An empty queue moves on to M_MTU, and 3000 with no callback resets
     * the link.
     */
    public final int handleDescriptorMessage(int event) {
        switch (event) {
            case S_ENTER:
                List<BluetoothGattDescriptor> readableDescriptors = new ArrayList<>();
                pendingDescriptors = new ArrayList<>();
                BluetoothGattDescriptor notificationDescriptor;
                // Queue order puts every characteristic's configuration descriptor first and all
                // other descriptors after them. For example, A{CCCD, X} and B{CCCD} give A.CCCD,
                // B.CCCD, X.
                for (final BluetoothGattCharacteristic characteristic : writableCharacteristics) {
                    final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                    if ((notificationDescriptor = characteristic.getDescriptor(notificationDescriptorUuid)) != null) {
                        pendingDescriptors.add(notificationDescriptor);
                        readableDescriptors.addAll(descriptors);
                        // Removed here so the configuration descriptor is not queued twice.
                        readableDescriptors.remove(notificationDescriptor);
                    } else {
                        readableDescriptors.addAll(descriptors);
                    }
                }

                pendingDescriptors.addAll(readableDescriptors);
                // The timer starts on enter so a stalled callback cannot hold the link forever.
                // The first write follows after 10.
                sendTimerEvent(WRITE_EVENT_TIMEOUT);
                sendActionEvent(10L);
                return 0;
            case S_EXIT:
                pendingDescriptors = null;
                removeTimerEvent();
                removeActionEvent();
                return 0;
            case S_TIMER:
                changeState(S_START);
                return 1;
            case GA_DESCRIPTOR:
            case S_ACTION:
                if ((pendingDescriptors == null) || pendingDescriptors.isEmpty()) {
                    changeState(M_MTU);
                    return 1;
                }

                final BluetoothGattDescriptor descriptor = pendingDescriptors.get(0);
                pendingDescriptors.remove(0);

                try {
                    // An accepted write re-arms the timer and waits for its callback. A refused or
                    // throwing write is skipped, and the next descriptor is tried after 10.
                    if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(descriptor)) {
                        sendTimerEvent(WRITE_EVENT_TIMEOUT);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                sendActionEvent(10L);
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Polls RSSI while high priority is on, keeping one read in flight. The next read comes
     * CHECK_PERIOD after each result, or READ_EVENT_TIMEOUT later when a read cannot be started.
     */
    public final int handleMonitorMessage(int event, int arg, Object obj) {
        switch (event) {
            case S_ENTER:
                sendTimerEvent(10L);
                return 0;
            case S_EXIT:
                removeTimerEvent();
                return 0;
            case S_TIMER:
                try {
                    if (gatt.readRemoteRssi()) {
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                sendTimerEvent(READ_EVENT_TIMEOUT);
                return 1;
            case E_MONITOR:
                // arg 0, from setHighPriority(false), stops polling by returning to M_READY.
                if (arg == 0) {
                    changeState(M_READY);
                }
                return 0;
            case GA_RSSI:
                if (arg == BluetoothGatt.GATT_SUCCESS) {
                    // Only successful reads with a negative value are reported. A reading of 0 or
                    // above is dropped, but polling continues.
                    if (obj instanceof Integer) {
                        final int rssi = (Integer) obj;
                        if (rssi < 0) {
                            reportRssi(rssi);
                        }
                    }
                }
                sendTimerEvent(CHECK_PERIOD);
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Each timer tick submits one chunk of at most chunkSize bytes and then hands over to
     * M_WRITER. When the current buffer is exhausted, the handler either promotes the pending
     * buffer and keeps writing or finishes successfully. For example, 45 bytes with chunkSize 20
     * go out as 20, 20 and 5 over three visits.
     */
    public final int handleWriteMessage(int event) {
        int count;
        switch (event) {
            case S_ENTER:
                sendTimerEvent(0L);
                return 0;
            case S_EXIT:
                removeTimerEvent();
                return 0;
            case S_TIMER:
                if (writeRemaining <= 0) {
                    if (pendingBuffer != null) {
                        writeBuffer = pendingBuffer;
                        writeOffset = pendingOffset;
                        writeRemaining = pendingLength;
                        pendingBuffer = null;

                        count = writeRemaining;
                        if (LOG.isInfo()) {
                            LOG.info("DataChannelBLE.write(" + count + ") for pending data");
                        }
                        // The handler stays in M_WRITE and continues with the promoted data after
                        // WRITE_PERIOD. pendingBuffer is cleared so write() can queue another
                        // transfer.
                        sendTimerEvent(WRITE_PERIOD);
                        return 1;
                    }
                    onWriteFinished(true);
                } else {
                    try {
                        count = Math.min(writeRemaining, chunkSize);

                        final byte[] data;
                        // Checks the slice bounds, including int overflow of writeOffset + count,
                        // and clips end to the array. For example, writeOffset 40 and count 5 in a
                        // 45-byte array give end 45 and a 5-byte copy.
                        if ((writeBuffer != null) && (writeOffset >= 0) && (writeOffset + count >= 0) && (writeOffset < writeOffset + count) && (writeOffset < writeBuffer.length)) {
                            final int end = (writeOffset + count > writeBuffer.length) ? writeBuffer.length : (writeOffset + count);
                            data = new byte[end - writeOffset];
                            ParseOptions.copyBytesRange(data, 0, writeBuffer, writeOffset, end);
                        } else {
                            data = null;
                        }

                        if (LOG.isDebug()) {
                            LOG.debug("mBluetoothGatt.writeCharacteristic() count = " + count);
                        }

                        // Write-without-response matches the property that setupCharacteristics
                        // required of this characteristic.
                        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        if (writeCharacteristic.setValue(data) && gatt.writeCharacteristic(writeCharacteristic)) {
                            // The offsets advance only after the stack accepts the chunk. A
                            // refusal or an exception ends the whole transfer as failed.
                            writeOffset += count;
                            writeRemaining -= count;

                            changeState(M_WRITER);
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    onWriteFinished(false);
                }
                return 1;
            default:
                return 0;
        }
    }

    public final int handleWriterMessage(int event, int arg) {
        switch (event) {
            case S_ENTER:
                // If no write callback arrives, the timer still returns to M_WRITE for the next
                // chunk; with chunkSize 20 that happens after 2000 + 20 × 3 = 2060.
                sendTimerEvent(WRITE_BASE_TIMEOUT + chunkSize * WRITE_PRE_BYTE_TIMEOUT);
                return 0;
            case S_EXIT:
                removeTimerEvent();
                return 0;
            case S_TIMER:
                changeState(M_WRITE);
                return 1;
            case GA_WRITE:
                if ((writeBuffer != null) && (arg == BluetoothGatt.GATT_SUCCESS)) {
                    // A successful callback shortens the wait to 4 (chunkSize ≤ 20) or 15, so the
                    // next chunk follows quickly.
                    sendTimerEvent((chunkSize <= 20) ? 4L : 15L);
                }
                // GA_WRITE returns 0 here. The failure status is acted on in handleWritingMessage.
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Guards the whole transfer: it sets one timeout on entry, fails on any non-success write
     * callback, and clears both buffers on exit. A queued pending write is therefore dropped when
     * a transfer ends.
     */
    public final int handleWritingMessage(final int event, final int arg) {
        switch (event) {
            case GA_WRITE:
                if ((writeBuffer != null) && (arg != BluetoothGatt.GATT_SUCCESS)) {
                    onWriteFinished(false);
                }
                return 1;
            case S_ENTER:
                if (LOG.isDebug()) {
                    LOG.debug("mBluetoothGatt.writeCharacteristic() start " + writeRemaining + ((writeRemaining >= 2) ? (", command " + HexValue.toHex(writeBuffer[writeOffset + 1])) : ""));
                }

                // The overall limit comes from the bytes remaining at entry. For example, 500
                // bytes give 3000 + 500 × 3 = 4500.
                sendTimeoutEvent(WRITE_EVENT_TIMEOUT + writeRemaining * WRITE_PRE_BYTE_TIMEOUT);
                return 0;
            case S_EXIT:
                if (LOG.isDebug()) {
                    LOG.debug("mBluetoothGatt.writeCharacteristic() finished.");
                }

                pendingBuffer = null;
                writeBuffer = null;
                removeTimeoutEvent();
                return 0;
            case S_TIMEOUT:
                onWriteFinished(false);
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Clears writeBuffer so write() can start a new transfer, reports the result, and returns to
     * M_READY. Leaving the writing states also clears pendingBuffer.
     */
    public final void onWriteFinished(final boolean success) {
        writeBuffer = null;
        if (success) {
            LOG.info("DataChannelBLE.writeFinished() success.");
        } else {
            LOG.warn("DataChannelBLE.writeFinished() failed.");
        }

        notifyWriteDone(success);

        changeState(M_READY);
    }

    /**
     * Clears the connection fields under the lock so isCurrentGatt rejects the old gatt at once,
     * then closes it on WorkerThread. GattCloseTask and GattCloseDoneTask then reset the state to
     * S_START and report Disconnected. With no gatt, the call does nothing.
     */
    @Override
    public final void disconnect() {
        BluetoothGatt gatt = this.gatt;
        if (gatt != null) {
            synchronized (this) {
                this.device = null;
                this.gatt = null;

                this.writeCharacteristic = null;
                this.writableCharacteristics = null;
            }
            WorkerThread.getHandler().post(new GattCloseTask(this, gatt));
        }
    }

    @Override
    public final String getAddress() {
        synchronized (this) {
            return BluetoothUtils.addressOf(device);
        }
    }

    /**
     * Starts or queues a transfer and returns before any byte is sent; the result comes later
     * through notifyWriteDone. The array is kept by reference and sliced as it is sent, so the
     * caller must leave it unchanged until then. One transfer runs and one may wait, so a third
     * call while both slots are taken returns false.
     */
    @Override
    public final boolean write(final byte[] data, final int offset, final int length) {
        if ((data == null) || (length <= 0) || (offset < 0)) {
            return false;
        }

        if (offset + length > data.length) {
            return false;
        }

        if (!hasSink()) {
            return false;
        }

        if (writeBuffer != null) {
            if (pendingBuffer != null) {
                return false;
            }

            pendingBuffer = data;
            pendingOffset = offset;
            pendingLength = length;
            if (LOG.isInfo()) {
                LOG.info("DataChannelBLE.write(" + length + ") is pending successfully");
            }
            return true;
        }

        writeBuffer = data;
        writeOffset = offset;
        writeRemaining = length;

        // If no state accepts E_WRITE, the buffer is released and the call fails.
        if (dispatchToStates(E_WRITE, 0, null) == 0) {
            writeBuffer = null;
            return false;
        }

        if (LOG.isInfo()) {
            LOG.info("DataChannelBLE.write(" + length + ") is submitted successfully");
        }
        return true;
    }

    /**
     * True only while the online states hold a reader, that is after the link-up sequence finishes
     * and before the link is left.
     */
    public final boolean hasSink() {
        synchronized (this) {
            return (this.reader != null);
        }
    }

    /**
     * serious = true starts periodic RSSI reads and false stops them. The call is refused while
     * not online.
     */
    @Override
    public final boolean setHighPriority(boolean serious) {
        if (!hasSink()) {
            return false;
        }

        return dispatchToStates(E_MONITOR, serious ? 1 : 0, null) != 0;
    }

    @Override
    public final boolean isSupported(ExtendedPrinter.PrinterParam param) {
        // Supported only when bit 0 of attributeFlags is set.
        return (param.attributeFlags & 1) != 0;
    }

    /**
     * Forwards the listener to the current reader. With no reader the call has no effect, and a
     * reader created later does not get this listener.
     */
    @Override
    public final void setCallback(Notifier.Listener callback) {
        if (reader != null) {
            reader.handleEvent(callback);
        }
    }
}
