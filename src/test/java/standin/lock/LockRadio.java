package standin.lock;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.zenlavex.homemate.ble.frame.BleDataSender;
import com.zenlavex.homemate.uart.UartManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts stand-in locks (LockDevice) in Bluetooth range of the app under Robolectric: Bluetooth LE on,
 * the permissions and location it asks for, each lock advertised to scans under its name, and a GATT
 * link to it with the Nordic UART service. What the app writes to RX goes to the lock; what the lock
 * answers comes back as TX notifications, from a thread of its own as a radio would. A lock that
 * installed new firmware drops the link a moment after its last report and comes back after rebootMs.
 */
public final class LockRadio {
    static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Map<String, LockDevice> locks = new LinkedHashMap<>();
    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lock-radio");
        t.setDaemon(true);
        return t;
    });
    public volatile long rebootMs = 3000;
    /** How long the "moment" of the lock (LockDevice) takes. */
    public volatile long momentMs = 300;

    private LockRadio() {
    }

    /**
     * The locks of those names (stubs/data/lock/locks.json) in range of the app.
     */
    public static LockRadio install(String... names) throws IOException {
        LockRadio radio = new LockRadio();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        for (String name : names) {
            LockDevice lock = LockDevice.load(StandIns.defaultDataDir(), name);
            radio.locks.put(name, lock);
            BluetoothDevice device = adapter.getRemoteDevice(lock.address());
            shadowOf(device).setName(lock.name());
            shadowOf(device).setGattConnectionInterceptor(gatt -> radio.attach(lock, gatt));
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        }
        return radio;
    }

    public LockDevice lock(String name) {
        return locks.get(name);
    }

    /**
     * Takes the locks out of range: the app's link is dropped (its BLE singletons outlive a test).
     */
    public void stop() {
        air.shutdownNow();
        UartManager.getInstance().clearCache();
        BleDataSender.getInstance().clearCommands();
    }

    private void attach(LockDevice lock, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        shadow.setGattCallback(new Link(lock, gatt, tx, shadow.getGattCallback()));
        // A link comes up a moment after the app asked for it, as over the air.
        air.execute(() -> {
            pause(momentMs);
            shadow.notifyConnection(lock.address());
        });
    }

    /**
     * Between the app's GATT callback and the shadow: hands written bytes to the lock and its
     * answers back as notifications.
     */
    private final class Link extends BluetoothGattCallback {
        private final LockDevice lock;
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic tx;
        private final BluetoothGattCallback app;
        private volatile boolean rebooting;

        Link(LockDevice lock, BluetoothGatt gatt, BluetoothGattCharacteristic tx, BluetoothGattCallback app) {
            this.lock = lock;
            this.gatt = gatt;
            this.tx = tx;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (rebooting && newState == BluetoothProfile.STATE_CONNECTED) {
                return;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] bytes = characteristic.getValue().clone();
            air.execute(() -> deliver(lock.write(bytes)));
            app.onCharacteristicWrite(g, characteristic, status);
        }

        private void deliver(List<byte[]> notifications) {
            for (byte[] chunk : notifications) {
                if (chunk == null) {
                    pause(momentMs);
                    continue;
                }
                tx.setValue(chunk);
                app.onCharacteristicChanged(gatt, tx);
            }
            if (lock.takeRebootPending()) {
                pause(momentMs);
                rebooting = true;
                shadowOf(gatt).notifyDisconnection(lock.address());
                air.execute(() -> {
                    pause(rebootMs);
                    rebooting = false;
                    shadowOf(gatt).notifyConnection(lock.address());
                });
            }
        }
    }

    private static void pause(long ms) {
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
