/*
 * Simulates a Bluetooth LE printer in Robolectric for BleDataChannel tests. The constructor
 * registers a bonded device and an interceptor that runs at every connect. For each new GATT the
 * interceptor adds the service, wraps the channel's callback in Recorder and, if answers is set,
 * reports the connection from a background thread. Recorder appends each characteristic write to
 * received under the outer instance's lock, which written() also takes. send and dropLink act on
 * the latest GATT, so a connect must come first. await pumps the main looper so that queued
 * callbacks and timers run.
 */
package printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Assert;

import printer.ble.BleDataChannel;

/**
 * Robolectric's Bluetooth shadows as the printer: a bonded device whose GATT has one service with a
 * notify + write-without-response characteristic. Each connect gets a new GATT that comes up once
 * the channel holds it, and records every write.
 */
public final class ShadowPrinters {
    public static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID DATA = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");

    public final BluetoothDevice device;
    /**
     * Only touched under this instance's monitor, by Recorder when appending and by written() when
     * copying.
     */
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Null until the first connect, and replaced at every reconnect, so send and dropLink always
     * use the newest link.
     */
    public volatile BluetoothGatt gatt;
    /**
     * Read afresh at each connect; when false the new GATT never reports a connection, so the
     * channel's connect never completes.
     */
    public volatile boolean answers = true;

    public ShadowPrinters(String name, String mac, int type, final BleDataChannel channel) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // AppEnv.isBluetoothAvailable counts the adapter only when it is enabled.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Copies the current bonded set, so devices that earlier instances added stay bonded
        // alongside this one.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        // Runs for every GATT connection Robolectric opens to this device, so each reconnect gets
        // a fresh service and a fresh Recorder.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            // The descriptor carries the UUID the channel writes to turn notifications on, so that
            // write has a target.
            data.addDescriptor(new BluetoothGattDescriptor(BleDataChannel.notificationDescriptorUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(data);
            shadowOf(newGatt).addDiscoverableService(service);
            // Lets setCharacteristicNotification succeed for this characteristic on the shadow
            // GATT.
            shadowOf(newGatt).allowCharacteristicNotification(data);
            gatt = newGatt;
            // The callback read back from the shadow is now the Recorder, so writes are recorded
            // and everything else is forwarded unchanged to the channel.
            shadowOf(newGatt).setGattCallback(new Recorder(shadowOf(newGatt).getGattCallback()));
            if (answers) {
                // Polls every 5 ms until the channel has stored this GATT, for at most 5000 ms,
                // and then reports the connection anyway. Its connection-state callback can then
                // match its own GATT.
                new Thread(() -> {
                    long end = System.currentTimeMillis() + 5000;
                    while (channel.gatt != newGatt && System.currentTimeMillis() < end) {
                        sleep(5);
                    }
                    shadowOf(newGatt).notifyConnection(mac);
                }).start();
            }
        });
    }

    /** Every chunk written to the printer, in order. */
    public synchronized byte[] written() {
        return received.toByteArray();
    }

    /** Records what is written, and hands every callback on to the channel's. */
    final class Recorder extends BluetoothGattCallback {
        final BluetoothGattCallback channelCallback;

        Recorder(BluetoothGattCallback channelCallback) {
            this.channelCallback = channelCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            channelCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            channelCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            channelCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            channelCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The characteristic's value holds the chunk just written; appending it under the
            // outer lock keeps written() from seeing a half-copied chunk.
            byte[] value = characteristic.getValue();
            synchronized (ShadowPrinters.this) {
                received.write(value, 0, value.length);
            }
            // Recording comes before forwarding, so the bytes are already in received when the
            // channel reacts to the write finishing.
            channelCallback.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            channelCallback.onCharacteristicChanged(g, characteristic);
        }
    }

    /** The printer sends bytes through its notify characteristic. */
    public void send(byte[] value) {
        BluetoothGattCharacteristic data = gatt.getService(SERVICE).getCharacteristic(DATA);
        data.setValue(value);
        // Calls the installed callback directly on the caller's thread; that callback is the
        // Recorder, which forwards it to the channel.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
    }

    /** The printer drops the link. */
    public void dropLink() {
        // Goes through the shadow using the device's address, so the channel sees a disconnect
        // just as for a real link loss.
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s. The clock, which the
     * channel's timers follow on every thread, moves 10 ms a round.
     */
    public static void await(String what, BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time. With at least 5 ms of sleep a round, that is at
        // most about 3000 rounds, which advances the looper clock by at most about 30 s.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real sleep between rounds lets other threads, such as the one reporting the
            // connection, make progress.
            sleep(5);
        }
        Assert.fail("Timed out waiting for " + what);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
