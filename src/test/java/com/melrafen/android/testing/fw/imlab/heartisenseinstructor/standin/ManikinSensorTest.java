package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Checks the stand-in kit the way ble/BleServiceA talks to it, through plain BluetoothGatt calls. */
@RunWith(RobolectricTestRunner.class)
public class ManikinSensorTest {

    private final List<Integer> states = new ArrayList<>();
    private final Map<UUID, byte[]> reads = new HashMap<>();
    private final List<byte[]> frames = new ArrayList<>();
    private int lastStatus = -1;
    private boolean discovered;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            states.add(newState);
            lastStatus = status;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            discovered = status == BluetoothGatt.GATT_SUCCESS;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            reads.put(c.getUuid(), c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            if (c.getUuid().equals(ManikinSensor.DATA)) {
                frames.add(c.getValue());
            }
        }
    };

    @Test
    public void answersAsBleServiceAAsks() {
        Application app = TestHost.setUp();
        ManikinSensor kit = new ManikinSensor("HS Kit 1", "C0:FF:EE:00:00:01").model("UU02AN").firmware("2.2.7")
                .serial("SN-0042").battery(77).breathCalibration(2500).breathSensor(true).advertise();

        // Scan as LinkFragment does: empty filter, AD type 0x14 read last byte first must be "FEEA".
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        List<ScanResult> seen = new ArrayList<>();
        adapter.getBluetoothLeScanner().startScan(Collections.singletonList(new ScanFilter.Builder().build()),
                new ScanSettings.Builder().build(), new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        seen.add(result);
                    }
                });
        TestHost.pass(Duration.ofSeconds(1));
        assertTrue(seen.size() >= 2);
        ScanResult result = seen.get(seen.size() - 1);
        assertEquals("HS Kit 1", result.getScanRecord().getDeviceName());
        assertEquals("HS Kit 1", result.getDevice().getName());
        assertEquals(-50, result.getRssi());
        assertEquals("FEEA", adField(result.getScanRecord().getBytes(), 0x14));

        // connectGatt: connected after it returned, then discovery.
        BluetoothGatt gatt = adapter.getRemoteDevice(result.getDevice().getAddress()).connectGatt(app, false, callback);
        assertTrue(states.isEmpty());
        TestHost.pass(Duration.ofMillis(200));
        assertEquals(Collections.singletonList(BluetoothProfile.STATE_CONNECTED), states);
        assertTrue(discovered && kit.isConnected());

        // The reads of InitAoKDeviceInfo, in its order.
        for (UUID u : new UUID[] {ManikinSensor.MODEL, ManikinSensor.NICKNAME, ManikinSensor.FIRMWARE, ManikinSensor.BATTERY,
                ManikinSensor.SERIAL, ManikinSensor.CALIBRATION, ManikinSensor.BREATH_CONNECTION}) {
            assertTrue(gatt.readCharacteristic(find(gatt, u)));
        }
        assertEquals("UU02AN", text(ManikinSensor.MODEL));
        assertEquals("HS Kit 1", text(ManikinSensor.NICKNAME));
        assertEquals("2.2.7", text(ManikinSensor.FIRMWARE));
        assertEquals("SN-0042", text(ManikinSensor.SERIAL));
        assertEquals(77, find(gatt, ManikinSensor.BATTERY).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).intValue());
        assertEquals(2500, find(gatt, ManikinSensor.CALIBRATION).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0) * 10);
        assertEquals(1, reads.get(ManikinSensor.BREATH_CONNECTION)[0]);

        // setNickName: kept, and a re-read gives it back.
        BluetoothGattCharacteristic nickname = find(gatt, ManikinSensor.NICKNAME);
        nickname.setValue("Anne 3");
        assertTrue(gatt.writeCharacteristic(nickname));
        assertEquals("Anne 3", kit.getNickname());
        assertEquals(ManikinSensor.NICKNAME, kit.getLastWriteUuid());
        nickname.setValue("stale");
        gatt.readCharacteristic(nickname);
        assertEquals("Anne 3", text(ManikinSensor.NICKNAME));

        // setSensoreNotify, then 6 s of 55 mm at 110 per minute.
        kit.compressions(55, 110, 0);
        BluetoothGattCharacteristic data = gatt.getService(ManikinSensor.SENSOR_SERVICE).getCharacteristic(ManikinSensor.DATA);
        gatt.setCharacteristicNotification(data, true);
        BluetoothGattDescriptor cccd = data.getDescriptor(ManikinSensor.CCCD);
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        assertTrue(gatt.writeDescriptor(cccd));
        TestHost.pass(Duration.ofSeconds(6));
        assertEquals(60, frames.size());
        int maxDepth = 0, minDepth = 255, presses = 0, previous = 0;
        for (int i = 0; i < frames.size(); i++) {
            byte[] f = frames.get(i);
            assertEquals(9, f.length);
            assertEquals(i & 0xff, f[0] & 0xff);
            assertEquals(1000, ((f[6] & 0xff) << 8) + (f[5] & 0xff));
            for (int k = 1; k <= 4; k++) {
                int depth = 150 - (f[k] & 0xff);
                maxDepth = Math.max(maxDepth, depth);
                minDepth = Math.min(minDepth, depth);
                presses += previous < 28 && depth >= 28 ? 1 : 0;
                previous = depth;
            }
        }
        assertTrue(maxDepth >= 54 && maxDepth <= 55 && minDepth == 0);
        assertEquals(11, presses);

        // deleteSensorNotify stops the frames.
        gatt.setCharacteristicNotification(data, false);
        cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(cccd);
        TestHost.pass(Duration.ofSeconds(1));
        assertEquals(60, frames.size());
        assertFalse(kit.isStreaming());

        // The link drops.
        kit.dropLink();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, (int) states.get(states.size() - 1));
        assertEquals(8, lastStatus);
        assertFalse(kit.isConnected());
    }

    private String text(UUID uuid) {
        return new String(reads.get(uuid), StandardCharsets.UTF_8);
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID uuid) {
        for (android.bluetooth.BluetoothGattService s : gatt.getServices()) {
            if (s.getCharacteristic(uuid) != null) {
                return s.getCharacteristic(uuid);
            }
        }
        throw new AssertionError("no " + uuid);
    }

    /** An AD field's data as hex, last byte first, as the app's ParseRecord gives it. */
    private static String adField(byte[] record, int type) {
        for (int i = 0; i < record.length && record[i] != 0; i += 1 + (record[i] & 0xff)) {
            if (record[i + 1] == type) {
                StringBuilder hex = new StringBuilder();
                for (int j = i + (record[i] & 0xff); j > i + 1; j--) {
                    hex.append(String.format("%02X", record[j]));
                }
                return hex.toString();
            }
        }
        return null;
    }
}
