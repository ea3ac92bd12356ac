/*
 * Runs one Bluetooth Low Energy GATT connection to a device and reports what it reads to the app
 * through a shared ViewModel and system broadcasts. `initialize` must run before `connect`. After
 * the link comes up, service discovery stores each known characteristic in a field by UUID and
 * then starts a background thread. That thread issues one read at a time in a fixed order.
 * `onCharacteristicRead` copies each answer into the current `BleDeviceInfoModel`. The last read,
 * breath connection, turns the collected values into a connected broadcast and marks the model
 * connected. Notifications from the sensor characteristic are unpacked into time-step, compression
 * and breath arrays and broadcast, while the setter methods write values back through the
 * discovered characteristic fields.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.ViewModelProviders;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.HSModelIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Clients reach this service in-process through `LocalBinder`. Unbinding closes the GATT client
 * and stops the reader thread, so a rebind needs a new `connect`.
 */
public class BleServiceC extends Service {
    private final static String TAG = "GATT SERVICE";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address passed to the last `connect` that created a GATT client. When the same address is
     * passed again and a client still exists, `connect` reuses that client instead of creating a
     * new one.
     */
    private String bluetoothDeviceAddress;
    private BluetoothGatt bluetoothGatt;
    /**
     * Checked after every pass of the reader loop; when true, the reader returns before its next
     * 100 ms pause.
     */
    private boolean killThread = false;
    /**
     * Newest reader thread, kept so `close` and a disconnect callback can interrupt it. It is
     * volatile because discovery writes it on the GATT callback thread while `close` may read it
     * from another thread.
     */
    private volatile Thread initAoKDeviceInfoThread;

    //CustomCharacter
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;//제조사 이름 캐릭터리스틱
    /**
     * Every characteristic field is set to null and filled again on each successful service
     * discovery. Null means the connected device did not offer that UUID, which the reader treats
     * as either skip or retry depending on the step.
     */
    private BluetoothGattCharacteristic HSNicknameCharacteristic;//닉네임 Rean, Write 캐릭터리스틱
    private BluetoothGattCharacteristic HSModelNumberCharacteristic;//모델 넘버 Read 캐릭터리스틱
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;// 시리얼 넘버 Read 캐릭터 리스틱
    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;// 펌웨어 버젼 Read 캐릭터 리스틱
    private BluetoothGattCharacteristic HSBatteryCharacteristic;//베터리 파워 Read 캐릭터 리스틱
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;//칼러 숫자 Read,Write 캐릭터 리스틱
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;//Buzzer 신호 보내기 Write 캐릭터 리스틱
    private BluetoothGattCharacteristic HSDistanceCharacteristic;//거리 센서 notify  Read 캐릭터리스틱
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;// 호흡 센서 연결 상태 notify Read 캐릭터 리스틱
    private BluetoothGattCharacteristic HSCalibrationCharateristic;//호흡 센서 센서 교정 값 Read Write 캐릭터 리스틱
    private BluetoothGattCharacteristic HSLedFeedBackharacteristic; //Led Feetback 컨트롤 Write 캐릭터리스틱
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;
    private BluetoothGattCharacteristic HSDfuCharacteristic;

    //ViewModel
    private BleDeviceViewModel bleCdeviceViewModel;
    /**
     * Model for the current connection. `connect` creates it fresh for each new GATT client, the
     * read callback fills it, and `setPiezoUserCalibrationData`, `setBreathCalibrationValue` and
     * `setColorIdValue` replace it with the caller's instance.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;

    private BluetoothManager bluetoothManager;
    /**
     * Activity given to `initialize`. It scopes the ViewModel and serves as the context for
     * `saveMultipleTypePatient`.
     */
    private MainActivity mainActivity;

    /**
     * Set true by `disconnect` and false by `connect`. It lets callers distinguish a disconnect
     * they asked for from a link that dropped on its own.
     */
    private boolean requestDisconnect = false;

    @Override
    public IBinder onBind(Intent intent) {

        // Returns the same binder instance on every bind; its `getService` hands back this service
        // object.
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT client and interrupts the reader before the default unbind handling
        // runs.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before `connect`, because `connect` returns false while `bluetoothAdapter` is
     * still null. The `BluetoothManager` is cached across calls, but the adapter and ViewModel are
     * fetched again each time.
     */
    public boolean initialize(MainActivity mainActivitys) {
        this.mainActivity = mainActivitys;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        // Scoping to the activity returns the same `BleDeviceViewModel` the activity's own
        // observers hold, so pushes from this service reach them.
        bleCdeviceViewModel = ViewModelProviders.of(mainActivitys).get(BleDeviceViewModel.class);


        return true;
    }


    /**
     * Stays false until the breath-connection read finishes the setup sequence and sets
     * `connectionState`. A disconnect callback sets it back to false.
     */
    public boolean getConnectionState() {
        if (bleDeviceInfoModel != null) {
            return bleDeviceInfoModel.connectionState;
        }
        return false;
    }

    public boolean getRequestDisconnect() {
        return requestDisconnect;
    }

    /**
     * Returns true once a connection attempt has started, not when the link is up; the outcome
     * arrives later in `onConnectionStateChange`. A false return means no adapter, no address, no
     * device object, or a refused reconnect of the existing client.
     */
    public boolean connect(final String address) {
        requestDisconnect = false;
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Same address with a live client: `BluetoothGatt.connect` reconnects it and keeps the
        // existing model and characteristic fields. No new model is created on this path.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Any previous client is closed and the old reader interrupted before a new client is
        // created, so at most one GATT client is held at a time.
        close();

        // With autoConnect false Android makes a direct connection attempt. All later events for
        // this client go to `bluetoothGattCallback`.
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        bluetoothDeviceAddress = address;
        // Each new client gets a new model built from the fixed arguments 2 and "Student 3"; the
        // string concatenation turns 3 into the text "3".
        bleDeviceInfoModel = new BleDeviceInfoModel(2, "Student " + 3);
        bleDeviceInfoModel.bluetoothDevice = device;
        return true;
    }

    /**
     * Only starts a read; the value arrives later in `onCharacteristicRead`. A false result, for a
     * null characteristic or when `readCharacteristic` cannot start the request, tells the reader
     * loop to try the same step again on its next pass.
     */
    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (bluetoothGattCharacteristic != null) {
            if (bluetoothGatt.readCharacteristic(bluetoothGattCharacteristic)) {
                return true;
            }
        }
        return false;
    }

    public BleDeviceInfoModel getBleDeviceInfoModel() {
        return bleDeviceInfoModel;
    }

    /**
     * Enabling notifications takes two steps: turn them on in the local client, then write
     * `ENABLE_NOTIFICATION_VALUE` to descriptor 0x2902, the standard client characteristic
     * configuration descriptor. Both steps run only after the setup sequence set `connectionState`
     * and discovery found the sensor characteristic. The characteristic is looked up again through
     * its service, and the return value tells only whether the descriptor write was started.
     */
    public boolean setSensoreNotify() {
        if (bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null && bluetoothGatt != null) {
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
            if (bluetoothGattService != null) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
                if (bluetoothGattCharacteristic != null) {
                    bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                    BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    return bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
        return false;
    }

    /**
     * Mirror of `setSensoreNotify`. It clears the local notification flag and writes
     * `DISABLE_NOTIFICATION_VALUE` to the same 0x2902 descriptor, under the same preconditions.
     */
    public boolean deleteSensorNotify() {
        if (bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null && bluetoothGatt != null) {
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
            if (bluetoothGattService != null) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
                if (bluetoothGattCharacteristic != null) {
                    bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, false);
                    BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    return bluetoothGatt.writeDescriptor(descriptor);
                }

            }
        }

        return false;
    }

    /**
     * Sends the single byte 1 to the firmware-update characteristic. It does nothing when
     * discovery found neither of the two UUIDs mapped to it.
     */
    public void setDfuCommandSend() {
        if (HSDfuCharacteristic != null) {
            byte[] dataCheck = new byte[1];
            dataCheck[0] = (byte) 1;
            HSDfuCharacteristic.setValue(dataCheck);
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }
    }

    /**
     * The caller's model replaces the stored one even when the characteristic is missing. Each of
     * the 20 ints is narrowed to its low 8 bits; for example 200 goes out as byte 0xC8. The read
     * callback turns that byte back into the signed int -56.
     */
    public void setPiezoUserCalibrationData(BleDeviceInfoModel bleDeviceInfoModel) {
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if (HSPiezoUserCalibrationCharacteristic != null) {
            // The array is always exactly 20 bytes, matching the only length the read callback
            // accepts for this characteristic.
            byte[] sendCalibrationData = new byte[20];
            for (int i = 0; i < 20; i++) {
                sendCalibrationData[i] = (byte) bleDeviceInfoModel.userPiezoCalibrationp[i];
            }
            HSPiezoUserCalibrationCharacteristic.setValue(sendCalibrationData);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);
            if (bleCdeviceViewModel != null)
                this.bleCdeviceViewModel.setBluetootChdeviceMutableLiveData(bleDeviceInfoModel);
        }

    }

    /**
     * Changes only the local model; nothing is written to the device.
     */
    public void setStudentName(String studentNames) {

        if (bleDeviceInfoModel != null) {
            bleDeviceInfoModel.studentName = studentNames;
        }
    }

    /**
     * `setValue(String)` stores the string's bytes. When the nickname is read back, only the bytes
     * before the first zero byte are kept.
     */
    public void setNickName(String nickNames) {
        if (nickNames != null && bluetoothGatt != null && HSNicknameCharacteristic != null) {
            HSNicknameCharacteristic.setValue(nickNames);
            bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);
        }
    }

    /**
     * The model holds ten times the device value. For example 1234 is sent as 1234 / 10 = 123,
     * which integer division rounds down, as a little-endian unsigned 16-bit value (bytes 0x7B
     * 0x00). The read callback multiplies by 10 and gives 1230. Values of zero or below are never
     * written.
     */
    public void setBreathCalibrationValue(BleDeviceInfoModel bleDeviceInfoModel) {
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if (bluetoothGatt != null && bleDeviceInfoModel.breathCalibration > 0 && HSCalibrationCharateristic != null) {
            HSCalibrationCharateristic.setValue(bleDeviceInfoModel.breathCalibration / 10, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
        }
    }

    /**
     * Two bytes, colour first and number second, each truncated to its low 8 bits. The read
     * callback expects exactly this two-byte layout.
     */
    public void setColorIdValue(BleDeviceInfoModel bleDeviceInfoModel) {
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if (bluetoothGatt != null && HSColorNumberIdCharacteristic != null) {
            byte[] colorIdBytes = new byte[2];
            colorIdBytes[0] = (byte) bleDeviceInfoModel.color;
            colorIdBytes[1] = (byte) bleDeviceInfoModel.number;
            HSColorNumberIdCharacteristic.setValue(colorIdBytes);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);
        }
    }

    /**
     * One fixed byte 0x01 is the whole buzzer command; the characteristic carries no other value.
     */
    public void sendColorIdBuzzerSound() {
        if (bluetoothGatt != null && HSBuzzerSoundCharacteristic != null) {
            byte[] colorIdBuzzerBytes = new byte[1];
            colorIdBuzzerBytes[0] = (byte) 0x01;
            HSBuzzerSoundCharacteristic.setValue(colorIdBuzzerBytes);
            bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);
        }
    }

    /**
     * One-byte form of the LED command. The value is truncated to its low 8 bits, so 256 would go
     * out as 0.
     */
    public void setLedFeedBackControl(int ledOnoff) {

        if (bluetoothGatt != null && HSLedFeedBackharacteristic != null) {
            byte[] ledFeedBackByte = new byte[1];
            ledFeedBackByte[0] = (byte) ledOnoff;
            HSLedFeedBackharacteristic.setValue(ledFeedBackByte);
            bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
        }

    }

    /**
     * Two-byte form writing to the same characteristic as the one-byte form; the device receives
     * whichever length was last written.
     */
    public void setLedFeedBackControl(int ledOnoffA, int ledOnoffB) {

        if (bluetoothGatt != null && HSLedFeedBackharacteristic != null) {
            byte[] ledFeedBackBytes = new byte[2];
            ledFeedBackBytes[0] = (byte) ledOnoffA;
            ledFeedBackBytes[1] = (byte) ledOnoffB;
            HSLedFeedBackharacteristic.setValue(ledFeedBackBytes);
            bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
            Log.i("Led", "Led Write");
        }

    }

    /**
     * Writes the low 8 bits of `univModel` as a single byte. The characteristic exists only when
     * discovery also set `univModelState` on the model.
     */
    public void setUnivModelValue(int univModel) {

        if (bluetoothGatt != null && HSUnivModelChangeCharacteristic != null) {
            byte[] univModelBytes = new byte[1];
            univModelBytes[0] = (byte) univModel;
            HSUnivModelChangeCharacteristic.setValue(univModelBytes);
            bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);

            Log.i("Led", "Led Write");
        }

    }

    private final IBinder iBinder = new LocalBinder();

    /**
     * Binder for in-process clients; `getService` returns this service object directly, without
     * IPC.
     */
    public class LocalBinder extends Binder {
        public BleServiceC getService() {
            return BleServiceC.this;
        }
    }

    /**
     * The flag is set even when there is nothing to disconnect. `BluetoothGatt.disconnect` is
     * asynchronous: its result is the `STATE_DISCONNECTED` callback, and the client stays open so
     * `connect` can reuse it.
     */
    public void disconnect() {
        requestDisconnect = true;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
        return;
    }

    /**
     * Interrupts the reader first, then closes the client and clears the field. The next `connect`
     * then creates a new client even for the same address, because the reuse path requires
     * `bluetoothGatt` to be non-null.
     */
    public void close() {
        stopInitAoKDeviceInfo();

        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * The volatile field is read once into a local, so a replacement written at the same moment
     * cannot turn the checked value null before `interrupt`. The interrupt usually lands in
     * `Thread.sleep`, whose `InterruptedException` ends the reader through its catch block.
     */
    private void stopInitAoKDeviceInfo() {
        Thread thread = initAoKDeviceInfoThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Step machine that starts at most one read per pass and then pauses 100 ms. A step counts as
     * done once its read has been started, not when the answer arrives. Battery, serial, colour,
     * piezo and piezo-user steps are skipped when their characteristic is null. Model number,
     * nickname, firmware, breath calibration and breath connection are retried each pass until
     * their read starts, so a missing one keeps the thread looping until it is interrupted or
     * `killThread` is set.
     */
    public class InitAoKDeviceInfo extends Thread {

        @Override
        public void run() {
            boolean checkModelNumber = false;
            boolean checkNickName = false;
            boolean checkFirmWareInit = false;
            boolean checkBatteryPower = false;
            boolean checkBatterySerial = false;
            boolean checkBreathCalibration = false;
            boolean checkColorId = false;
            boolean checkPiezoCalibration = false;
            boolean checkPiezoCalibrationData = false;
            boolean checkBreathConnection = false;

            // Any exception, including the `InterruptedException` that `stopInitAoKDeviceInfo`
            // causes during a sleep, ends the thread without a log.
            try {
                while (true) {
                    // The else-if chain runs only the first unfinished step. Model number and
                    // firmware come before breath connection because the breath-connection handler
                    // reads `hsModelIdentifier` and `firmwareNumber`.
                    if (!checkModelNumber) {
                        if (!readDeviceInfoInitValueNotify(HSModelNumberCharacteristic)) {
                            //data를 읽지 못할경우 false return
                        } else {
                            checkModelNumber = true;
                        }
                    } else if (!checkNickName) {
                        if (!readDeviceInfoInitValueNotify(HSNicknameCharacteristic)) {
                            //data를 읽지 못할경우 false return
                        } else {
                            checkNickName = true;
                        }

                    } else if (!checkFirmWareInit) {
                        if (!readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic)) {
                            //data를 읽지 못할경우 false return
                        } else {
                            checkFirmWareInit = true;
                        }
                    } else if (!checkBatteryPower) {
                        //ModelNumber별 배터리 파워 를 보내지 않는것도 존재
                        if (HSBatteryCharacteristic != null) {
                            // Battery is optional per device; the step is marked done immediately
                            // when discovery found no battery characteristic.
                            if (!readDeviceInfoInitValueNotify(HSBatteryCharacteristic)) {
                                //data를 읽지 못할경우 false return
                            } else {
                                checkBatteryPower = true;
                            }
                        } else
                            checkBatteryPower = true;
                    } else if (!checkBatterySerial) {
                        // Serial number is optional in the same way as battery.
                        if (HSSerialNumCharacteristic != null) {
                            if (!readDeviceInfoInitValueNotify(HSSerialNumCharacteristic)) {

                            } else {
                                checkBatterySerial = true;
                            }
                        } else {
                            checkBatterySerial = true;
                        }
                    } else if (!checkBreathCalibration) {
                        // Breath calibration is read before breath connection, so the connection
                        // handler can judge whether `breathCalibration` holds a usable value.
                        Log.i("Breath", "Breath Calibration Check");
                        if (!readDeviceInfoInitValueNotify(HSCalibrationCharateristic)) {
                            //data를 읽지 못할경우 false return
                        } else {
                            checkBreathCalibration = true;
                        }
                    } else if (!checkColorId) {
                        if (HSColorNumberIdCharacteristic != null) {
                            if (!readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic)) {
                                //data를 읽지 못할경우 false return
                            } else {
                                checkColorId = true;
                            }
                        } else {
                            checkColorId = true;
                        }

                    } else if (!checkPiezoCalibration) {

                        // Null means the device offers no piezo calibration, and the step is
                        // skipped.
                        if (HSPiezoCalibrationCharacteristic == null) {
                            checkPiezoCalibration = true;
                        } else {
                            if (!readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic)) {
                                //data를 읽지 못할경우 false return
                            } else {
                                checkPiezoCalibration = true;
                            }
                        }

                    } else if (!checkPiezoCalibrationData) {
                        // User piezo calibration is optional and skipped when discovery found no
                        // characteristic for it.
                        if (HSPiezoUserCalibrationCharacteristic != null) {
                            if (!readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic)) {
                                //data를 읽지 못할경우 false return
                            } else {
                                checkPiezoCalibrationData = true;
                            }
                        } else {
                            checkPiezoCalibrationData = true;
                        }


                    } else if (!checkBreathConnection) {
                        // Last read of the sequence. Its answer in `onCharacteristicRead` sends
                        // the connected broadcast and sets `connectionState`.
                        if (!readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic)) {
                            //data를 읽지 못할경우 false return
                        } else {
                            checkBreathConnection = true;
                        }
                    } else {
                        // Every step has been started, so the thread ends and the reference in
                        // `initAoKDeviceInfoThread` points to a finished thread.
                        return;
                    }
                    if (killThread)
                        return;
                    // Spaces the requests 100 ms apart. This sleep is also where an interrupt from
                    // `close` or a disconnect usually stops the loop.
                    Thread.sleep(100);
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Android calls these methods on a binder thread, not the main thread; the model updates and
     * broadcasts below happen on that thread.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connection alone does nothing else here; characteristic lookup and the reader
                // start only after discovery reports back in `onServicesDiscovered`.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the reader is interrupted, the model is marked not connected and
                // pushed to the ViewModel, and a disconnected broadcast carries the model's
                // `deviceId`.
                stopInitAoKDeviceInfo();
                if (bleCdeviceViewModel != null && bleDeviceInfoModel != null) {
                    bleDeviceInfoModel.connectionState = false;
                    bleCdeviceViewModel.setBluetootChdeviceMutableLiveData(bleDeviceInfoModel);
                }
                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED_ID", bleDeviceInfoModel.deviceId);
                sendBroadcast(intent);
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Clearing every field first keeps characteristics from an earlier discovery or
                // device from surviving when the new service list lacks them.
                HSDeviceManufactureNameCharacteristic = null;//제조사 이름 캐릭터리스틱
                HSDistanceCharacteristic = null;//거리 센서 notify  Read 캐릭터리스틱
                HSBreathConnectionCharacteristic = null;// 호흡 센서 연결 상태 notify Read 캐릭터 리스틱
                HSLedFeedBackharacteristic = null; //Led Feetback 컨트롤 Write 캐릭터리스틱
                HSNicknameCharacteristic = null;//닉네임 Rean, Write 캐릭터리스틱
                HSCalibrationCharateristic = null;//호흡 센서 센서 교정 값 Read Write 캐릭터 리스틱
                HSModelNumberCharacteristic = null;//모델 넘버 Read 캐릭터리스틱
                HSSerialNumCharacteristic = null;// 시리얼 넘버 Read 캐릭터 리스틱
                HSFirmwareRevCharacteristic = null;// 펌웨어 버젼 Read 캐릭터 리스틱
                HSBatteryCharacteristic = null;//베터리 파워 Read 캐릭터 리스틱
                HSColorNumberIdCharacteristic = null;//칼러 숫자 Read,Write 캐릭터 리스틱
                HSBuzzerSoundCharacteristic = null;//Buzzer 신호 보내기 Write 캐릭터 리스틱
                HSPiezoCalibrationCharacteristic = null;
                HSUnivModelChangeCharacteristic = null;
                HSDfuCharacteristic = null;
                HSPiezoUserCalibrationCharacteristic = null;

                List<BluetoothGattService> services = gatt.getServices();


                for (int i = 0; i < services.size(); i++) {
                    BluetoothGattService bluetoothGattService = services.get(i);

                    List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();

                    for (int j = 0; j < characteristics.size(); j++) {
                        BluetoothGattCharacteristic tempCharacteristic = characteristics.get(j);

                        // `UUID.toString` already gives lowercase hex; the lowercase call keeps
                        // comparisons with the lowercase literals exact. Some branches match with
                        // `equals` and some with `contains`, and the first matching branch wins.
                        String uuidName = tempCharacteristic.getUuid().toString().toLowerCase();

                        Log.i("UUID", uuidName);

                        if (uuidName.equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                            HSDeviceManufactureNameCharacteristic = tempCharacteristic;

                        } else if (uuidName.equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                            HSDistanceCharacteristic = tempCharacteristic;

                        } else if (uuidName.equals("f000feec-6865-6172-7469-73656e7365ae")) {
                            HSBreathConnectionCharacteristic = tempCharacteristic;
                        } else if (uuidName.equals("f0001111-6865-6172-7469-73656e7365ae")) {
                            HSNicknameCharacteristic = tempCharacteristic;

                        } else if (uuidName.equals("f0001112-6865-6172-7469-73656e7365ae")) {
                            HSCalibrationCharateristic = tempCharacteristic;
                        } else if (uuidName.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                            HSModelNumberCharacteristic = tempCharacteristic;
                        } else if (uuidName.contains("00002a25")) {
                            HSSerialNumCharacteristic = tempCharacteristic;
                        } else if (uuidName.contains("00002a26")) {
                            HSFirmwareRevCharacteristic = tempCharacteristic;
                        } else if (uuidName.contains("00002a19-0000-1000-8000-00805f9b34fb")) {
                            HSBatteryCharacteristic = tempCharacteristic;

                            Log.i("BatteryFind", "BatteryChar Find");

                        } else if (uuidName.contains("f0001113-6865-6172-7469-73656e7365ae")) {
                            // Capability flags such as `colorIdSupport`, `dfuSupport`,
                            // `ledFeedBackControl`, `piezoSensor` and `univModelState` are only
                            // ever set true in this loop, never cleared. A model reused through
                            // the reconnect path keeps the flags from earlier discoveries.
                            bleDeviceInfoModel.colorIdSupport = true;
                            HSColorNumberIdCharacteristic = tempCharacteristic;
                        } else if (uuidName.contains("00001525-0000-1000-8000-00805f9b34fb")) {
                            HSBuzzerSoundCharacteristic = tempCharacteristic;

                        } else if (uuidName.contains("f0000001-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = tempCharacteristic;

                        } else if (uuidName.contains("00000001-0000-1000-8000-00805f9b34fb")) {
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = tempCharacteristic;

                        } else if (uuidName.contains("f000feed-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.ledFeedBackControl = true;
                            HSLedFeedBackharacteristic = tempCharacteristic;
                        } else if (uuidName.contains("f0001114-6865-6172-7469-73656e7365ae")) {

                            bleDeviceInfoModel.piezoSensor = true;
                            HSPiezoCalibrationCharacteristic = tempCharacteristic;

                        } else if (uuidName.contains("f0001115-6865-6172-7469-73656e7365ae")) {

                            bleDeviceInfoModel.univModelState = true;
                            HSUnivModelChangeCharacteristic = tempCharacteristic;
                        } else if (uuidName.contains("f0001116-6865-6172-7469-73656e7365ae")) {

                            HSPiezoUserCalibrationCharacteristic = tempCharacteristic;
                        }


                        Log.i("UUID", "!!! Character UUID 확인 --> uuidString : " + uuidName);
                    }

                }
                // 장치 정보 읽기는 별도 쓰레드에서 순차적으로 진행
                stopInitAoKDeviceInfo();
                // A new thread object is created for each discovery because a finished Java
                // `Thread` cannot be started again. The previous reader was interrupted on the
                // line just above, so only one reader runs.
                InitAoKDeviceInfo initAoKDeviceInfo = new InitAoKDeviceInfo();
                initAoKDeviceInfoThread = initAoKDeviceInfo;
                initAoKDeviceInfo.start();

            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                // Failed discovery ends the link. The resulting `STATE_DISCONNECTED` callback then
                // marks the model disconnected and sends the disconnected broadcast.
                disconnect();
            }

        }

        // Dispatches on the characteristic's UUID string and copies each decoded value into the
        // current model. The breath-connection branch is the one that completes the connection and
        // notifies listeners.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                String manufactorName = characteristic.getStringValue(0);
                if (manufactorName != null) {
                    bleDeviceInfoModel.manufactorName = manufactorName;
                } else {
                    //에러
                    disconnect();
                }
                Log.i("ManufactorName", manufactorName);
            } else if (characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")) {
                // Copies bytes up to the first zero byte, one char per byte. For example, the
                // bytes of "Ann" followed by zero padding give "Ann". The model keeps this text,
                // and the copy with non-ASCII characters removed is only logged.
                String nickName ="";
                byte[] tempData = characteristic.getStringValue(0).getBytes();
                for (int i = 0; i < tempData.length; i++) {
                    if (tempData[i] == 0)
                        break;
                    nickName += (char) tempData[i];
                }
                if (nickName != null) {
                    bleDeviceInfoModel.nickName = nickName;
                    nickName = nickName.replaceAll("[^\\p{ASCII}]", "");
                    Log.i("NickName", nickName);
                } else {
                    //에러
                    disconnect();
                }
            } else if (characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                // The model string determines the model identifier, the pro flag and the patient
                // type. The patient type saved is the first enabled age in the order adult, child,
                // infant, passed as "A", "C" or "I". If no age is enabled, nothing is saved.
                String modelName = characteristic.getStringValue(0);
                if (modelName != null) {
                    bleDeviceInfoModel.modelNumber = modelName;
                    HSModelIdentifier hsModelIdentifier = new HSModelIdentifier(modelName);
                    bleDeviceInfoModel.hsModelIdentifier = hsModelIdentifier;
                    bleDeviceInfoModel.proModelState = hsModelIdentifier.proModelState;
                    AokSenseLib aokSenseLib = new AokSenseLib();
                    HashMap<String, Boolean> manikinState = bleDeviceInfoModel.hsModelIdentifier.hsManikin.getEnableManikinAge();
                    boolean isAdult = manikinState.get("adult");
                    boolean isChild = manikinState.get("child");
                    boolean isInfant = manikinState.get("infant");

                    if (isAdult) {
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelName, "A");
                    } else if (isChild) {
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelName, "C");
                    } else if (isInfant) {
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelName, "I");
                    }
                    Log.i("ModelNumber", modelName);
                } else {
                    disconnect();
                }

            } else if (characteristic.getUuid().toString().contains("00002a25")) {
                // Matched by a substring of the UUID, the same way discovery matched the serial
                // characteristic.
                String serialNumber = characteristic.getStringValue(0);
                if (serialNumber != null) {
                    bleDeviceInfoModel.serialNumber = serialNumber;
                } else {
                    disconnect();
                }
                Log.i("SerialNumber", serialNumber);
            } else if (characteristic.getUuid().toString().contains("00002a26")) {
                String firmwareNumber = characteristic.getStringValue(0);
                if (firmwareNumber != null) {
                    bleDeviceInfoModel.firmwareNumber = firmwareNumber;
                    Log.i("Firmware", firmwareNumber);
                } else {
                    disconnect();
                }

            } else if (characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")) {
                // Only an exactly two-byte value counts: it is read as little-endian unsigned
                // 16-bit and multiplied by 10, so bytes 0x7B 0x00 give 123 and store 1230. Any
                // other length, or no value, stores 0, which the breath-connection branch treats
                // as not calibrated.
                byte[] responseCalibData = characteristic.getValue();

                if (responseCalibData != null) {
                    if (responseCalibData.length == 2) {
                          int calibValue= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,0);

                        bleDeviceInfoModel.breathCalibration =calibValue*10;
                        Log.i("CalibState",calibValue+" Calibvalue");
                    } else {
                        //에러
                        bleDeviceInfoModel.breathCalibration = 0;
                    }
                } else {
                    //에러
                    bleDeviceInfoModel.breathCalibration = 0;
                }
            } else if (characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")) {
                // Each of the 20 bytes is sign-extended into an int, so 0xC8 becomes -56. Any
                // other length leaves the stored array unchanged.
                byte[] piezoUserCalibrationData = characteristic.getValue();
                if (piezoUserCalibrationData != null && piezoUserCalibrationData.length == 20) {
                    for (int i = 0; i < 20; i++) {
                        bleDeviceInfoModel.userPiezoCalibrationp[i] = (int) piezoUserCalibrationData[i];
                    }
                }

            } else if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {

                // One unsigned byte at offset 0, giving a level from 0 to 255.
                int batteryLevel=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Battery Level",batteryLevel+" battery level");

                bleDeviceInfoModel.batteryLevel = batteryLevel;
            } else if (characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")) {
                byte[] colorAndNumber = characteristic.getValue();

                // Colour and number are kept only from an exactly two-byte value, as signed bytes,
                // in the same order that `setColorIdValue` writes them.
                if (colorAndNumber.length == 2) {
                    bleDeviceInfoModel.color = colorAndNumber[0];
                    bleDeviceInfoModel.number = colorAndNumber[1];
                }
            } else if (characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")) {
                // Same 20-byte, sign-extending copy as the user calibration branch, but into
                // `pizeoCalibration`.
                byte[] piezoCalibration = characteristic.getValue();
                if (piezoCalibration != null && piezoCalibration.length == 20) {
                    for (int i = 0; i < 20; i++) {
                        bleDeviceInfoModel.pizeoCalibration[i] = (int) piezoCalibration[i];
                    }

                }

            } else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {

                // Reading this value is the final setup step. A level of 0 means no breath sensor;
                // any other value means one is connected, and its calibration state then depends
                // on the stored calibration.
                int connectionLevel=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Connection Level",connectionLevel+" connection");

                if (connectionLevel == 0) {
                    bleDeviceInfoModel.breathSensorConnection = false;

                } else {
                    bleDeviceInfoModel.breathSensorConnection = true;
                    // Calibration is treated as missing when the stored value is 0, which is also
                    // what a failed or wrong-length read leaves, or 65535 * 10 (a raw 0xFFFF).
                    if (bleDeviceInfoModel.breathCalibration==0 || bleDeviceInfoModel.breathCalibration==65535 * 10) {
                        bleDeviceInfoModel.breathSensorCalibrationState = false;
                    } else {
                        bleDeviceInfoModel.breathSensorCalibrationState = true;

                    }

                }
                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_ID", bleDeviceInfoModel.deviceId);
                //BLE DFU State 체크코드
                int dfuState = 0;




                // `dfuState` starts at 0. BabyBuddy and PromptBaby set 1 or 2 when the firmware
                // string is anything other than exactly "2.0.2". Because these models also fall
                // into the general branch below, that branch may keep the value or replace it with
                // its own code.
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy)){
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuState = 1;
                    }
                }
                else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby) ){
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuState = 2;
                    }
                }

                // Intent extras act as a key map, so a later `putExtra` with this key replaces the
                // value written here.
                intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA",dfuState);


                AokSenseLib aokSenseLib = new AokSenseLib();
                // Cube_pro sets 5 when `isVersionLowerThen` reports the firmware below 1.0.4.
                // `UNIV_MODEL_DATA` is 1 only when the manikin is Unknown, in this branch and in
                // every branch below.
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)){
                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)){
                        dfuState = 5;
                    }
                    intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA",dfuState);

                    if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",1);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",0);
                    }

                }else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)){
                    //큐브 DFU 팝업창은 여기서 나오지 않는다.
                }else{
                    // Remaining models are split by `univModelState` (set when discovery found the
                    // univ-model characteristic) and `proModelState` (from the model identifier).
                    // Univ without pro checks against 2.2.7 and sets 3. Univ with pro checks 1.0.4
                    // and sets 4. Pro without univ checks 1.0.3 and sets 4. Neither flag does no
                    // firmware check.
                    if (bleDeviceInfoModel.univModelState && !bleDeviceInfoModel.proModelState) {
                        //pro 펌웨어 DFU Check Code
                        if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,2,2,7)){

                            dfuState = 3;
                        }
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA",dfuState);

                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",0);
                        }
                    }else if(bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")  ){
                        //pro 펌웨어 DFU Check Code
                        Log.d("BleService","DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : "+bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                        if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)){
                            dfuState = 4;
                        }
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA",dfuState);
                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",0);
                        }

                    }else if(!bleDeviceInfoModel.univModelState  && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")  ){
                        //pro 펌웨어 DFU Check Code
                        Log.d("BleService","DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : "+bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                        if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,3)){

                            dfuState = 4;
                        }
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA",dfuState);

                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",0);
                        }

                    }else{
                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA",0);
                        }
                    }

                }
                // `COLOR_ID_DATA` is 0 when the device has no colour characteristic, 1 when it has
                // one but the stored colour is 0, and 2 when a non-zero colour was read.
                if (bleDeviceInfoModel.colorIdSupport) {
                    if (bleDeviceInfoModel.color != 0) {
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 2);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 1);
                    }

                } else {
                    intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 0);
                }

                // `ACTION_GATT_CONNECTED_BREATH` is 0 for no breath sensor, 1 for a connected but
                // uncalibrated sensor, and 2 for a calibrated one. Each path sends the broadcast
                // exactly once.
                if (bleDeviceInfoModel.breathSensorConnection) {
                    if (!bleDeviceInfoModel.breathSensorCalibrationState) {
                        intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 1);
                        sendBroadcast(intent);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 2);
                        sendBroadcast(intent);
                    }
                } else {
                    intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 0);
                    sendBroadcast(intent);
                }


                // The model is marked connected only after the broadcast is sent. Until then
                // `getConnectionState` returns false and the notify setters refuse to run.
                bleDeviceInfoModel.connectionState = true;
                bleCdeviceViewModel.setBluetootChdeviceMutableLiveData(bleDeviceInfoModel);
            }
            // Logged for every read, including UUIDs no branch handles.
            Log.i("DataInputService", "InputRead");
        }

        // Notifications from the sensor characteristic are decoded by packet length. Nine bytes: a
        // time step, four one-byte compression values, then two little-endian 16-bit breath
        // values. Five bytes: a time step and four compression values, with breath zeros. Thirteen
        // bytes: a time step, four 16-bit compression values, then two 16-bit breath values. Any
        // other length sends no broadcast.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            if (characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_C");
                byte[] compressData = characteristic.getValue();


                int arr_timeStep;
                int arr_jc[] = new int[4];//율동성
                int arr_st[] = new int[2];//호흡
                int i = 0;
                if (compressData.length == 9) {
                    // Masking with 0xff reads each byte as unsigned, so 0xC8 gives 200 instead of
                    // -56.
                    arr_timeStep = (int) (compressData[i] & 0xff);
                    Log.i("InputDataA", arr_timeStep + " time");
                    i++;
                    for (int j = 0; j < 4; j++) {
                        arr_jc[j] = (int) (compressData[i] & 0xff);
                        i++;
                    }
                    for (int k = 0; k < 2; k++) {
                        // The low byte comes first. For example, in the nine-byte packet 5, 10,
                        // 20, 30, 40, 0x2C, 0x01, 0, 0, the first breath value is 0x012C = 300,
                        // stored as 3000; the result is time 5, compression [10, 20, 30, 40] and
                        // breath [3000, 0].
                        arr_st[k] = (int) (((compressData[i + 1] & 0xff) << 8) + (compressData[i] & 0xff));
                        i = i + 2;
                        arr_st[k] = arr_st[k] * 10;
                    }
                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", arr_timeStep);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", arr_jc);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", arr_st);
                    sendBroadcast(intent);

                }else if (compressData.length == 5) {
                    arr_timeStep = (int) (compressData[i] & 0xff);
                    Log.i("InputDataA", arr_timeStep + " time");
                    i++;
                    for (int j = 0; j < 4; j++) {
                        arr_jc[j] = (int) (compressData[i] & 0xff);
                        i++;
                    }
                    for (int k = 0; k < 2; k++) {
                        arr_st[k] = 0;
                    }
                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", arr_timeStep);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", arr_jc);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", arr_st);
                    sendBroadcast(intent);
                } else if (compressData.length == 13) {
                    int i2 = 0;
                    arr_timeStep = (int) (compressData[i2] & 0xff);
                    i2++;
                    for (int j = 0; j < 4; j++) {
                        // In the thirteen-byte form every compression value also takes two
                        // little-endian bytes, for a range of 0 to 65535. Unlike breath, these
                        // values are not multiplied by 10.
                        arr_jc[j] = (int) (((compressData[i2 + 1] & 0xff) << 8) + (compressData[i2] & 0xff));
                        i2 = i2 + 2;
                    }
                    for (int k = 0; k < 2; k++) {
                        arr_st[k] = (int) (((compressData[i2 + 1] & 0xff) << 8) + (compressData[i2] & 0xff));
                        i2 = i2 + 2;
                        arr_st[k] = arr_st[k] * 10;
                    }
                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", arr_timeStep);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", arr_jc);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", arr_st);
                    sendBroadcast(intent);

                }

                Log.i("DataInputService", "InputChangeA" + " " + compressData.length);
            } else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                // A change in breath-sensor connection is broadcast as one unsigned byte under the
                // data-read action with type 7. The stored model is not updated here.
                int connectionLevel=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Connection Level",connectionLevel+" connection level");

                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_READ");
                intent.putExtra("com.melrafen.bluetooth.le.DATA_TYPE", 7);
                intent.putExtra("com.melrafen.bluetooth.le.CONNECTION_DATA", connectionLevel);
                sendBroadcast(intent);
            }
        }

    };


}
