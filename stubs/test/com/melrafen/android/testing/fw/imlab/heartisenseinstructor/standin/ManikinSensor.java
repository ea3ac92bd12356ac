package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for a manikin's CPR sensor kit on Bluetooth LE (the device ble/BleServiceA..F talk to),
 * which can't be had here. It lives on Robolectric's Bluetooth shadows: it advertises to the default
 * adapter's scanner (name, RSSI -50, AD type 0x14 with EA FE, and with a colour ID the manufacturer
 * data the scan list reads it from: company 0xFFFF, colour, number), answers the app's own connectGatt,
 * discoverServices, reads and writes with the GATT table the services look for, keeps what the app
 * writes, and while notifications are on for the data characteristic sends a frame every 100 ms
 * computed from a compression and breath profile. Connection, discovery and notifications reach the
 * app on the main looper after the call that caused them returned; reads and writes are answered
 * inline on the caller's thread (that is how the shadow does them). A connection forms only while
 * the kit advertises. Only f000feea is looked up by service UUID in the app; the other service
 * UUIDs are this stand-in's. Use:
 * <pre>
 * ManikinSensor kit = new ManikinSensor("Kit 1", "C0:FF:EE:00:00:01").model("UU02AN").firmware("2.2.7")
 *         .breathCalibration(2500).breathSensor(true).led().advertise();
 * kit.compressions(55, 110, 0).breaths(500, 30, 2);   // any time, also while streaming
 * kit.getNickname(); kit.getLastWriteUuid(); kit.dropLink();
 * </pre>
 */
public class ManikinSensor {

    public static final UUID SENSOR_SERVICE = UUID.fromString("f000feea-6865-6172-7469-73656e7365ae");
    public static final UUID DATA = UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae");
    public static final UUID BREATH_CONNECTION = UUID.fromString("f000feec-6865-6172-7469-73656e7365ae");
    public static final UUID LED = UUID.fromString("f000feed-6865-6172-7469-73656e7365ae");
    public static final UUID NICKNAME = UUID.fromString("f0001111-6865-6172-7469-73656e7365ae");
    public static final UUID CALIBRATION = UUID.fromString("f0001112-6865-6172-7469-73656e7365ae");
    public static final UUID COLOR_ID = UUID.fromString("f0001113-6865-6172-7469-73656e7365ae");
    public static final UUID PIEZO = UUID.fromString("f0001114-6865-6172-7469-73656e7365ae");
    public static final UUID UNIV_MODEL = UUID.fromString("f0001115-6865-6172-7469-73656e7365ae");
    public static final UUID PIEZO_USER = UUID.fromString("f0001116-6865-6172-7469-73656e7365ae");
    public static final UUID DFU = UUID.fromString("f0000001-6865-6172-7469-73656e7365ae");
    public static final UUID DFU_CUBE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID BUZZER = UUID.fromString("00001525-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID SETTINGS_SERVICE = UUID.fromString("f0001110-6865-6172-7469-73656e7365ae");

    /**
     * Every advert carries this fixed RSSI, whereas a real radio's reading changes from advert to
     * advert with distance and surroundings.
     */
    private static final int RSSI = -50;
    private static final int REST_MM = 150;        // distance sensor to chest at rest
    private static final int BREATH_BASE = 1000;   // raw pressure with no air in the lungs
    private static final int GATT_CONN_TIMEOUT = 8, GATT_CONN_TERMINATE_PEER_USER = 19;
    private static final int PAUSE_BEFORE_BREATHS = 1500, BREATH_MS = 2000, BREATH_GAP = 500, PAUSE_AFTER_BREATHS = 1000;
    // The manikin's spring: grams needed for each 5 mm of depth (the model the app's piezoToDepth uses).
    private static final int[] SPRING_G = {0, 540, 1020, 1500, 2040, 2580, 3060, 3540, 4080, 4500, 5100, 5700};

    private final String name;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<UUID, byte[]> values = new ConcurrentHashMap<>();
    private final Map<UUID, byte[]> written = new ConcurrentHashMap<>();
    private final Set<UUID> options = new LinkedHashSet<>();
    private volatile UUID lastWriteUuid;
    private volatile byte[] lastWriteBytes;

    private boolean advertising;
    private String advertisedName;
    private ScanResult advert;
    private Link link, pending;
    private boolean breathSensor;
    private int breathSpan = 250;                  // raw pressure rise at 800 ml
    private int[] piezoSums;
    private int frameLength;
    private int counter;
    private long clock;                            // ms into the current profile
    private int depth, rate, recoil, volume, afterCompressions, breathCount;

    /** A kit with the given advertised name and address (XX:XX:XX:XX:XX:XX); see the setters for the rest. */
    public ManikinSensor(String name, String address) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        model("UU02AN").firmware("2.2.7").serial("201900001").battery(100).nickname(name).breathCalibration(0).breathSensor(false);
    }

    public ManikinSensor model(String model) { values.put(MODEL, utf8(model)); return this; }
    public ManikinSensor firmware(String firmware) { values.put(FIRMWARE, utf8(firmware)); return this; }
    public ManikinSensor serial(String serial) { values.put(SERIAL, utf8(serial)); return this; }
    public ManikinSensor nickname(String nickname) { values.put(NICKNAME, utf8(nickname)); return this; }
    public ManikinSensor battery(int percent) { values.put(BATTERY, new byte[] {(byte) percent}); return this; }

    /** Calibration as the app shows it (10 x the stored UINT16); above 0 it is also the kit's true breath response. */
    public ManikinSensor breathCalibration(int value) {
        values.put(CALIBRATION, le16(value / 10));
        if (value >= 10) breathSpan = value / 10;
        return this;
    }

    /** Breath sensor plugged in or not (f000feec); frames then carry breath values (9 bytes) or not (5). */
    public ManikinSensor breathSensor(boolean connected) {
        breathSensor = connected;
        values.put(BREATH_CONNECTION, new byte[] {(byte) (connected ? 1 : 0)});
        Link l = link;
        if (l != null && l.subscribed.contains(BREATH_CONNECTION)) main.post(() -> send(l, BREATH_CONNECTION, values.get(BREATH_CONNECTION)));
        return this;
    }

    public ManikinSensor colorId(int color, int number) { return option(COLOR_ID, new byte[] {(byte) color, (byte) number}); }
    public ManikinSensor led() { return option(LED, null); }
    public ManikinSensor buzzer() { return option(BUZZER, null); }
    public ManikinSensor univModel() { return option(UNIV_MODEL, null); }
    public ManikinSensor dfu(boolean cube) { return option(cube ? DFU_CUBE : DFU, null); }

    /** A force-sensing (piezo) kit: its 20-entry table (f0001114, entries 0..127; none: a plain one), samples as piezo counts in 13-byte frames. */
    public ManikinSensor piezo(int... table) {
        byte[] t = new byte[20];
        piezoSums = new int[20];
        for (int i = 0, sum = 0; i < 20; i++) {
            t[i] = (byte) (table.length == 20 ? table[i] : i == 0 ? 0 : 15);
            piezoSums[i] = sum += t[i];
        }
        option(PIEZO_USER, new byte[20]);
        return option(PIEZO, t);
    }

    /** Frame length 5, 9 or 13 instead of the one the kit's make gives (13 piezo, 9 with breath sensor, else 5). */
    public ManikinSensor frameLength(int length) { frameLength = length; return this; }

    /** Compressions of depthMm at ratePerMin, each released to recoilMm (0: full release). Restarts the profile. */
    public ManikinSensor compressions(int depthMm, int ratePerMin, int recoilMm) {
        depth = depthMm; rate = ratePerMin; recoil = recoilMm; clock = 0;
        return this;
    }

    /** count breaths of volumeMl after each afterCompressions compressions (or alone, without compressions). Restarts the profile. */
    public ManikinSensor breaths(int volumeMl, int afterCompressions, int count) {
        volume = volumeMl; this.afterCompressions = afterCompressions; breathCount = count; clock = 0;
        return this;
    }

    /** Nobody touches the manikin. */
    public ManikinSensor rest() { return compressions(0, 0, 0).breaths(0, 0, 0); }

    public ManikinSensor advertise() { return advertise(name); }

    /** Advertises (every 500 ms while not connected) under advertisedName, e.g. "IMLAB" as in DFU bootloader mode. */
    public ManikinSensor advertise(String advertisedName) {
        withdraw();
        this.advertisedName = advertisedName;
        shadowOf(device).setName(advertisedName);
        advert = buildAdvert();
        advertising = true;
        advertTick.run();
        if (pending != null) main.postDelayed(this::connectPending, 50);
        return this;
    }

    public ManikinSensor stopAdvertising() {
        advertising = false;
        withdraw();
        return this;
    }

    /** The link drops as when the kit goes out of range: the app's callback gets STATE_DISCONNECTED. */
    public void dropLink() { drop(GATT_CONN_TIMEOUT); }

    public BluetoothDevice getDevice() { return device; }
    public boolean isConnected() { return link != null; }
    public boolean isStreaming() { Link l = link; return l != null && l.subscribed.contains(DATA); }
    /** What a read of the characteristic gives now. */
    public byte[] getValue(UUID uuid) { byte[] v = values.get(uuid); return v == null ? null : v.clone(); }
    /** The last bytes the app wrote to the characteristic, or null. */
    public byte[] getWritten(UUID uuid) { byte[] v = written.get(uuid); return v == null ? null : v.clone(); }
    public UUID getLastWriteUuid() { return lastWriteUuid; }
    public byte[] getLastWriteBytes() { return lastWriteBytes == null ? null : lastWriteBytes.clone(); }
    public String getNickname() { return new String(values.get(NICKNAME), StandardCharsets.UTF_8); }
    public int getBreathCalibration() { byte[] v = values.get(CALIBRATION); return ((v[0] & 0xff) | (v[1] & 0xff) << 8) * 10; }

    private byte[] read(UUID uuid) {
        byte[] v = values.get(uuid);
        return v == null ? new byte[0] : v.clone();
    }

    private ManikinSensor option(UUID uuid, byte[] value) {
        options.add(uuid);
        if (value != null) values.put(uuid, value);
        return this;
    }

    /** connectGatt made a BluetoothGatt for this kit: put the relay between the shadow and the app's callback. */
    private void onNewGatt(BluetoothGatt gatt) {
        Link l = new Link(gatt);
        shadowOf(gatt).setGattCallback(l);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService sensor = new BluetoothGattService(SENSOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService settings = new BluetoothGattService(SETTINGS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        add(l, info, MODEL, read);
        add(l, info, SERIAL, read);
        add(l, info, FIRMWARE, read);
        add(l, battery, BATTERY, read);
        add(l, sensor, DATA, notify);
        add(l, sensor, BREATH_CONNECTION, read | notify);
        add(l, settings, NICKNAME, read | write);
        add(l, settings, CALIBRATION, read | write);
        for (UUID u : options) {
            add(l, u.equals(LED) ? sensor : settings, u, u.equals(PIEZO) ? read : u.equals(COLOR_ID) || u.equals(PIEZO_USER) ? read | write : write);
        }
        for (BluetoothGattService s : Arrays.asList(info, battery, sensor, settings)) shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).allowCharacteristicNotification(l.chars.get(DATA));
        shadowOf(gatt).allowCharacteristicNotification(l.chars.get(BREATH_CONNECTION));
        requestConnection(l);
    }

    private void add(Link l, BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        // The shadow answers a read only when the characteristic holds a value; the relay then puts the kit's in.
        c.setValue(values.containsKey(uuid) ? values.get(uuid).clone() : new byte[0]);
        service.addCharacteristic(c);
        l.chars.put(uuid, c);
    }

    private void requestConnection(Link l) {
        if (link == l) return;
        pending = l;
        main.postDelayed(this::connectPending, 50);
    }

    /** A connection forms only while the kit advertises; the kit then stops advertising. */
    private void connectPending() {
        Link l = pending;
        // A connection request made while the kit is silent waits here with no time limit until it
        // advertises again. Android's own stack gives up a direct connect after a timeout and
        // reports a failure status.
        if (l == null || !advertising || link != null) return;
        pending = null;
        if (shadowOf(l.gatt).isClosed()) return;
        link = l;
        withdraw();
        l.mute = true;
        shadowOf(l.gatt).notifyConnection(device.getAddress());
        l.mute = false;
        l.app.onConnectionStateChange(l.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private void drop(int status) {
        Link l = link;
        if (l == null) return;
        linkDown(l);
        l.mute = true;
        shadowOf(l.gatt).notifyDisconnection(device.getAddress());
        l.mute = false;
        l.app.onConnectionStateChange(l.gatt, status, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void linkDown(Link l) {
        if (pending == l) pending = null;
        if (link != l) return;
        link = null;
        l.subscribed.clear();
        main.removeCallbacks(frameTick);
        if (advertising) {
            withdraw();
            advert = buildAdvert(); // the colour ID may have been written meanwhile
            main.post(advertTick);
        }
        if (pending != null) main.postDelayed(this::connectPending, 50);
    }

    private void onWrite(UUID uuid, byte[] value) {
        byte[] v = value == null ? new byte[0] : value.clone();
        values.put(uuid, v);
        written.put(uuid, v);
        lastWriteUuid = uuid;
        lastWriteBytes = v;
        if ((uuid.equals(DFU) || uuid.equals(DFU_CUBE)) && v.length > 0 && v[0] == 1) {
            // The kit restarts into its bootloader, which advertises as "IMLAB".
            main.postDelayed(() -> {
                drop(GATT_CONN_TERMINATE_PEER_USER);
                advertise("IMLAB");
            }, 300);
        }
    }

    private void subscribe(Link l, UUID uuid, boolean on) {
        if (on) l.subscribed.add(uuid); else l.subscribed.remove(uuid);
        if (uuid.equals(DATA)) {
            main.removeCallbacks(frameTick);
            if (on) main.postDelayed(frameTick, 100);
        }
    }

    private void send(Link l, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = l.chars.get(uuid);
        c.setValue(value.clone());
        l.app.onCharacteristicChanged(l.gatt, c, value.clone());
    }

    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            Link l = link;
            if (l == null || !l.subscribed.contains(DATA)) return;
            if (shadowOf(l.gatt).isClosed()) {
                linkDown(l);
                return;
            }
            send(l, DATA, frame());
            main.postDelayed(this, 100);
        }
    };

    private final Runnable advertTick = new Runnable() {
        @Override
        public void run() {
            main.removeCallbacks(this);
            if (!advertising || link != null) return;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                ShadowBluetoothLeScanner s = shadowOf(scanner);
                s.addScanResult(advert); // for scans started later
                for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(s.getActiveScans())) {
                    if (p.scanCallback() != null && (p.scanFilters() == null || p.scanFilters().isEmpty()
                            || p.scanFilters().stream().anyMatch(f -> f.matches(advert)))) {
                        p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
                    }
                }
            }
            for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                c.onLeScan(device, RSSI, advert.getScanRecord().getBytes());
            }
            main.postDelayed(this, 500);
        }
    };

    private ScanResult buildAdvert() {
        byte[] n = utf8(advertisedName);
        n = Arrays.copyOf(n, Math.min(n.length, 22));
        byte[] record = new byte[62];
        System.arraycopy(new byte[] {2, 0x01, 0x06, (byte) (n.length + 1), 0x09}, 0, record, 0, 5);
        System.arraycopy(n, 0, record, 5, n.length);
        System.arraycopy(new byte[] {3, 0x14, (byte) 0xEA, (byte) 0xFE}, 0, record, 5 + n.length, 4);
        byte[] color = options.contains(COLOR_ID) ? values.get(COLOR_ID) : null;
        if (color != null && color.length == 2) {
            System.arraycopy(new byte[] {5, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, color[0], color[1]}, 0, record, 9 + n.length, 6);
        }
        return new ScanResult(device, ScanRecord.parseFromBytes(record), RSSI, SystemClock.elapsedRealtimeNanos());
    }

    private void withdraw() {
        main.removeCallbacks(advertTick);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null && advert != null) {
            ((Set<?>) ReflectionHelpers.getField(shadowOf(scanner), "scanResults")).remove(advert);
        }
    }

    /**
     * One notification as ble/BleServiceA parses it: byte 0 a counter (one per 100 ms frame), then
     * four distance samples 25 ms apart (one byte each, or UINT16 LE in 13-byte frames), then for 9
     * and 13 bytes two breath pressures 50 ms apart (UINT16 LE, the app multiplies by 10).
     */
    private byte[] frame() {
        int n = frameLength > 0 ? frameLength : piezoSums != null ? 13 : breathSensor ? 9 : 5;
        byte[] f = new byte[n];
        f[0] = (byte) counter;
        counter = (counter + 1) & 0xff;
        for (int k = 0; k < 4; k++) {
            double d = at(clock + 25 * k)[0];
            int s = piezoSums != null ? piezoCount(d) : (int) Math.round(REST_MM - d);
            if (n == 13) put16(f, 1 + 2 * k, s); else f[1 + k] = (byte) Math.max(0, Math.min(255, s));
        }
        for (int j = 0; n > 5 && j < 2; j++) {
            put16(f, (n == 13 ? 9 : 5) + 2 * j, BREATH_BASE + (int) Math.round(at(clock + 50 * j)[1] * breathSpan / 800));
        }
        clock += 100;
        return f;
    }

    /** Depth (mm) and lung volume (ml) t ms into the profile: compressions, a pause, the breaths, a pause, again. */
    private double[] at(long t) {
        double period = rate > 0 ? 60000.0 / rate : 0;
        boolean pressing = depth > 0 && period > 0;
        boolean breathing = volume > 0 && breathCount > 0 && (afterCompressions > 0 || !pressing);
        if (!breathing) return new double[] {pressing ? compression(t % period, period) : 0, 0};
        double block = pressing ? afterCompressions * period : 0;
        double cycle = block + PAUSE_BEFORE_BREATHS + breathCount * (BREATH_MS + BREATH_GAP) + PAUSE_AFTER_BREATHS;
        double tc = t % cycle;
        if (tc < block) return new double[] {compression(tc % period, period), 0};
        double tb = tc - block - PAUSE_BEFORE_BREATHS;
        double within = tb % (BREATH_MS + BREATH_GAP);
        boolean inBreath = tb >= 0 && tb < breathCount * (BREATH_MS + BREATH_GAP) && within < BREATH_MS;
        return new double[] {0, inBreath ? volume * Math.sin(Math.PI * within / BREATH_MS) : 0};
    }

    private double compression(double t, double period) {
        return recoil + (depth - recoil) * (1 - Math.cos(2 * Math.PI * t / period)) / 2;
    }

    /** Depth to grams on the spring, grams to counts on the kit's table (500 g a step). */
    private int piezoCount(double depthMm) {
        double i = Math.min(Math.max(depthMm, 0) / 5, SPRING_G.length - 1.0001);
        double g = SPRING_G[(int) i] + (i - (int) i) * (SPRING_G[(int) i + 1] - SPRING_G[(int) i]);
        double j = Math.min(g / 500, 18.9999);
        return (int) Math.round(piezoSums[(int) j] + (j - (int) j) * (piezoSums[(int) j + 1] - piezoSums[(int) j]));
    }

    private static void put16(byte[] f, int at, int v) {
        f[at] = (byte) v;
        f[at + 1] = (byte) (v >> 8);
    }

    private static byte[] le16(int v) { return new byte[] {(byte) v, (byte) (v >> 8)}; }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    /** Sits between the shadow BluetoothGatt and the app's callback: serves the kit's values, sees its writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
        final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();
        boolean mute;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            app = shadowOf(gatt).getGattCallback();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (mute) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                requestConnection(this); // gatt.connect() again on a kept BluetoothGatt
                return;
            }
            linkDown(this); // the app's gatt.disconnect()
            main.post(() -> {
                if (!shadowOf(gatt).isClosed()) app.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.postDelayed(() -> {
                if (link == this) app.onServicesDiscovered(g, status);
            }, 20);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            byte[] v = read(c.getUuid());
            c.setValue(v);
            app.onCharacteristicRead(g, c, v.clone(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { // below API 33
            c.setValue(read(c.getUuid()));
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(c.getUuid(), c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD)) {
                subscribe(this, d.getCharacteristic().getUuid(), Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
            }
            app.onDescriptorWrite(g, d, status);
        }
    }
}
