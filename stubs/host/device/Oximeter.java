/*
 * Stand-in for the Bluetooth LE pulse oximeter, used by the tests and the README's Start example.
 * Built on Robolectric's Bluetooth shadows: the phone has Bluetooth LE and it is on; the oximeter
 * advertises under the name it is given, accepts the GATT connection the app makes, offers service
 * fff0 with the notify characteristic fff3 (and its 0x2902 descriptor) and the write characteristic
 * fff2, sends the frames the app parses on fff3 (0x80 wave, 0x81 pulse/SpO2/PI, 0x82 limits) and
 * keeps the bytes the app writes to fff2. What it sends reaches the app on the main looper, as the
 * phone's Bluetooth stack would deliver it, so a test idles the main looper after each step.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Oximeter {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID ALTERNATE_SERVICE = UUID.fromString("cdeacb80-5235-4c07-8846-93a37ee6b86d");
    static final UUID ALTERNATE_NOTIFY = UUID.fromString("cdeacb81-5235-4c07-8846-93a37ee6b86d");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final boolean alternate;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    private boolean noNotifyDescriptor;

    public Oximeter(String name, String address) {
        this(name, address, false);
    }

    /**
     * With alternate true the oximeter is of the other family the app accepts: service cdeacb80
     * with the notify characteristic cdeacb81 and no write characteristic.
     */
    public Oximeter(String name, String address, boolean alternate) {
        this.alternate = alternate;
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf(phone.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = phone.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The adapter keeps one device per address, so the app's scan result and its
        // getRemoteDevice(address) give this same device.
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * Advertises once: every LE scan running now whose filters let the advertisement through (an
     * empty or missing filter list lets all through) gets a scan result with this device.
     */
    public void advertise() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = Arrays.copyOf(new byte[] {2, 0x01, 0x06, (byte) (name.length + 1), 0x09}, 5 + name.length);
        System.arraycopy(name, 0, record, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                    || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)))) {
                main.post(() -> scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
    }

    /** Runs inside the app's connectGatt: gives the new connection this oximeter's services. */
    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(alternate ? ALTERNATE_SERVICE : SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(
                alternate ? ALTERNATE_NOTIFY : NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        if (noNotifyDescriptor) {
            notifyCharacteristic.getDescriptors().clear();
        }
        service.addCharacteristic(notifyCharacteristic);
        if (!alternate) {
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        gatt = newGatt;
        notify = notifyCharacteristic;
        notifying = false;
    }

    /**
     * Sends one notification with these bytes on the notify characteristic. Only a connected
     * oximeter whose 0x2902 descriptor the app has set to "notify" sends; returns whether it did.
     */
    public boolean send(int... frame) {
        if (gatt == null || !shadowOf(gatt).isConnected() || !notifying) {
            return false;
        }
        byte[] value = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            value[i] = (byte) frame[i];
        }
        BluetoothGatt to = gatt;
        BluetoothGattCharacteristic characteristic = notify;
        main.post(() -> {
            characteristic.setValue(value);
            shadowOf(to).getGattCallback().onCharacteristicChanged(to, characteristic, value);
        });
        return true;
    }

    /**
     * A 0x80 frame of 14 bytes: up to 10 wave samples in bytes 1-10 (0 after the last), the battery
     * in % in byte 11, and two bytes 0.
     */
    public boolean sendWave(int battery, int... samples) {
        if (samples.length > 10) {
            throw new IllegalArgumentException("at most 10 samples a frame");
        }
        int[] frame = new int[14];
        frame[0] = 0x80;
        System.arraycopy(samples, 0, frame, 1, samples.length);
        frame[11] = battery;
        return send(frame);
    }

    /** A 0x81 frame: pulse rate, SpO2 in %, PI in tenths of a %. */
    public boolean sendValues(int pulse, int spo2, int pi) {
        return send(0x81, pulse, spo2, pi);
    }

    /** A 0x82 frame: the alarm limits kept in the oximeter. */
    public boolean sendLimits(int oxyMax, int oxyMin, int bmpMax, int bmpMin) {
        return send(0x82, oxyMax, oxyMin, bmpMax, bmpMin);
    }

    /** The oximeter drops the connection (switched off, out of range). */
    public void disconnect() {
        BluetoothGatt from = gatt;
        notifying = false;
        if (from != null) {
            // The phone's stack refuses writes to a dropped device.
            shadowOf(from).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED);
            main.post(() -> shadowOf(from).notifyDisconnection(device.getAddress()));
        }
    }

    /**
     * A firmware whose notify characteristic has no 0x2902 descriptor, so notifications can't be
     * switched on; for the next connection.
     */
    public Oximeter withoutNotifyDescriptor() {
        noNotifyDescriptor = true;
        return this;
    }

    /** The values the app wrote to the write characteristic, in order. */
    public List<byte[]> written() {
        return Collections.unmodifiableList(written);
    }

    /** Whether the app has set the notify characteristic's 0x2902 descriptor to "notify". */
    public boolean notifying() {
        return notifying;
    }

    /**
     * Sits between Robolectric's BluetoothGatt and the app's callback, as the phone's stack does:
     * takes in what the app writes to the oximeter and passes every callback on.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && WRITE.equals(c.getUuid())) {
                written.add(c.getValue().clone());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && CCCD.equals(d.getUuid()) && d.getCharacteristic() == notify) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) {
            app.onCharacteristicChanged(g, c, v);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            app.onCharacteristicRead(g, c, v, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] v) {
            app.onDescriptorRead(g, d, status, v);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int tx, int rx, int status) {
            app.onPhyUpdate(g, tx, rx, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int tx, int rx, int status) {
            app.onPhyRead(g, tx, rx, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            app.onConnectionUpdated(g, interval, latency, timeout, status);
        }

        @Override
        public void onSubrateChange(BluetoothGatt g, int factor, int latency, int cont, int timeout, int status) {
            app.onSubrateChange(g, factor, latency, cont, timeout, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            app.onServiceChanged(g);
        }
    }
}
