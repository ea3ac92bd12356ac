/*
 * Runs an Android bound service that keeps one BLE GATT link to a device, finds that device's
 * characteristics by UUID, reads its identity and calibration data, and turns the results into
 * broadcast Intents and a view-model update. The activity calls initialize() first and then
 * connect(). A successful link triggers service discovery, and discovery caches the characteristic
 * references and starts the InitAoKDeviceInfo thread. That thread issues reads one at a time, and
 * onCharacteristicRead fills the shared BleDeviceInfoModel, publishing it once the last read, the
 * breath-connection state, arrives. Notifications from the distance characteristic are decoded
 * into time, compression and breath arrays, and the set* methods write values back to the device.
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

public class BleServiceD extends Service {
    private final static String TAG = "GATT SERVICE";

    /**
     * Holds everything known about the connected device. It is null until the first connect(), and
     * each fresh connection replaces it with a new instance. setPiezoUserCalibrationData,
     * setBreathCalibrationValue and setColorIdValue also swap in the caller's instance.
     * getConnectionState and setStudentName check it for null; most other methods assume connect()
     * has already run.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Address from the last fresh connect(). A later connect() with the same address reuses
     * bluetoothGatt instead of opening a new client.
     */
    private String bluetoothDeviceAddress;

    /**
     * close() writes this on the caller's thread and InitAoKDeviceInfo reads it in its loop.
     * volatile makes the write visible to the loop without locking.
     */
    private volatile boolean killThread = false;
    /**
     * Set by disconnect() and cleared by connect(), so getRequestDisconnect reports which of the
     * two was called last.
     */
    private boolean requestDisconnect = false;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Non-null from connectGatt in connect() until close(). Every read, write and notification
     * request goes through it.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * Each characteristic field is cleared at the start of every successful discovery and set only
     * when a matching UUID is found. A null field means the current device lacks it, and the write
     * helpers skip null ones.
     */
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;
    private BluetoothGattCharacteristic HSDistanceCharacteristic;
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;
    private BluetoothGattCharacteristic HSCalibrationCharateristic;

    private BluetoothGattCharacteristic HSNicknameCharacteristic;
    private BluetoothGattCharacteristic HSModelNumberCharacteristic;
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;
    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;
    private BluetoothGattCharacteristic HSBatteryCharacteristic;
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;


    private BluetoothGattCharacteristic HSDfuCharacteristic;
    private BluetoothGattCharacteristic HSLedFeedBackharacteristic;
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;
    private BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;
    /**
     * Obtained in initialize(). The model is pushed into it when the connected broadcast goes out,
     * on disconnect, and after a user piezo calibration write.
     */
    private BleDeviceViewModel bleDdeviceViewModel;
    private MainActivity mainActivity;

    /**
     * The binder is only for in-process use: it hands back the service object itself, so the bound
     * client calls its public methods directly.
     */
    public class LocalBinder extends Binder {
        public BleServiceD getService() {
            return BleServiceD.this;
        }
    }

    /**
     * One binder instance is shared by all bindings; onBind returns it for every Intent.
     */
    private final IBinder iBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Unbinding closes the GATT client and stops any running reader thread before the default
     * unbind handling runs.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must run before connect(); otherwise bluetoothAdapter stays null and connect() returns
     * false. The manager is fetched once and cached, while the adapter is looked up again on each
     * call. The activity is kept because the model-number read passes it to AokSenseLib.
     */
    public boolean initialize(MainActivity activity) {
        mainActivity = activity;

        if(bluetoothManager == null) {
            bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);

            if(bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();

        if(bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // The view model is scoped to the activity, so it is the same instance the activity
        // obtains through the same provider.
        bleDdeviceViewModel = ViewModelProviders.of(activity).get(BleDeviceViewModel.class);

        return true;
    }

    /**
     * Becomes true only at the end of the breath-connection read, after the connected broadcast.
     * It reads false before any connect() and after a disconnect.
     */
    public boolean getConnectionState() {
        return bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState;
    }

    public boolean getRequestDisconnect() {
        return requestDisconnect;
    }

    /**
     * A true result only means a connection attempt was started. The real outcome arrives later in
     * onConnectionStateChange, and a null adapter or address returns false at once.
     */
    public boolean connect(final String address) {
        requestDisconnect = false;

        if(bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Same address and an open client: the existing BluetoothGatt reconnects, and the current
        // bleDeviceInfoModel, with its flags, is kept.
        if(bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");

            if(bluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        if(device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Releases any previous client before opening a new one, and sets killThread so a reader
        // thread from the old link stops. onServicesDiscovered clears the flag again for the new
        // link.
        close();

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        // Recorded only on the fresh-connection path, so the next connect() to this address takes
        // the reuse branch above.
        bluetoothDeviceAddress = address;

        // A new model per fresh connection keeps support flags such as dfuSupport or
        // colorIdSupport from carrying over from another device. The constructor arguments are
        // fixed literals.
        bleDeviceInfoModel = new BleDeviceInfoModel(3, "Student 4");
        bleDeviceInfoModel.bluetoothDevice = device;

        return true;
    }

    /**
     * Drives the connection sequence: link up, then discovery, then the reader thread, then reads,
     * then publication. All of it runs on the Bluetooth stack's callback thread, not the main
     * thread.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Nothing in the model changes on connect; connectionState only turns true once the
            // breath-connection read completes.
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();

            } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the model is marked disconnected and re-published before the
                // broadcast, so observers of the view model and broadcast receivers both see the
                // change.
                if(bleDdeviceViewModel != null && bleDeviceInfoModel != null) {
                    bleDeviceInfoModel.connectionState = false;

                    bleDdeviceViewModel.setBluetootDhdeviceMutableLiveData(bleDeviceInfoModel);
                }

                // The disconnect broadcast carries the model's deviceId as an extra.
                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED_ID", bleDeviceInfoModel.deviceId);

                sendBroadcast(intent);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                // Clearing every reference first means a characteristic the current device lacks
                // stays null instead of pointing at an object from an earlier discovery.
                HSDeviceManufactureNameCharacteristic = null;
                HSDistanceCharacteristic = null;
                HSBreathConnectionCharacteristic = null;
                HSLedFeedBackharacteristic = null;

                HSNicknameCharacteristic = null;
                HSCalibrationCharateristic = null;

                HSModelNumberCharacteristic = null;
                HSSerialNumCharacteristic = null;
                HSFirmwareRevCharacteristic = null;
                HSBatteryCharacteristic = null;
                HSColorNumberIdCharacteristic = null;
                HSBuzzerSoundCharacteristic = null;
                HSPiezoCalibrationCharacteristic = null;
                HSUnivModelChangeCharacteristic = null;
                HSDfuCharacteristic = null;
                HSPiezoUserCalibrationCharacteristic = null;

                List<BluetoothGattService> services = gatt.getServices();

                for(int i = 0; i < services.size(); i++) {
                    List<BluetoothGattCharacteristic> characteristics = services.get(i).getCharacteristics();

                    for(int j = 0; j < characteristics.size(); j++) {
                        BluetoothGattCharacteristic characteristic = characteristics.get(j);
                        // UUID text is compared in lowercase, matching the lowercase literals
                        // below.
                        String uuidString = characteristic.getUuid().toString().toLowerCase();

                        Log.i("UUID",uuidString);

                        // The first matching branch wins. Full-length literals behave the same
                        // with equals or contains. The short 00002a25 and 00002a26 patterns match
                        // any UUID that contains those eight characters.
                        if(uuidString.equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                            HSDeviceManufactureNameCharacteristic = characteristic;
                        } else if(uuidString.equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                            HSDistanceCharacteristic = characteristic;
                        } else if(uuidString.equals("f000feec-6865-6172-7469-73656e7365ae")) {
                            HSBreathConnectionCharacteristic = characteristic;
                        } else if(uuidString.equals("f0001111-6865-6172-7469-73656e7365ae")) {
                            HSNicknameCharacteristic = characteristic;
                        } else if(uuidString.equals("f0001112-6865-6172-7469-73656e7365ae")) {
                            HSCalibrationCharateristic = characteristic;
                        } else if(uuidString.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                            HSModelNumberCharacteristic = characteristic;
                        } else if(uuidString.contains("00002a25")) {
                            HSSerialNumCharacteristic = characteristic;
                        } else if(uuidString.contains("00002a26")) {
                            HSFirmwareRevCharacteristic = characteristic;
                        } else if(uuidString.contains("00002a19-0000-1000-8000-00805f9b34fb")) {
                            HSBatteryCharacteristic = characteristic;
                            Log.i("BatteryFind","BatteryChar Find");
                        } else if(uuidString.contains("f0001113-6865-6172-7469-73656e7365ae")) {
                            // Optional characteristics also set a support flag on the model. Those
                            // flags later pick the COLOR_ID_DATA extra, the DFU branch, and
                            // whether LED, piezo or universal-model features are offered.
                            bleDeviceInfoModel.colorIdSupport = true;

                            HSColorNumberIdCharacteristic = characteristic;
                        } else if(uuidString.contains("00001525-0000-1000-8000-00805f9b34fb")) {
                            HSBuzzerSoundCharacteristic = characteristic;
                        } else if(uuidString.contains("f0000001-6865-6172-7469-73656e7365ae")) {
                            // Two different UUIDs both fill HSDfuCharacteristic and set
                            // dfuSupport. If a device exposes both, the one visited last in
                            // service order is kept.
                            bleDeviceInfoModel.dfuSupport = true;

                            HSDfuCharacteristic = characteristic;
                        } else if(uuidString.contains("00000001-0000-1000-8000-00805f9b34fb")) {
                            bleDeviceInfoModel.dfuSupport = true;

                            HSDfuCharacteristic = characteristic;
                        } else if(uuidString.contains("f000feed-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.ledFeedBackControl = true;

                            HSLedFeedBackharacteristic = characteristic;
                        } else if(uuidString.contains("f0001114-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.piezoSensor = true;

                            HSPiezoCalibrationCharacteristic = characteristic;
                        } else if(uuidString.contains("f0001115-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.univModelState = true;

                            HSUnivModelChangeCharacteristic = characteristic;
                        } else if(uuidString.contains("f0001116-6865-6172-7469-73656e7365ae")) {
                            HSPiezoUserCalibrationCharacteristic = characteristic;
                        }

                        Log.i("UUID","!!! Character UUID 확인 --> uuidString : "+uuidString );
                    }
                }

                // close() inside connect() left killThread true; without this reset the new reader
                // thread would quit after its first pass.
                killThread = false;
                // A new reader thread starts on every successful discovery. Its reads come back
                // one by one through onCharacteristicRead.
                InitAoKDeviceInfo initAoKDeviceInfo = new InitAoKDeviceInfo();
                initAoKDeviceInfo.start();

            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);

                // A failed discovery drops the link. The disconnect callback then marks the model
                // and sends the disconnected broadcast.
                disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            if(characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")) {    //Manufactor UUID

                // The whole value is decoded as a string from offset 0. A null result drops the
                // connection.
                final String manufactorName = characteristic.getStringValue(0);

                if(manufactorName != null) {
                    bleDeviceInfoModel.manufactorName = manufactorName;

                } else {
                    disconnect();
                }

                Log.i("ManufactorName", manufactorName);

            } else if(characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")) {    //NickName UUID

                // Copies bytes up to the first zero, so a zero-padded value ends there. For
                // example, bytes 41 42 00 43 give "AB". Each byte is cast straight to char, so any
                // byte at or above 0x80 becomes a non-ASCII char.
                final byte[] nickArray = characteristic.getStringValue(0).getBytes();

                String newNickName = "";

                for(int i = 0; i < nickArray.length; i++) {
                    if(nickArray[i] != 0x00) {
                        newNickName += (char) nickArray[i];
                    } else {
                        break;
                    }
                }

                if(newNickName != null) {
                    bleDeviceInfoModel.nickName = newNickName;

                    String aokName = newNickName;
                    // Only the logged copy has non-ASCII characters removed; the stored nickName
                    // keeps them.
                    aokName = aokName.replaceAll("[^\\p{ASCII}]","");
                    Log.i("NickName", aokName);
                } else {
                    disconnect();
                }
            } else if(characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")) {    //Model Number UUID
                final String modelNumber = characteristic.getStringValue(0);

                if(modelNumber != null) {
                    bleDeviceInfoModel.modelNumber = modelNumber;

                    // The identifier parsed from the model number supplies hsManikin and
                    // proModelState. The breath-connection branch uses both to choose the DFU and
                    // universal-model extras.
                    HSModelIdentifier identifier = new HSModelIdentifier(modelNumber);
                    bleDeviceInfoModel.hsModelIdentifier = identifier;
                    bleDeviceInfoModel.proModelState = identifier.proModelState;

                    AokSenseLib aokSenseLib = new AokSenseLib();

                    // Saves the first patient type the manikin supports
                    HashMap<String, Boolean> enabeledManikinAge = bleDeviceInfoModel.hsModelIdentifier.hsManikin.getEnableManikinAge();

                    // Picks the first supported patient type in the order adult, child, infant.
                    // For example, adult=false, child=true, infant=true saves "C". If all three
                    // are false, nothing is saved.
                    boolean manikinAdult = enabeledManikinAge.get("adult");
                    boolean manikinChild = enabeledManikinAge.get("child");
                    boolean manikinInfant = enabeledManikinAge.get("infant");

                    if(manikinAdult == true) {
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "A");
                    } else if(manikinChild == true) {
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "C");
                    } else if(manikinInfant == true) {
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "I");
                    }

                    Log.i("ModelNumber", modelNumber);

                } else {

                    disconnect();
                }

            } else if(characteristic.getUuid().toString().contains("00002a25")) {  //serialNumber UUID -Default Issue
                // As with the other text fields, a null serial drops the link, and a non-null one
                // is stored as read.
                final String serialNumber = characteristic.getStringValue(0);

                if(serialNumber != null) {
                    bleDeviceInfoModel.serialNumber = serialNumber;

                } else {
                    disconnect();
                }

                Log.i("SerialNumber", serialNumber);
            } else if(characteristic.getUuid().toString().contains("00002a26")) { //FirmwareNumber UUID - Default Issue
                final String firmwareNumber = characteristic.getStringValue(0);

                if(firmwareNumber != null) {
                    bleDeviceInfoModel.firmwareNumber = firmwareNumber;

                    Log.i("Firmware", firmwareNumber);
                } else {
                    disconnect();
                }
            } else if(characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")) {

                // Only a two-byte value counts. It is read as an unsigned little-endian 16-bit
                // number and scaled by 10, so bytes 2C 01 give 300, stored as 3000. Any other
                // length or a null value stores 0, which the breath-connection branch treats as
                // uncalibrated.
                final byte[] calibArray = characteristic.getValue();

                if(calibArray != null) {

                    if(calibArray.length == 2) {

                        final int calibState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        bleDeviceInfoModel.breathCalibration = calibState * 10;

                        Log.i("CalibState", calibState+" Calibvalue");
                    } else {
                        bleDeviceInfoModel.breathCalibration = 0;
                    }
                } else {
                    bleDeviceInfoModel.breathCalibration = 0;
                }
            } else if(characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {    //Default Issue

                // The first byte is read unsigned, giving 0 to 255, and stored as the battery
                // level.
                final int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.i("Battery Level", batteryLevel+" battery level");

                bleDeviceInfoModel.batteryLevel = batteryLevel;
            } else if(characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")) {

                // Exactly two bytes fill color and then number. Any other length leaves the
                // previous values in the model.
                final byte[] colorIdArray = characteristic.getValue();

                if(colorIdArray.length == 2) {
                    bleDeviceInfoModel.color = colorIdArray[0];
                    bleDeviceInfoModel.number = colorIdArray[1];
                }

            } else if(characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")) {    //HS Piezo Value

                // Only a 20-byte value is copied, element by element, into the model's array. A
                // value of any other length leaves the stored calibration as it was.
                final byte[] pizeoCalArray = characteristic.getValue();

                if(pizeoCalArray != null && pizeoCalArray.length == 20) {

                    for(int i = 0; i < 20; i++) {
                        bleDeviceInfoModel.pizeoCalibration[i] = pizeoCalArray[i];
                    }
                }
            } else if(characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")) {    //User Piezo Value

                // Same 20-byte rule as the factory piezo values, but the bytes go into
                // userPiezoCalibrationp.
                final byte[] usersPiezoCalArray = characteristic.getValue();

                if(usersPiezoCalArray != null && usersPiezoCalArray.length == 20) {

                    for(int i = 0; i < 20; i++) {
                        bleDeviceInfoModel.userPiezoCalibrationp[i] = usersPiezoCalArray[i];
                    }
                }
            } else if(characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")) {    //User Piezo Value

                final byte[] pizeoCalArray = characteristic.getValue();

                if(pizeoCalArray != null && pizeoCalArray.length == 20) {

                    for(int i = 0; i < 20; i++) {
                        bleDeviceInfoModel.pizeoCalibration[i] = pizeoCalArray[i];
                    }
                }
            } else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                // Zero means no breath sensor. For a nonzero value, calibration is judged from
                // breathCalibration, which the reader thread read earlier in its sequence.
                final int breathConnectionState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                Log.i("Connection Level", breathConnectionState + " connection");

                if(breathConnectionState == 0) {

                    bleDeviceInfoModel.breathSensorConnection = false;
                } else {
                    bleDeviceInfoModel.breathSensorConnection = true;

                    // With the ×10 scaling above, a raw 0xFFFF is stored as 65535 * 10; it and
                    // 0 mark an uncalibrated sensor.
                    if(bleDeviceInfoModel.breathCalibration == 0 || bleDeviceInfoModel.breathCalibration == 65535 * 10) {

                        bleDeviceInfoModel.breathSensorCalibrationState = false;
                    } else {

                        bleDeviceInfoModel.breathSensorCalibrationState = true;
                    }
                }

                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_ID", bleDeviceInfoModel.deviceId);

                // For these two manikins, any firmware string other than exactly "2.0.2" raises
                // the flag. BabyBuddy gives 1 and PromptBaby gives 2, so PromptBaby on "2.0.3"
                // also yields 2. Later putExtra calls with the same key replace this value.
                int dfuState = 0;

                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy)) {
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")) {
                        dfuState = 1;
                    }
                } else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby)) {
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")) {

                        dfuState = 2;

                    }
                }

                intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", dfuState);

                // The branches below are tried in order: Cube_pro, Cube, universal non-pro,
                // universal pro other than Cube, pro non-universal, then the rest. When
                // isVersionLowerThen returns true for a branch's threshold, DFU_STATE_DATA is
                // overwritten with 5, 3 or 4. For example, a universal non-pro device with a true
                // result against 2.2.7 ends up with 3.
                AokSenseLib aokSenseLib = new AokSenseLib();

                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {

                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 1, 0, 4)) {
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 5);
                    }

                    if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }
                } else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {
                    //CUBE 의 경우 펌웨어 체크를 하지 않는다.
                } else if(bleDeviceInfoModel.univModelState && !bleDeviceInfoModel.proModelState) {

                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 2, 2, 7)) {
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 3);
                    }

                    if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }
                } else if(bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {

                    Log.d("BleService", "DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 1, 0, 4)) {
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                    }

                    if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }
                } else if(!bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {
                    //PRO MODELS

                    Log.d("BleService", "DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 1, 0, 3)) {
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                    }

                    if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }
                } else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {

                    // UNIV_MODEL_DATA is 1 only for an Unknown manikin and 0 otherwise. The Cube
                    // branch adds no UNIV_MODEL_DATA extra at all.
                    intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                } else {

                    intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                }

                // COLOR_ID_DATA is 0 without the color characteristic, 1 when it exists but color
                // is 0, and 2 when a color is set.
                if(bleDeviceInfoModel.colorIdSupport) {
                    if(bleDeviceInfoModel.color != 0) {
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 2);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 1);
                    }
                } else {
                    intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 0);
                }

                // ACTION_GATT_CONNECTED_BREATH is 0 without a breath sensor, 1 for a connected but
                // uncalibrated sensor, and 2 for a calibrated one. Each path sends the broadcast
                // exactly once.
                if(bleDeviceInfoModel.breathSensorConnection) {
                    if(bleDeviceInfoModel.breathSensorCalibrationState == false) {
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

                // connectionState turns true only here, after the broadcast. setSensoreNotify and
                // deleteSensorNotify refuse to act until it does. Every later read of this
                // characteristic repeats the broadcast and the update.
                bleDeviceInfoModel.connectionState = true;

                bleDdeviceViewModel.setBluetootDhdeviceMutableLiveData(bleDeviceInfoModel);
            }

            Log.i("DataInputService", "InputRead");
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            if(characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_D");

                final byte[] data = characteristic.getValue();

                // The frame layout is chosen by length. 5 bytes: time plus four one-byte
                // compression values, with breath zeroed. 9 bytes: also two little-endian 16-bit
                // breath values scaled by 10. 13 bytes: compression as four little-endian 16-bit
                // values. Other lengths are only logged.
                if(data.length == 5) {
                    // The mask reads the byte as unsigned, so a byte of -1 becomes 255 rather than
                    // -1.
                    final int time = data[0] & 0x0ff;

                    Log.i("InputDataA", time+" time");

                    final int[] compressData = {data[1] & 0x0ff, data[2] & 0x0ff, data[3] & 0x0ff, data[4] & 0x0ff};
                    final int[] breathData = {0, 0};

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", time);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compressData);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breathData);
                    sendBroadcast(intent);
                } else if(data.length == 9) {
                    final int time = data[0] & 0x0ff;

                    Log.i("InputDataA", time+" time");

                    final int[] compressData = {data[1] & 0x0ff, data[2] & 0x0ff, data[3] & 0x0ff, data[4] & 0x0ff};
                    // Low byte first: data[5]=34 and data[6]=12 (hex) give 0x1234 = 4660,
                    // broadcast as 46600. This matches the ×10 scale used for breathCalibration.
                    final int[] breathData = {(((data[6] & 0x0ff) << 8) + (data[5] & 0x0ff)) * 10, (((data[8] & 0x0ff) << 8) + (data[7] & 0x0ff)) * 10};

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", time);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compressData);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breathData);
                    sendBroadcast(intent);
                } else if(data.length == 13) {
                    final int time = data[0] & 0x0ff;
                    // Each compression value is little-endian. For example, data[1]=0x10 and
                    // data[2]=0x02 give 0x0210 = 528.
                    final int[] compressData = {((data[2] & 0x0ff) << 8) + (data[1] & 0x0ff),
                            ((data[4] & 0x0ff) << 8) + (data[3] & 0x0ff),
                            ((data[6] & 0x0ff) << 8) + (data[5] & 0x0ff),
                            ((data[8] & 0x0ff) << 8) + (data[7] & 0x0ff)};
                    final int[] breathData = {(((data[10] & 0x0ff) << 8) + (data[9] & 0x0ff)) * 10, (((data[12] & 0x0ff) << 8) + (data[11] & 0x0ff)) * 10};

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", time);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compressData);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breathData);
                    sendBroadcast(intent);
                }

                Log.i("DataInputService", "InputChangeA " + data.length);
            } else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                // Changes in breath sensor connection are forwarded raw under DATA_TYPE 7. Unlike
                // the read path, this leaves the model's breathSensorConnection unchanged.
                final int breathConnectionState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.i("Connection Level", breathConnectionState + " connection level");

                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_READ");
                intent.putExtra("com.melrafen.bluetooth.le.DATA_TYPE", 7);
                intent.putExtra("com.melrafen.bluetooth.le.CONNECTION_DATA", breathConnectionState);
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Returns false for a null characteristic, otherwise the result of the read request. The
     * reader thread treats false as "try again on the next pass". The request also returns false
     * while another GATT operation is still pending.
     */
    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic characteristic) {
        if(characteristic != null) {
            return bluetoothGatt.readCharacteristic(characteristic);
        } else {
            return false;
        }
    }

    public BleDeviceInfoModel getBleDeviceInfoModel() {
        return bleDeviceInfoModel;
    }

    /**
     * Turning notifications on takes two steps. setCharacteristicNotification routes them locally,
     * and writing ENABLE_NOTIFICATION_VALUE to descriptor 00002902 asks the device to send them.
     * The cached HSDistanceCharacteristic only serves as a presence check; the characteristic
     * itself is looked up again through its service. Returns false when not connected or when the
     * service or characteristic is absent.
     */
    public boolean setSensoreNotify() {
        boolean enableState = false;

        if(bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null && bluetoothGatt != null) {
            final BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));

            if(service != null) {
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));

                if(characteristic != null) {
                    bluetoothGatt.setCharacteristicNotification(characteristic, true);

                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    return bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }

        return enableState;
    }

    /**
     * Mirror of setSensoreNotify: notifications are cleared locally, and
     * DISABLE_NOTIFICATION_VALUE is written to the same descriptor.
     */
    public boolean deleteSensorNotify() {
        boolean disableState = false;

        if(bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null && bluetoothGatt != null) {
            final BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));

            if(service != null) {
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));

                if(characteristic != null) {
                    bluetoothGatt.setCharacteristicNotification(characteristic, false);

                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                    return bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }

        return disableState;
    }

    /**
     * Writes the single byte 1 to whichever DFU characteristic discovery kept. Nothing is
     * returned, so the caller is not told whether the write was accepted.
     */
    public void setDfuCommandSend() {

        if(HSDfuCharacteristic != null) {

            byte data[] = {01};

            HSDfuCharacteristic.setValue(data);
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }
    }

    /**
     * The caller's model replaces the current one even when the device lacks the characteristic.
     * Each of the 20 values is cut to its low 8 bits by the cast. The view model is only updated
     * when the write is sent.
     */
    public void setPiezoUserCalibrationData(BleDeviceInfoModel deviceInfoModel) {
        bleDeviceInfoModel = deviceInfoModel;
        if(HSPiezoUserCalibrationCharacteristic != null) {

            byte data[] = new byte[20];

            for(int i = 0; i < 20; i++) {
                data[i] = (byte) bleDeviceInfoModel.userPiezoCalibrationp[i];
            }
            HSPiezoUserCalibrationCharacteristic.setValue(data);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);

            if(bleDdeviceViewModel != null) {
                bleDdeviceViewModel.setBluetootDhdeviceMutableLiveData(bleDeviceInfoModel);
            }
        }

    }

    /**
     * Kept only in the local model; nothing is sent to the device.
     */
    public void setStudentName(String name) {
        if(bleDeviceInfoModel != null) {
            bleDeviceInfoModel.studentName = name;
        }
    }

    /**
     * The model's nickName is not updated here; it changes only when the nickname is read back
     * from the device.
     */
    public void setNickName(String nickName) {
        if(nickName != null) {
            if(HSNicknameCharacteristic != null) {

                HSNicknameCharacteristic.setValue(nickName);
                bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);
            }
        }
    }

    /**
     * Dividing by 10 undoes the scaling applied on read: a stored 3000 is written as 300 in
     * unsigned 16-bit form. A calibration of zero or below writes nothing, though the model is
     * still replaced.
     */
    public void setBreathCalibrationValue(BleDeviceInfoModel deviceBleInfo) {
        bleDeviceInfoModel = deviceBleInfo;
        if(bleDeviceInfoModel.breathCalibration > 0) {
            if(HSCalibrationCharateristic != null) {
                HSCalibrationCharateristic.setValue(bleDeviceInfoModel.breathCalibration / 10, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
            }
        }
    }

    /**
     * Sends color and number as two bytes, the same layout the read branch expects.
     */
    public void setColorIdValue(BleDeviceInfoModel deviceInfoModel) {
        bleDeviceInfoModel = deviceInfoModel;
        if(HSColorNumberIdCharacteristic != null) {

            byte[] colorArray = {(byte) bleDeviceInfoModel.color, (byte) bleDeviceInfoModel.number};

            HSColorNumberIdCharacteristic.setValue(colorArray);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);
        }
    }

    /**
     * A single byte of 1 is written; this does nothing when there is no GATT client or no buzzer
     * characteristic.
     */
    public void sendColorIdBuzzerSound() {
        if(bluetoothGatt != null) {
            if(HSBuzzerSoundCharacteristic != null) {

                byte data[] = new byte[1];
                data[0] = 1;

                HSBuzzerSoundCharacteristic.setValue(data);
                bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);
            }
        }
    }

    /**
     * One-byte form; the overload below writes a second byte to the same characteristic.
     */
    public void setLedFeedBackControl(int ledState) {
        if(bluetoothGatt != null) {
            if(HSLedFeedBackharacteristic != null) {
                byte data[] = new byte[1];
                data[0] = (byte) ledState;

                HSLedFeedBackharacteristic.setValue(data);
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
            }
        }
    }

    /**
     * Two-byte form: control value first, previous state second, each cut to its low 8 bits.
     */
    public void setLedFeedBackControl(int ledControl, int ledPrevState) {
        if(bluetoothGatt != null) {
            if(HSLedFeedBackharacteristic != null) {
                byte data[] = new byte[2];
                data[0] = (byte) ledControl;
                data[1] = (byte) ledPrevState;

                HSLedFeedBackharacteristic.setValue(data);
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
                Log.i("Led", "Led Write");
            }
        }
    }

    /**
     * The value is cut to one byte and written to the universal-model characteristic.
     */
    public void setUnivModelValue(int univ) {
        if(bluetoothGatt != null) {
            if(HSUnivModelChangeCharacteristic != null) {

                byte data[] = {(byte) univ};
                HSUnivModelChangeCharacteristic.setValue(data);
                bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);
                Log.i("Led", "Led Write");
            }
        }
    }

    /**
     * The flag is set before the checks, so even a call with no client records a requested
     * disconnect. The client is kept open, so connect() with the same address can reuse it, and
     * the result arrives through onConnectionStateChange.
     */
    public void disconnect() {
        requestDisconnect = true;

        if(bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.disconnect();
    }

    /**
     * killThread is set before the null check, so a running reader thread is told to stop even
     * when there is no client. Nulling bluetoothGatt forces the next connect() to open a fresh
     * client.
     */
    public void close() {
        killThread = true;
        if(bluetoothGatt == null) {
            return;
        }

        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    // Reads the device info characteristics one after another, retrying each until the read is accepted
    public class InitAoKDeviceInfo extends Thread {
        /**
         * Issues one read per pass in a fixed order: model, nickname, firmware, battery, serial,
         * calibration, color, piezo, user piezo, breath connection. A read made while the previous
         * one is still pending is refused and retried, which keeps the callbacks in this order.
         * Optional characteristics are skipped when null; the others are retried until they exist
         * or killThread is set.
         */
        public void run() {
            boolean deviceModelState = false;
            boolean nickNameState = false;
            boolean firmwareState = false;
            boolean batteryState = false;
            boolean serialNumberState = false;
            boolean breathCalibrationState = false;
            boolean colorIdState = false;
            boolean piezoState = false;
            boolean piezoUserState = false;
            boolean breachInputState = false;

            // Any exception thrown in the loop, including an InterruptedException from sleep, ends
            // the thread with nothing logged.
            try {
                while(true) {
                    if(!deviceModelState) {
                        if(readDeviceInfoInitValueNotify(HSModelNumberCharacteristic) == true) {
                            deviceModelState = true;
                        }
                    } else if(!nickNameState) {
                        if(readDeviceInfoInitValueNotify(HSNicknameCharacteristic) == true) {
                            nickNameState = true;
                        }
                    } else if(!firmwareState) {
                        if(readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic) == true) {
                            firmwareState = true;
                        }
                    } else if(!batteryState) {
                        if(HSBatteryCharacteristic != null) {
                            if(readDeviceInfoInitValueNotify(HSBatteryCharacteristic) == true) {
                                batteryState = true;
                            }
                        } else {
                            batteryState = true;
                        }
                    } else if(!serialNumberState) {
                        if(HSSerialNumCharacteristic != null) {
                            if(readDeviceInfoInitValueNotify(HSSerialNumCharacteristic) == true) {
                                serialNumberState = true;
                            }
                        } else {
                            serialNumberState = true;
                        }
                    } else if(!breathCalibrationState) {
                        Log.i("Breath", "Breath Calibration Check");
                        if(readDeviceInfoInitValueNotify(HSCalibrationCharateristic) == true) {
                            breathCalibrationState = true;
                        }
                    } else if(!colorIdState) {
                        if(HSColorNumberIdCharacteristic != null) {
                            if(readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic) == true) {
                                colorIdState = true;
                            }
                        } else {
                            colorIdState = true;
                        }
                    } else if(!piezoState) {
                        if(HSPiezoCalibrationCharacteristic != null) {
                            if(readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic) == true) {
                                piezoState = true;
                            }
                        } else {
                            piezoState = true;
                        }
                    } else if(!piezoUserState) {
                        if(HSPiezoUserCalibrationCharacteristic != null) {
                            if(readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic) == true) {
                                piezoUserState = true;
                            }
                        } else {
                            piezoUserState = true;
                        }
                    } else if(!breachInputState) {
                        if(readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic) == true) {
                            breachInputState = true;

                            // The breath-connection read is last, and its callback publishes the
                            // model, so the thread is done.
                            return;
                        }
                    }

                    // killThread, set by close(), is the only way out besides finishing the last
                    // read.
                    if(killThread == true) {
                        return;
                    }

                    // Paces the sequence at one attempt every 100 ms, so the ten reads take at
                    // least about a second even when every request is accepted at once.
                    Thread.sleep(100);
                }
            } catch(Exception exception) {

            }
        }
    }
}
