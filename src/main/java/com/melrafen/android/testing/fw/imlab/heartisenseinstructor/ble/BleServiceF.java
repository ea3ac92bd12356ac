/*
 * Runs as a bound Android service that manages one Bluetooth LE GATT connection to a training
 * device and relays what it reads to the app. After initialize and connect, a connected state
 * triggers service discovery, and onServicesDiscovered caches the characteristics it recognizes by
 * UUID. It then starts InitAoKDeviceInfo, which issues reads one at a time. onCharacteristicRead
 * fills a shared BleDeviceInfoModel, and the breath connection level is read last, so that handler
 * can broadcast the connected state with all device info present. Later notifications carry
 * compression and breath samples that are rebroadcast as intents, and the setter methods write
 * values back to cached characteristics.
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

public class BleServiceF extends Service {

    /**
     * Volatile because close() sets it on the caller's thread while the InitAoKDeviceInfo thread
     * polls it between reads to know when to stop.
     */
    private volatile boolean killThread = false;
    /**
     * Kept as the Context passed to AokSenseLib.saveMultipleTypePatient when the model number is
     * read.
     */
    private MainActivity mainActivity;

    private static final String TAG = "GATT SERVICE";

    /**
     * Activity-scoped view model that receives the BleDeviceInfoModel on connect, on disconnect
     * and after user piezo calibration writes.
     */
    private BleDeviceViewModel bleFdeviceViewModel;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * These cached characteristics are null until onServicesDiscovered matches them; each one
     * missing on the device stays null, and the write methods check for that before using it.
     */
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;
    private BluetoothGattCharacteristic HSDistanceCharacteristic;
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;


    private BluetoothGattCharacteristic HSLedFeedBackharacteristic;

    private BluetoothGattCharacteristic HSModelNumberCharacteristic;
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;

    private BluetoothGattCharacteristic HSBatteryCharacteristic;

    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;
    private BluetoothGattCharacteristic HSCalibrationCharateristic;
    private BluetoothGattCharacteristic HSNicknameCharacteristic;
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;

    private BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSDfuCharacteristic;

    /**
     * Address of the last device passed to connect, used to reuse the existing GATT object when
     * the same address is connected again.
     */
    private String bluetoothDeviceAddress;

    /**
     * Shared state for the current device: created in connect, filled by discovery flags and read
     * callbacks, and replaced by the caller's object in several setters.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;

    /**
     * True after disconnect() was called and reset by connect(), so callers can tell a requested
     * disconnect from a dropped link.
     */
    private boolean requestDisconnect = false;

    private final IBinder iBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Lets a bound client in the same process get this service instance directly and call its
     * methods.
     */
    public class LocalBinder extends Binder {
        public BleServiceF getService(){
            return BleServiceF.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent){
        // Releases the GATT connection when clients unbind, so the link does not outlive its
        // users.
        close();


        return super.onUnbind(intent);
    }

    //Called from the main activity; returns false if Bluetooth cannot be set up.
    public boolean initialize(MainActivity ownerActivity) {

        // The activity is stored before any check, so it is kept even when the method later
        // returns false.
        this.mainActivity = ownerActivity;

        // The manager is fetched only once and reused on later calls; the adapter below is fetched
        // again on every call.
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
        //device data is passed to the views through this view model.
        bleFdeviceViewModel = ViewModelProviders.of(ownerActivity).get(BleDeviceViewModel.class);
        // True means the adapter is available; connect() refuses to run while bluetoothAdapter is
        // still null.
        return true;

    }

    /**
     * False until a model exists and onCharacteristicRead has finished the final breath connection
     * read; the disconnect callback sets it back to false.
     */
    public boolean getConnectionState(){
        if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState == true)
            return true;
        else
            return false;
    }

    public boolean getRequestDisconnect(){
        return requestDisconnect;
    }

    /**
     * Returns true when a connection attempt was started, not when the device is connected; the
     * result arrives later in onConnectionStateChange.
     */
    public boolean connect(final String address){
        // Cleared first so a new attempt is not reported as a user-requested disconnect.
        requestDisconnect = false;
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress)
                && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            // Reuses the GATT object for the same address only if close() has not nulled it;
            // otherwise a new connection is created below.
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

        // Closes any earlier GATT object and sets killThread, so only one connection and no stale
        // reader thread remain before the new connectGatt.
        close();

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        // Stored only after connectGatt, so the reuse check above matches this address on the next
        // call.
        bluetoothDeviceAddress = address;

        // Each new connection gets a fresh BleDeviceInfoModel, so flags and values from a
        // previously connected device do not carry over.
        bleDeviceInfoModel = new BleDeviceInfoModel(5, "Student " + 6);
        bleDeviceInfoModel.bluetoothDevice = device;

        return true;

    }


    /**
     * Android delivers these callbacks off the main thread; they update the shared model and
     * report to the app through broadcasts and the view model.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState ) {
            // Only the connected and disconnected states are handled; other states are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //also covers disconnections not requested by the user
                if(bleFdeviceViewModel != null && bleDeviceInfoModel != null){
                    bleDeviceInfoModel.connectionState = false;
                    bleFdeviceViewModel.setBluetootFhdeviceMutableLiveData(bleDeviceInfoModel);

                }
                // The disconnect broadcast carries the model's deviceId so receivers can tell
                // which device dropped.
                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED_ID",bleDeviceInfoModel.deviceId);
                sendBroadcast(intent);

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery disconnects instead of starting the reader thread, so the
            // connected broadcast is never sent for that attempt.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();

                // All cached characteristics are cleared first so none from a previous connection
                // survive when this device lacks them.
                HSDeviceManufactureNameCharacteristic = null;
                HSDistanceCharacteristic = null;
                HSBreathConnectionCharacteristic = null; //breath sensor connection level
                HSLedFeedBackharacteristic = null; //LED control
                HSNicknameCharacteristic = null; //Nickname
                HSCalibrationCharateristic = null; //breath calibration
                HSModelNumberCharacteristic = null; //ModelNumber
                HSSerialNumCharacteristic = null;
                HSFirmwareRevCharacteristic = null;
                HSBatteryCharacteristic = null; //Battery
                HSColorNumberIdCharacteristic = null; //Color & Id
                HSBuzzerSoundCharacteristic = null;
                HSPiezoCalibrationCharacteristic = null;
                HSUnivModelChangeCharacteristic = null;
                HSDfuCharacteristic = null;
                HSPiezoUserCalibrationCharacteristic = null;
                // Walks every characteristic of every service; if two characteristics match the
                // same branch, the one seen later overwrites the earlier.
                for (int i = 0; i < gattServices.size(); i++) {
                    List<BluetoothGattCharacteristic> gattCharacterisitcs = gattServices.get(i).getCharacteristics();
                    for (int j = 0; j < gattCharacterisitcs.size(); j++) {
                        BluetoothGattCharacteristic gattCharacteristic = gattCharacterisitcs.get(j);
                        // Lowercased so the string comparisons below match regardless of the case
                        // returned by toString.
                        String gattCharUuid = gattCharacteristic.getUuid().toString().toLowerCase();
                        Log.i("UUID", gattCharUuid);

                        if (gattCharUuid.equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                            HSDeviceManufactureNameCharacteristic = gattCharacteristic;
                        } else if (gattCharUuid.equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                            HSDistanceCharacteristic = gattCharacteristic;
                        } else if (gattCharUuid.equals("f000feec-6865-6172-7469-73656e7365ae")) {
                            HSBreathConnectionCharacteristic = gattCharacteristic;
                        } else if (gattCharUuid.equals("f0001111-6865-6172-7469-73656e7365ae")) {
                            HSNicknameCharacteristic = gattCharacteristic;
                        } else if (gattCharUuid.equals("f0001112-6865-6172-7469-73656e7365ae")) {
                            HSCalibrationCharateristic = gattCharacteristic;
                        } else if (gattCharUuid.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                            HSModelNumberCharacteristic = gattCharacteristic;
                        } else if (gattCharUuid.contains("00002a25")) {
                            HSSerialNumCharacteristic = gattCharacteristic;
                        } else if (gattCharUuid.contains("00002a26") ) {
                            HSFirmwareRevCharacteristic = gattCharacteristic;
                        }else if (gattCharUuid.contains("00002a19-0000-1000-8000-00805f9b34fb") ) {
                            HSBatteryCharacteristic = gattCharacteristic;
                            Log.i("BatteryFind", "BatteryChar Find");
                        }else if (gattCharUuid.contains("f0001113-6865-6172-7469-73656e7365ae") ) {
                            // Support flags are set on the model here; the connected broadcast
                            // later reads them to choose COLOR_ID_DATA, LED control and
                            // universal-model handling.
                            bleDeviceInfoModel.colorIdSupport = true;
                            HSColorNumberIdCharacteristic = gattCharacteristic;

                        }else if (gattCharUuid.contains("00001525-0000-1000-8000-00805f9b34fb") ) {
                            HSBuzzerSoundCharacteristic = gattCharacteristic;

                        }else if (gattCharUuid.contains("f0000001-6865-6172-7469-73656e7365ae") ) {
                            // Either of these two UUIDs fills the same DFU field and sets
                            // dfuSupport, so devices exposing either one are treated alike.
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = gattCharacteristic;

                        }else if (gattCharUuid.contains("00000001-0000-1000-8000-00805f9b34fb") ) {
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = gattCharacteristic;

                        }else if (gattCharUuid.contains("f000feed-6865-6172-7469-73656e7365ae") ) {
                            bleDeviceInfoModel.ledFeedBackControl = true;
                            HSLedFeedBackharacteristic = gattCharacteristic;

                        }else if (gattCharUuid.contains("f0001114-6865-6172-7469-73656e7365ae") ) {
                            bleDeviceInfoModel.piezoSensor = true;
                            HSPiezoCalibrationCharacteristic = gattCharacteristic;

                        }else if (gattCharUuid.contains("f0001115-6865-6172-7469-73656e7365ae") ) {
                            bleDeviceInfoModel.univModelState = true;
                            HSUnivModelChangeCharacteristic = gattCharacteristic;

                        }else if (gattCharUuid.contains("f0001116-6865-6172-7469-73656e7365ae") ) {
                            HSPiezoUserCalibrationCharacteristic = gattCharacteristic;

                        }
                        Log.i("UUID", "!!! Character UUID 확인 --> uuidString : " + gattCharUuid);
                    }

                }
                // Reset because close() may have set it during an earlier connection; otherwise
                // the new reader thread would stop after its first step.
                killThread = false;
                // A new thread per discovery walks the reads in sequence while this callback
                // returns at once.
                InitAoKDeviceInfo initAoKDeviceInfo = new InitAoKDeviceInfo();
                initAoKDeviceInfo.start();
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each branch handles the response to one read issued by InitAoKDeviceInfo; responses
            // for other UUIDs only reach the log at the end.
            if (characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")) { //Manufacturer Name
                String manufactorname = characteristic.getStringValue(0);
                // A null manufacturer string disconnects the device.
                if(manufactorname != null){
                    bleDeviceInfoModel.manufactorName = manufactorname;
                }else{
                    disconnect();
                }
                Log.i("ManufactorName", manufactorname);

            } else if(characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")) { //Nickname
                //the nickname ends at the first null byte
                byte[] nicknameData = characteristic.getStringValue(0).getBytes();
                String nickname = "";
                // Each byte is cast straight to a char; for bytes 'A','B',0,'C' the loop yields
                // "AB".
                for (int k = 0; k < nicknameData.length; k++) {
                    if (nicknameData[k] == 0)
                        break;
                    nickname = nickname.concat((char)nicknameData[k] + "");

                }
                if(nickname != null) {
                    bleDeviceInfoModel.nickName = nickname;
                    nickname.replaceAll("[^\\p{ASCII}]", "");
                    Log.i("NickName", nickname);
                }else{
                    disconnect();
                }
            }
            else if(characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")){
                // The model number decides the manikin type and pro state that the
                // connection-level branch uses later.
                String modelNumber = characteristic.getStringValue(0);
                if(modelNumber != null){
                    bleDeviceInfoModel.modelNumber = modelNumber;
                    bleDeviceInfoModel.hsModelIdentifier = new HSModelIdentifier(modelNumber);
                    bleDeviceInfoModel.proModelState = bleDeviceInfoModel.hsModelIdentifier.proModelState;

                    AokSenseLib aokSenseLib = new AokSenseLib();
                    // The first enabled age group in the order adult, child, infant is saved, as
                    // "A", "C" or "I"; if none is enabled nothing is saved.
                    HashMap<String,Boolean> map = bleDeviceInfoModel.hsModelIdentifier.hsManikin.getEnableManikinAge();
                    boolean adult = map.get("adult");
                    boolean child = map.get("child");
                    boolean inf = map.get("infant");
                    if(adult){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "A");
                    }else if(child){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "C");
                    }else if(inf){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "I");
                    }

                    Log.i("ModelNumber", modelNumber);
                }else{
                    disconnect();
                }
            }
            else if(characteristic.getUuid().toString().contains("00002a25")){

                String serialNumber= characteristic.getStringValue(0);
                if(serialNumber != null){
                    bleDeviceInfoModel.serialNumber = serialNumber;
                }else{
                    disconnect();
                }
                Log.i("SerialNumber",serialNumber);
            }
            else if(characteristic.getUuid().toString().contains("00002a26")){
                String firmwareRevision = characteristic.getStringValue(0);
                if(firmwareRevision != null){
                    bleDeviceInfoModel.firmwareNumber = firmwareRevision;
                    Log.i("Firmware",firmwareRevision);
                }else{
                    disconnect();
                }
            }
            else if(characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")){
                byte[] array = characteristic.getValue();

                if (array != null) {
                    // Only a 2-byte value is accepted; any other length, or no value, stores 0,
                    // which later counts as not calibrated.
                    if(array.length == 2) {
                        int CalibState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        // The uint16 is scaled by 10; a raw 300 (0x012C) is stored as 3000, and
                        // setBreathCalibrationValue divides by 10 again before writing.
                        bleDeviceInfoModel.breathCalibration = CalibState*10;
                        Log.i("CalibState", CalibState +" Calibvalue");
                    }
                    else
                        bleDeviceInfoModel.breathCalibration = 0; //error value
                }else{
                    bleDeviceInfoModel.breathCalibration = 0; //error value
                }
            }
            else if(characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")){  //Battery level
                // One unsigned byte, so the stored level ranges from 0 to 255.
                int BatteryLevelInfo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Battery Level", BatteryLevelInfo + " battery level");
                bleDeviceInfoModel.batteryLevel = BatteryLevelInfo;

            }
            else if(characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")){  //Color & Id
                byte[] array = characteristic.getValue();

                // Only a 2-byte value updates color (first byte) and number (second byte); other
                // lengths keep the previous values.
                if (array.length == 2 ) {
                    bleDeviceInfoModel.color = array[0];
                    bleDeviceInfoModel.number = array[1];
                }
            }

            else if(characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")){  //Piezo calibration
                byte[] array = characteristic.getValue();
                // Exactly 20 bytes are copied; any other length leaves the model's earlier
                // calibration values unchanged.
                if (array != null && array.length == 20) {
                    for (int i = 0; i < 20; i++) {
                        bleDeviceInfoModel.pizeoCalibration[i] = array[i];
                    }
                }
            }
            else if(characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")){  //User piezo calibration
                byte[] array = characteristic.getValue();
                if (array != null && array.length == 20) {
                    for (int i = 0; i < 20; i++) {
                        bleDeviceInfoModel.userPiezoCalibrationp[i] = array[i];
                    }
                }
            }
            else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")){
                // This read is issued last, so the model number, firmware and calibration reads
                // have already been issued when it is handled.
                int ConnectionLevelInfo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Connection Level", ConnectionLevelInfo + " connection");
                // A level of 0 means no breath sensor is connected; any nonzero level means
                // connected.
                if(ConnectionLevelInfo == 0) {
                    bleDeviceInfoModel.breathSensorConnection = false;
                }else {
                    bleDeviceInfoModel.breathSensorConnection = true;
                    // Calibration of 0 (set here on a bad read) or 65535 * 10 (the largest uint16,
                    // scaled) counts as not calibrated. Any other value counts as calibrated.
                    if(bleDeviceInfoModel.breathCalibration == 0 || bleDeviceInfoModel.breathCalibration == 65535 * 10)
                        bleDeviceInfoModel.breathSensorCalibrationState = false;
                    else {
                        bleDeviceInfoModel.breathSensorCalibrationState = true;
                    }

                }
                // One connected broadcast is built here, and its extras describe DFU state,
                // universal model state, color/ID support and breath sensor state.
                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_ID", bleDeviceInfoModel.deviceId);

                // DFU_STATE_DATA starts at 0. BabyBuddy firmware other than exactly "2.0.2" gives
                // 1 and PromptBaby gives 2. Later putExtra calls with the same key replace the
                // earlier value, so the checks below can override it.
                int dfuState = 0;
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy)){
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2"))
                        dfuState = 1;
                }else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby)){
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2"))
                        dfuState = 2;
                }
                intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", dfuState);
                AokSenseLib aokSenseLib = new AokSenseLib();
                // For Cube_pro, DFU_STATE_DATA becomes 5 when isVersionLowerThen reports the
                // firmware below 1.0.4, and UNIV_MODEL_DATA is added as well; plain Cube adds
                // neither extra.
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)){
                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)){
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 5);
                    }
                    if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }


                }else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)){ //skip cube
                }
                else{
                    // The other models branch on univModelState and proModelState: universal
                    // non-pro gives DFU state 3 when isVersionLowerThen reports the firmware below
                    // 2.2.7, and the two pro cases below give 4, with thresholds 1.0.4 and 1.0.3.
                    if(bleDeviceInfoModel.univModelState && !bleDeviceInfoModel.proModelState){
                        if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,2,2,7)){
                            intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 3);
                        }
                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }
                    }else if(bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")){
                        // Universal and pro, not Cube: DFU state 4 when the firmware is reported
                        // below 1.0.4.
                        Log.d("BleService","DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);
                        if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)){
                            intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                        }
                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }

                    }else if(!bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")){
                        // Pro without universal support, not Cube: DFU state 4 when the firmware
                        // is reported below 1.0.3.
                        Log.d("BleService","DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);
                        if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,3)){
                            intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                        }
                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }

                    }else{
                        // No DFU override here; only UNIV_MODEL_DATA is set, 1 for an Unknown
                        // manikin and 0 otherwise.
                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        }else{
                            intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }

                    }
                }

                // COLOR_ID_DATA is 0 without color/ID support, 1 when supported but the stored
                // color is 0, and 2 when a nonzero color was read.
                if(bleDeviceInfoModel.colorIdSupport){
                    if(bleDeviceInfoModel.color != 0x00){
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 2);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 1);
                    }
                }else{
                    intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA",0);
                }

                // ACTION_GATT_CONNECTED_BREATH is 0 with no breath sensor, 1 when connected but
                // uncalibrated, and 2 when connected and calibrated; each case sends the broadcast
                // once.
                if(bleDeviceInfoModel.breathSensorConnection) {
                    if (!bleDeviceInfoModel.breathSensorCalibrationState) {
                        intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH",1);
                        sendBroadcast(intent);
                    } else {
                        intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH",2);
                        sendBroadcast(intent);
                    }

                } else {
                    intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 0);
                    sendBroadcast(intent);
                }

                // the breath connection is read last, so all device info is available now.
                bleDeviceInfoModel.connectionState = true;
                // Posting the model makes the connected device visible to the activity's
                // observers; setSensoreNotify refuses to run until connectionState is true.
                bleFdeviceViewModel.setBluetootFhdeviceMutableLiveData(bleDeviceInfoModel);

            }
            Log.i("DataInputService", "InputRead");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Sample notifications are decoded by packet length into a time step, four compression
            // values and two breath values; lengths other than 5, 9 or 13 send no broadcast.
            if (characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_F");

                byte[] array = characteristic.getValue();

                // In a 5-byte packet the breath array is sent as zeros, so receivers always get
                // both arrays.
                if (array.length == 5) { //time step and compression values
                    // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 becomes
                    // 255.
                    int time_step = (array[0] & 0xFF);
                    Log.i("InputDataA", time_step + " time");
                    int[] compress_data = new int[4];
                    compress_data[0] = (array[1] & 0xFF);
                    compress_data[1] = (array[2] & 0xFF);
                    compress_data[2] = (array[3] & 0xFF);
                    compress_data[3] = (array[4] & 0xFF);

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", time_step);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compress_data);

                    int[] breath_data = new int[2];
                    breath_data[0] = 0;
                    breath_data[1] = 0;
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breath_data);

                    sendBroadcast(intent);

                } else if (array.length == 9) {  //single-byte compression values plus breath values
                    int time_step = (array[0] & 0xFF);
                    Log.i("InputDataA", time_step + " time");
                    int[] compress_data = new int[4];
                    int[] breath_data = new int[2];

                    compress_data[0] = (array[1] & 0xFF);
                    compress_data[1] = (array[2] & 0xFF);
                    compress_data[2] = (array[3] & 0xFF);
                    compress_data[3] = (array[4] & 0xFF);

                    // Breath values are 16-bit little-endian scaled by 10, the same scale as the
                    // calibration; bytes 0x2C, 0x01 give (1 << 8) + 44 = 300, sent as 3000.
                    breath_data[0] = (((array[6] & 0xFF) << 8) + (array[5] & 0xFF)) * 10;
                    breath_data[1] = (((array[8] & 0xFF) << 8) + (array[7] & 0xFF)) * 10;

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", time_step);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compress_data);

                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breath_data);
                    sendBroadcast(intent);
                } else if (array.length == 13) { //16-bit little-endian compression values plus breath values
                    // In a 13-byte packet the compression values widen to 16 bits and the breath
                    // values move to bytes 9 to 12.
                    int time_step = (array[0] & 0xFF);
                    int[] compress_data = new int[4];
                    int[] breath_data = new int[2];

                    // Low byte comes first: array[1] = 0x10 and array[2] = 0x02 give 0x0210 = 528.
                    compress_data[0] = ((array[2] & 0xFF) << 8) + (array[1] & 0xFF);
                    compress_data[1] = ((array[4] & 0xFF) << 8) + (array[3] & 0xFF);
                    compress_data[2] = ((array[6] & 0xFF) << 8) + (array[5] & 0xFF);
                    compress_data[3] = ((array[8] & 0xFF) << 8) + (array[7] & 0xFF);


                    breath_data[0] = (((array[10] & 0xFF) << 8) + (array[9] & 0xFF)) * 10;
                    breath_data[1] = (((array[12] & 0xFF) << 8) + (array[11] & 0xFF)) * 10;

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", time_step);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compress_data);

                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breath_data);

                    sendBroadcast(intent);
                }

                Log.i("DataInputService", "InputChangeA " + array.length);
            } else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                // A change in breath sensor connection level is forwarded with DATA_TYPE 7; unlike
                // the read handler it does not touch the model.
                int ConnectionLevelInfo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Connection Level", ConnectionLevelInfo + " connection level");

                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_READ");
                intent.putExtra("com.melrafen.bluetooth.le.DATA_TYPE", 7);
                intent.putExtra("com.melrafen.bluetooth.le.CONNECTION_DATA", ConnectionLevelInfo);
                sendBroadcast(intent);

            }


        }
    };

    //Reads the device info characteristics one at a time, retrying every 100 ms until each read is issued.
    public class InitAoKDeviceInfo extends Thread {
        /**
         * Steps run strictly in order: model number, nickname, firmware, battery, serial,
         * calibration, color/ID, piezo, user piezo, then breath connection. The last handler
         * depends on the model number, firmware and calibration values, and Android GATT handles
         * one request at a time, so a read issued while an earlier one is pending returns false
         * and that step is retried.
         */
        @Override
        public void run() {
            // A step counts as done once its read is issued, not when its response arrives.
            // Optional characteristics that are null are skipped, while a missing required one
            // keeps failing and the loop retries until killThread is set.
            boolean modelNumber=false, nickName=false, firmwareNum=false, batteryLevel=false, serialNum=false, calibration= false, colorState=false, piezo = false, userPiezo = false, breathConnection = false;

            // Any exception inside the loop, including an interrupt during sleep, ends the thread
            // without logging.
            try {
                while (true) {
                    if(!modelNumber) {
                        if (readDeviceInfoInitValueNotify(HSModelNumberCharacteristic))
                            modelNumber = true;

                    }else if(!nickName) {
                        if (readDeviceInfoInitValueNotify(HSNicknameCharacteristic))
                            nickName = true;
                    }else if(!firmwareNum){
                        if(readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic))
                            firmwareNum = true;

                    }else if(!batteryLevel){
                        if(HSBatteryCharacteristic != null ) {

                                if (readDeviceInfoInitValueNotify(HSBatteryCharacteristic))
                                    batteryLevel = true;

                        }
                        else
                            batteryLevel = true;

                    }else if(!serialNum){
                        if(HSSerialNumCharacteristic != null) {
                            if (readDeviceInfoInitValueNotify(HSSerialNumCharacteristic))
                                serialNum = true;
                        }
                        else
                            serialNum = true;
                    }else if(!calibration) {
                        Log.i("Breath", "Breath Calibration Check");
                        if (readDeviceInfoInitValueNotify(HSCalibrationCharateristic))
                            calibration = true;
                    }else if(!colorState){
                        if(HSColorNumberIdCharacteristic != null){
                            if (readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic))
                                colorState = true;

                        }
                        else
                            colorState = true;

                    }else if(!piezo) {
                        if (HSPiezoCalibrationCharacteristic != null) {
                            if (readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic))
                                piezo = true;
                        }
                        else
                            piezo = true;

                    }else if(!userPiezo) {
                        if (HSPiezoUserCalibrationCharacteristic != null) {
                            if (readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic))
                                userPiezo = true;
                        }
                        else
                        {
                            userPiezo = true;
                        }
                    }else if(!breathConnection) {
                        if(readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic))
                            breathConnection = true;
                    }
                    else
                        break;

                    // Checked after each step, so close() stops the thread within one iteration.
                    if (killThread)
                        break;
                    Thread.sleep(100);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when the characteristic exists and readCharacteristic accepted the
     * request; the value itself arrives later in onCharacteristicRead.
     */
    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic characteristic) {

        if (characteristic != null){
            if(!bluetoothGatt.readCharacteristic(characteristic)){

                return false;
            }
            else
                return true;
        }
        return false;

    }

    public BleDeviceInfoModel getBleDeviceInfoModel() {
        return bleDeviceInfoModel;
    }

    /**
     * Turns on sample notifications, which requires connectionState to be true and the sample
     * characteristic to have been found during discovery.
     */
    public boolean setSensoreNotify() {
        boolean check_props = bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null;
        if( !check_props ){
            return false;
        }

        boolean check_ble = bluetoothGatt != null;
        if( !check_ble ){
            return false;
        }

        // The characteristic is looked up again through its service instead of the cached field;
        // any missing service or characteristic returns false.
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
        if( gattService == null ) {
            return false;
        }

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
        if( gattCharacteristic == null ) {
            return false;
        }

        // Enabling notifications takes two steps: the local callback routing and the descriptor
        // write that tells the device to start sending. The result is that of the descriptor
        // write.
        bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * Mirror of setSensoreNotify: same checks, then local routing and the descriptor are switched
     * off.
     */
    public boolean deleteSensorNotify() {
        boolean check_props = bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null;
        if( !check_props ){
            return false;
        }

        boolean check_ble = bluetoothGatt != null;
        if( !check_ble ){
            return false;
        }

        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
        if( gattService == null ) {
            return false;
        }

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
        if( gattCharacteristic == null ) {
            return false;
        }
        bluetoothGatt.setCharacteristicNotification(gattCharacteristic, false);
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * Writes the single byte 0x01 to whichever DFU characteristic discovery found; nothing happens
     * if none was found.
     */
    public void setDfuCommandSend (){
        if(HSDfuCharacteristic != null){
            byte[] dfuEnable = new byte[1];
            dfuEnable[0] = 0x01;
            HSDfuCharacteristic.setValue(dfuEnable);
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }
    }

    /**
     * Takes the caller's model as the shared one, then writes its 20 user piezo values, each cut
     * to one byte (300 becomes 44).
     */
    public void setPiezoUserCalibrationData (BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if (HSPiezoUserCalibrationCharacteristic != null) {
            byte[] calibrationData = new byte[20];
            for (int i = 0; i < 20; i++) {
                calibrationData[i] = (byte)bleDeviceInfoModel.userPiezoCalibrationp[i];
            }
            HSPiezoUserCalibrationCharacteristic.setValue(calibrationData);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);

            // The view model is updated only when the characteristic exists and the write was
            // issued.
            if(bleFdeviceViewModel != null){
                bleFdeviceViewModel.setBluetootFhdeviceMutableLiveData(bleDeviceInfoModel);
            }
        }

    }
    /**
     * Only the local model changes; nothing is written to the device.
     */
    public void setStudentName(String studentName){
        if(bleDeviceInfoModel != null){
            bleDeviceInfoModel.studentName = studentName;
        }
    }
    public void setNickName(String nickName){
        if(nickName != null){
            if (HSNicknameCharacteristic != null) {
                // The string is written as its encoded bytes, which the read handler decodes up to
                // the first zero byte.
                HSNicknameCharacteristic.setValue(nickName);
                bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);
            }
        }
    }

    public void setBreathCalibrationValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        // Zero and negative values are not written; a stored 3000 is sent as the uint16 300,
        // undoing the read-side scaling.
        if(bleDeviceInfoModel.breathCalibration > 0){
            if(HSCalibrationCharateristic != null) {
                HSCalibrationCharateristic.setValue(bleDeviceInfoModel.breathCalibration / 10, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
            }

        }
    }

    /**
     * Replaces the shared model with the caller's and writes color then number as two bytes, the
     * layout the read handler expects.
     */
    public void setColorIdValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;

        if(HSColorNumberIdCharacteristic != null) {
            byte[] stateFlag = new byte[2];
            stateFlag[0] = (byte)bleDeviceInfoModel.color;
            stateFlag[1] = (byte)bleDeviceInfoModel.number;

            HSColorNumberIdCharacteristic.setValue(stateFlag);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);

        }
    }
    /**
     * Writes the single byte 0x01 to the buzzer characteristic; the GATT null check skips the
     * write after close().
     */
    public void sendColorIdBuzzerSound(){
        if(bluetoothGatt != null){ //user Disconnect
            if (HSBuzzerSoundCharacteristic != null) {
                byte[] stateFlag = new byte[1];
                stateFlag[0] = 0x01;
                HSBuzzerSoundCharacteristic.setValue(stateFlag);
                bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);
            }
        }
    }

    /**
     * Only the low byte of controlMode is sent; 300 becomes 44.
     */
    public void setLedFeedBackControl(int controlMode){
        if(bluetoothGatt != null) { //user Disconnect
            if (HSLedFeedBackharacteristic != null) {
                byte[] stateFlag = new byte[1];
                stateFlag[0] = (byte)(controlMode & 0xFF);
                HSLedFeedBackharacteristic.setValue(stateFlag);
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);

            }
        }
    }

    /**
     * Two-byte form: mode in the first byte and turn-off time in the second, each keeping only its
     * low 8 bits.
     */
    public void setLedFeedBackControl(int controlMode, int turnOffTime){
        if (bluetoothGatt != null) { //user Disconnect
            if (HSLedFeedBackharacteristic != null) {
                byte[] stateFlag = new byte[2];
                stateFlag[0] = (byte)(controlMode & 0xFF);
                stateFlag[1] = (byte)(turnOffTime & 0xFF);
                HSLedFeedBackharacteristic.setValue(stateFlag);
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
                Log.i("Led", "Led Write");

            }
        }
    }

    /**
     * Sends the low byte of univVal to the universal model characteristic when discovery found
     * one.
     */
    public void setUnivModelValue(int univVal){
        if(bluetoothGatt != null) { //user Disconnect
            if (HSUnivModelChangeCharacteristic != null) {
                byte[] stateFlag = new byte[1];
                stateFlag[0] = (byte)(univVal & 0xFF);
                HSUnivModelChangeCharacteristic.setValue(stateFlag);
                bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);
                Log.i("Led", "Led Write");

            }
        }
    }

    /**
     * The flag is set before the null check, so getRequestDisconnect reports true even when no
     * GATT object exists.
     */
    public void disconnect() {
        requestDisconnect = true;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Only starts the disconnect; the GATT object stays open, and the disconnected state
        // arrives in onConnectionStateChange.
        bluetoothGatt.disconnect();
    }

    /**
     * Stops the reader thread and releases the GATT object; afterwards connect() always builds a
     * new connection, even for the same address.
     */
    public void close() {
        killThread = true;
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        // Nulled so later calls see no connection: connect skips the reuse path and the write
        // methods guarded by a null check do nothing.
        bluetoothGatt = null;
    }
}
