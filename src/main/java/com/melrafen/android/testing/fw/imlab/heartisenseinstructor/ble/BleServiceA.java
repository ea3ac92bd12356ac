/*
 * Android bound service that links the app to one Bluetooth LE device, discovers its GATT
 * characteristics, reads the device's initial values, and turns read results and notifications
 * into broadcasts and view-model updates. initialize must run first; it supplies the adapter and
 * the activity-scoped view model that connect and the callbacks use. connect opens the GATT link
 * and creates a fresh BleDeviceInfoModel. On connection the callback discovers services, stores
 * each known characteristic in a field, and starts InitAoKDeviceInfo, which issues reads in a
 * fixed order; each result is stored in the model by onCharacteristicRead. The last read, breath
 * connection, marks the model connected, publishes it and sends one connected broadcast with
 * status codes. The characteristic fields, the model and killThread are shared between caller
 * threads, the GATT callback thread and the init thread.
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

public class BleServiceA extends Service {

    private final static String TAG = "GATT SERVICE";

    /**
     * Returns the running service instance itself, so a client bound in the same process can call
     * its public methods directly.
     */
    public class LocalBinder extends Binder {
        public BleServiceA getService() {
            return BleServiceA.this;
        }
    }

    // Reads the initial device values one by one, retrying every 100 ms until each read is accepted.
    public class InitAoKDeviceInfo extends Thread {

        /**
         * Each loop pass issues at most one read. A step counts as done once readCharacteristic
         * accepts the request, not when its result arrives in onCharacteristicRead. Android's GATT
         * client takes one outstanding operation at a time and rejects a read while another is
         * pending, so the 100 ms retry waits until the link is free. Battery, serial number, color
         * id, piezo and piezo user calibration are skipped when discovery did not find them. For
         * model number, nickname, firmware, breath calibration and breath connection there is no
         * skip, so the loop keeps trying until killThread stops it.
         */
        @Override
        public void run() {

            // One flag per read, false until that read has been accepted; the else-if chain tests
            // them in order, so a later read is never issued before every earlier one.
            boolean modelNum = false;
            boolean nickname = false;
            boolean firmwareNum = false;
            boolean batteryLevel = false;
            boolean serialNumer = false;
            boolean breathCalibration = false;
            boolean colorId = false;
            boolean piezoCalibration = false;
            boolean piezoUserCalibration = false;
            boolean breathConnection = false;

            try {
                // Breath connection comes last because its read handler builds the connected
                // broadcast from values the earlier reads stored: model identifier, firmware
                // number, breath calibration and color.
                while(true){
                    if(!modelNum){
                        if(readDeviceInfoInitValueNotify(HSModelNumberCharacteristic)){
                            modelNum=true;
                        }
                    } else if(!nickname){
                        if(readDeviceInfoInitValueNotify(HSNicknameCharacteristic)){
                            nickname=true;
                        }
                    } else if(!firmwareNum){
                        if(readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic)){
                            firmwareNum=true;
                        }
                    } else if(!batteryLevel){
                        // A null characteristic here means the device lacks it, so the step is
                        // marked done without a read and the loop moves on next pass.
                        if(HSBatteryCharacteristic!=null){
                            if(readDeviceInfoInitValueNotify(HSBatteryCharacteristic)){
                                batteryLevel=true;
                            }
                        } else {
                            batteryLevel=true;
                        }
                    } else if(!serialNumer){
                        if(HSSerialNumCharacteristic != null){
                            if(readDeviceInfoInitValueNotify(HSSerialNumCharacteristic)){
                                serialNumer=true;
                            }
                        } else {
                            serialNumer=true;
                        }
                    } else if(!breathCalibration){
                        Log.i("Breath","Breath Calibration Check");
                        if(readDeviceInfoInitValueNotify(HSCalibrationCharateristic)){
                            breathCalibration=true;
                        }
                    } else if(!colorId){
                        if(HSColorNumberIdCharacteristic != null){
                            if(readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic)){
                                colorId=true;
                            }
                        } else {
                            colorId=true;
                        }
                    } else if(!piezoCalibration){
                        if(HSPiezoCalibrationCharacteristic != null){
                            if(readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic)){
                                piezoCalibration=true;
                            }
                        } else {
                            piezoCalibration=true;
                        }
                    }else if(!piezoUserCalibration){
                        if(HSPiezoUserCalibrationCharacteristic != null){
                            if(readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic)){
                                piezoUserCalibration=true;
                            }
                        } else {
                            piezoUserCalibration=true;
                        }
                    } else if(!breathConnection){
                        // Final step; when this read is accepted, the next pass falls through to
                        // the return below.
                        if(readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic)){
                            breathConnection=true;
                        }
                    } else{
                        // Every flag is set, so the thread ends without waiting for the last
                        // read's result.
                        return;
                    }


                    // Checked after each attempt; close() sets the flag, so the thread stops
                    // within about one 100 ms sleep of a close.
                    if(killThread){
                        return;
                    }

                    // A sleep interrupted by InterruptedException ends the thread through the
                    // empty catch below.
                    sleep(100);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Volatile because close() and onServicesDiscovered write it on other threads while the init
     * thread reads it on each loop pass.
     */
    private volatile boolean killThread= false;

    /**
     * True after disconnect() and false after connect(); getRequestDisconnect exposes whichever of
     * those calls came last.
     */
    private boolean requestDisconnect = false;

    /**
     * Set by initialize; used as the owner of the view model and as the Context passed to
     * AokSenseLib.saveMultipleTypePatient.
     */
    private MainActivity mainActivity;

    /**
     * One binder for the service's lifetime; every onBind returns this same object.
     */
    private final IBinder iBinder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Current GATT client; null before the first connect and after close().
     * readDeviceInfoInitValueNotify and the write methods use it.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Address of the last new connection; connect compares against it to decide whether the
     * existing GATT client can be reused.
     */
    private String bluetoothDeviceAddress;

    /**
     * Per-connection state. connect creates a new one, the callbacks fill it, and
     * setPiezoUserCalibrationData, setBreathCalibrationValue and setColorIdValue replace it with
     * the model they are given.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Activity-scoped view model that receives the model on connect, on disconnect and after a
     * piezo user calibration write.
     */
    private BleDeviceViewModel bleAdeviceViewModel;

    /**
     * Each characteristic field is reset to null and reassigned on every successful service
     * discovery. Null means the device did not expose it, and each method that uses a field checks
     * it first.
     */
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;
    private BluetoothGattCharacteristic HSDistanceCharacteristic;
    private BluetoothGattCharacteristic HSLedFeedBackharacteristic;
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;
    private BluetoothGattCharacteristic HSNicknameCharacteristic;
    private BluetoothGattCharacteristic HSCalibrationCharateristic;
    private BluetoothGattCharacteristic HSModelNumberCharacteristic;
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;
    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;
    private BluetoothGattCharacteristic HSBatteryCharacteristic;
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;
    private BluetoothGattCharacteristic HSDfuCharacteristic;
    private  BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;

    /**
     * False until a model exists. The flag becomes true only when the breath connection read is
     * handled and false on a disconnected state change.
     */
    public boolean getConnectionState() {
        if(bleDeviceInfoModel!=null) {
            return bleDeviceInfoModel.connectionState;
        }
        return false;
    }

    public boolean getRequestDisconnect(){
        return requestDisconnect;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Closing here releases the GATT client and stops the init thread when clients unbind. The
     * inherited result is false, so onRebind is not requested.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * The BluetoothManager is fetched once and kept; the adapter and view model are fetched on
     * every call. On false, the adapter may still be null, and connect then returns false for any
     * address.
     */
    public boolean initialize(MainActivity mainActivity) {         // Service를 시작 시키는 클래스에서 반드시 이 메서드를 호출해 줘야함.

        this.mainActivity = mainActivity;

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

        // ViewModelProviders.of(activity) gives the instance scoped to that activity, so the
        // activity and this service share one BleDeviceViewModel object.
        bleAdeviceViewModel = ViewModelProviders.of(mainActivity).get(BleDeviceViewModel.class);

        return true;
    }

    /**
     * Returns true once a connection attempt has started, not once the device is connected; the
     * outcome arrives later in onConnectionStateChange. A repeat call for the same address reuses
     * the GATT client, keeping the current model and characteristic fields. Any other address gets
     * a new client and a new model.
     */
    public boolean connect(final String address) {
        requestDisconnect = false;
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // All three parts are needed: a known address, the same address, and a client that close()
        // has not released. Otherwise a new client is made below.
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
        // Releases any previous client and sets killThread, so an init thread from an earlier
        // connection stops before the new link's discovery resets the flag.
        close();

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        // Stored only after the new client exists, so a later connect to this address takes the
        // reuse path above.
        bluetoothDeviceAddress = address;
        int bleDeviceInfoId = 0;
        // Each new connection starts with id 0 and a default student name; setStudentName can
        // change the name later.
        bleDeviceInfoModel = new BleDeviceInfoModel(bleDeviceInfoId, "Student 1");
        bleDeviceInfoModel.bluetoothDevice = device;
        return true;
    }

    /**
     * The flag is set before the null check, so it reads true even when nothing was connected. The
     * client stays open so connect can reuse it, and the result comes back as STATE_DISCONNECTED
     * in the callback.
     */
    public void disconnect() {
        requestDisconnect = true;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * killThread is set before the null check, so the init thread is told to stop even if no
     * client exists. Nulling the client makes the next connect build a new one, even for the same
     * address.
     */
    public void close() {
        killThread = true;
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * True only when the characteristic exists and the GATT client accepted the read request; the
     * value itself arrives later in onCharacteristicRead. A connection must exist, because the
     * client is used directly.
     */
    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic characteristic) {
        if(characteristic != null){
            return bluetoothGatt.readCharacteristic(characteristic);
        } else {
            return false;
        }
    }

    public BleDeviceInfoModel getBleDeviceInfoModel(){
        return this.bleDeviceInfoModel;
    }

    /**
     * Requires a model, a connected state and a discovered data characteristic. The service and
     * characteristic are then looked up again by UUID. Enabling notification takes two steps:
     * setCharacteristicNotification turns on local delivery to onCharacteristicChanged, and
     * writing ENABLE_NOTIFICATION_VALUE to the client characteristic configuration descriptor
     * (0x2902) asks the device to send. The result is that of writeDescriptor, so it is false when
     * the client refuses the write.
     */
    public boolean setSensoreNotify(){
        if(bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null && bluetoothGatt!=null){
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
            if(gattService == null){
                return false;
            }
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
            if(gattCharacteristic == null){
                return false;
            }
            bluetoothGatt.setCharacteristicNotification(gattCharacteristic,true);

            BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return bluetoothGatt.writeDescriptor(gattDescriptor);
        }else{
            return false;
        }
    }

    /**
     * Mirror of setSensoreNotify: turns off local delivery and writes DISABLE_NOTIFICATION_VALUE
     * to the same descriptor, so the device stops sending. The same preconditions apply, and the
     * result is again that of writeDescriptor.
     */
    public boolean deleteSensorNotify(){
        if(bleDeviceInfoModel.connectionState && HSDistanceCharacteristic != null && bluetoothGatt!=null){
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
            if(gattService == null){
                return false;
            }
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
            if(gattCharacteristic == null){
                return false;
            }
            bluetoothGatt.setCharacteristicNotification(gattCharacteristic,false);

            BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            gattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return bluetoothGatt.writeDescriptor(gattDescriptor);
        }else{
            return false;
        }
    }

    /**
     * Changes only the in-memory model; nothing is written to the device and the view model is not
     * updated.
     */
    public void setStudentName(String studentName){
        if(bleDeviceInfoModel != null){
            this.bleDeviceInfoModel.studentName=studentName;
        }
    }

    /**
     * Writes the single byte 0x01. Nothing happens unless discovery found one of the two UUIDs
     * that set HSDfuCharacteristic.
     */
    public void setDfuCommandSend(){
        if(HSDfuCharacteristic!=null){
            HSDfuCharacteristic.setValue(new byte[] {0x01});
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }
    }

    /**
     * The given model replaces the current one even when the characteristic is missing. Writes the
     * first 20 entries of userPiezoCalibrationp, each cut to its low byte (300 becomes 44), then
     * publishes the model. This is the reverse of the 20-byte read stored by onCharacteristicRead.
     */
    public void setPiezoUserCalibrationData(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if(HSPiezoUserCalibrationCharacteristic != null){
            byte[] piezoP1 = new byte[20];
            for(int i = 0;i<20;i++){
                piezoP1[i] = (byte)bleDeviceInfoModel.userPiezoCalibrationp[i];
            }
            HSPiezoUserCalibrationCharacteristic.setValue(piezoP1);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);
            if(bleAdeviceViewModel != null){
                bleAdeviceViewModel.setBluetootAhdeviceMutableLiveData(bleDeviceInfoModel);
            }
        }
    }

    /**
     * A null name changes nothing. Otherwise the model is updated first and the string is written
     * only if the device exposes the nickname characteristic.
     */
    public void setNickName(String nickName){
        if(nickName != null){
            if(bleDeviceInfoModel != null){
                bleDeviceInfoModel.nickName=nickName;
            }
            if(HSNicknameCharacteristic != null){
                HSNicknameCharacteristic.setValue(nickName);
                bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);
            }
        }
    }

    /**
     * The model keeps calibration at ten times the device value, so it is divided by 10 and
     * written as a little-endian uint16 at offset 0. For example, 1230 becomes 123, written as
     * bytes 0x7B 0x00; 1235 also becomes 123. Values of 0 or less are not written, but the model
     * is still replaced.
     */
    public void setBreathCalibrationValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if(bleDeviceInfoModel.breathCalibration>0){
            if(HSCalibrationCharateristic != null){
                HSCalibrationCharateristic.setValue(bleDeviceInfoModel.breathCalibration/10, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
            }
        }
    }

    /**
     * Writes two bytes, color then number, each cut to its low byte; this is the same layout the
     * read handler splits back into color and number.
     */
    public void setColorIdValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if(HSColorNumberIdCharacteristic != null){
            byte[] color = new byte[2];
            color[0] = (byte)bleDeviceInfoModel.color;
            color[1] = (byte)bleDeviceInfoModel.number;
            HSColorNumberIdCharacteristic.setValue(color);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);
        }
    }

    /**
     * Writes the single byte 0x01; nothing happens without a connection or the buzzer
     * characteristic.
     */
    public void sendColorIdBuzzerSound(){
        if(bluetoothGatt!=null){
            if(HSBuzzerSoundCharacteristic != null) {
                HSBuzzerSoundCharacteristic.setValue(new byte[] {0x01});
                bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);
            }
        }
    }

    /**
     * Sends the LED value as one byte, keeping only the low 8 bits of led (for example, 257 is
     * sent as 1).
     */
    public void setLedFeedBackControl(int led){
        if(bluetoothGatt != null){
            if(HSLedFeedBackharacteristic != null){
                HSLedFeedBackharacteristic.setValue(new byte[] {(byte)(led)});
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
                Log.i("Led","Led Write");
            }
        }
    }

    /**
     * Two-byte form of the LED write: led1 then led2, each cut to its low byte.
     */
    public void setLedFeedBackControl(int led1,int led2){
        if(bluetoothGatt != null){
            if(HSLedFeedBackharacteristic != null){
                HSLedFeedBackharacteristic.setValue(new byte[] {(byte)(led1),(byte)(led2)});
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
                Log.i("Led","Led Write");
            }
        }
    }

    /**
     * Writes state as a single byte to the model-change characteristic, when both the client and
     * the characteristic exist.
     */
    public void setUnivModelValue(int state){
        if(bluetoothGatt != null){
            if(HSUnivModelChangeCharacteristic != null){
                HSUnivModelChangeCharacteristic.setValue(new byte[] {(byte)(state)});
                bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);
                Log.i("Led","Led Write");
            }
        }
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Only connected and disconnected states are handled; connecting and disconnecting are
        // ignored. On disconnect, the model is marked not connected and republished, then a
        // disconnected broadcast goes out with a fixed id of 0.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("BLE", status + " " + newState);

                if(bleAdeviceViewModel != null && bleDeviceInfoModel != null){
                    bleDeviceInfoModel.connectionState = false;
                    bleAdeviceViewModel.setBluetootAhdeviceMutableLiveData(bleDeviceInfoModel);
                }

                Intent sendIntent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED");
                sendIntent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED_ID", 0);
                sendBroadcast(sendIntent);
            }
        }

        // On success, every characteristic field is cleared first, so none carries over from an
        // earlier discovery. All characteristics of all services are then scanned; each UUID goes
        // to the first matching branch, and a later match of the same kind overwrites an earlier
        // one. Some branches also set capability flags on the model. The init thread starts after
        // the scan; any failure status leads to disconnect().
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            String uuId;
            if (status == BluetoothGatt.GATT_SUCCESS) {

                HSDeviceManufactureNameCharacteristic = null;
                HSDistanceCharacteristic = null;
                HSLedFeedBackharacteristic = null;
                HSBreathConnectionCharacteristic = null;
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
                List<BluetoothGattService> bluetoothGattServiceList = gatt.getServices();
                for (int i = 0; i < bluetoothGattServiceList.size(); i++) {
                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = bluetoothGattServiceList.get(i).getCharacteristics();
                    for (int j = 0; j < bluetoothGattCharacteristicList.size(); j++) {

                        BluetoothGattCharacteristic characteristic = bluetoothGattCharacteristicList.get(j);
                        // Lowercased so the comparisons below match the lowercase UUID literals.
                        uuId = characteristic.getUuid().toString().toLowerCase();

                        Log.i("UUID", uuId);

                        if (uuId.equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                            HSDeviceManufactureNameCharacteristic = characteristic;
                        } else if (uuId.equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                            HSDistanceCharacteristic = characteristic;
                        } else if (uuId.equals("f000feec-6865-6172-7469-73656e7365ae")) {
                            HSBreathConnectionCharacteristic = characteristic;
                        } else if (uuId.equals("f0001111-6865-6172-7469-73656e7365ae")) {
                            HSNicknameCharacteristic = characteristic;
                        } else if (uuId.equals("f0001112-6865-6172-7469-73656e7365ae")) {
                            HSCalibrationCharateristic = characteristic;
                        } else if (uuId.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                            HSModelNumberCharacteristic = characteristic;
                        } else if (uuId.contains("00002a25")) {
                            HSSerialNumCharacteristic = characteristic;
                        } else if (uuId.contains("00002a26")) {
                            HSFirmwareRevCharacteristic = characteristic;
                        } else if (uuId.contains("00002a19-0000-1000-8000-00805f9b34fb")) {
                            HSBatteryCharacteristic = characteristic;
                            Log.i("BatteryFind","BatteryChar Find");
                        } else if (uuId.contains("f0001113-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.colorIdSupport = true;
                            HSColorNumberIdCharacteristic = characteristic;
                        } else if (uuId.contains("00001525-0000-1000-8000-00805f9b34fb")) {
                            HSBuzzerSoundCharacteristic = characteristic;
                        } else if(uuId.contains("f0000001-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = characteristic;
                        } else if(uuId.contains("00000001-0000-1000-8000-00805f9b34fb")){
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = characteristic;
                        } else if(uuId.contains("f000feed-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.ledFeedBackControl = true;
                            HSLedFeedBackharacteristic = characteristic;
                            Log.i("Led","Led Find");
                        } else if (uuId.contains("f0001114-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.piezoSensor = true;
                            HSPiezoCalibrationCharacteristic = characteristic;
                        } else if (uuId.contains("f0001115-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.univModelState = true;
                            HSUnivModelChangeCharacteristic = characteristic;
                        }else if(uuId.contains("f0001116-6865-6172-7469-73656e7365ae")){
                            HSPiezoUserCalibrationCharacteristic =characteristic;
                        }

                        Log.i("UUID", "!!! Character UUID 확인 --> uuidString : " + uuId);
                    }
                }
                // Reset just before start, because a close() before this connection left it true
                // and would stop the new thread on its first check.
                killThread = false;
                new InitAoKDeviceInfo().start();
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                disconnect();
            }
        }

        // Dispatches on the UUID text; java.util.UUID.toString yields lowercase hex, matching the
        // literals. The read status is not examined. Each branch stores one value in the model.
        // Only the breath connection branch, the init thread's last read, publishes the model and
        // sends the connected broadcast.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if(characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")){
                String manufactureName = characteristic.getStringValue(0);
                if(manufactureName != null){
                    bleDeviceInfoModel.manufactorName = manufactureName;
                } else {
                    disconnect();
                }
                Log.i("ManufactorName",manufactureName);
            } else if (characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")) {
                // Bytes are taken up to the first zero byte, each cast to a char; for example,
                // 'A','B',0,'C' yields "AB".
                byte[] byteBuffer = characteristic.getStringValue(0).getBytes();
                String readNickName = "";
                for (int i = 0; i < byteBuffer.length; i++) {
                    if (byteBuffer[i] == 0) break;
                    readNickName += Character.toString ((char) byteBuffer[i]);
                }
                if(readNickName != null){
                    bleDeviceInfoModel.nickName = readNickName;
                    readNickName.replaceAll("[^\\p{ASCII}]", "");
                    Log.i("NickName", readNickName);
                } else {
                    disconnect();
                }
            } else if (characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                String modelNumber = characteristic.getStringValue(0);
                if(modelNumber != null){
                    bleDeviceInfoModel.modelNumber = modelNumber;
                    Log.i("Model", modelNumber);

                    // The model identifier is derived from the model number string and kept on the
                    // model; the connected broadcast later uses its hsManikin to pick status
                    // codes.
                    HSModelIdentifier hsModelIdentifier = new HSModelIdentifier(modelNumber);
                    bleDeviceInfoModel.hsModelIdentifier = hsModelIdentifier;
                    bleDeviceInfoModel.proModelState = hsModelIdentifier.proModelState;
                    Log.d("testt", "bleDeviceInfoModel.proModelState = hsModelIdentifier.proModelState = " + hsModelIdentifier.proModelState);

                    // The first enabled age group, checked in the order adult, child, infant,
                    // picks the code saved: "A", "C" or "I". For example, child and infant enabled
                    // without adult saves "C". With none enabled, nothing is saved.
                    AokSenseLib aokSenseLib = new AokSenseLib();
                    HashMap<String, Boolean> is_adult_child_infant_enable = bleDeviceInfoModel.hsModelIdentifier.hsManikin.getEnableManikinAge();
                    boolean is_adult = is_adult_child_infant_enable.get("adult");
                    boolean is_child = is_adult_child_infant_enable.get("child");
                    boolean is_infant = is_adult_child_infant_enable.get("infant");
                    if (is_adult) {
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "A");
                    } else if (is_child){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "C");
                    } else if (is_infant){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber, "I");
                    }
                    Log.i("ModelNumber",modelNumber);
                } else {
                    disconnect();
                }
            } else if (characteristic.getUuid().toString().contains("00002a25")) {
                String serialNumber = characteristic.getStringValue(0);
                if(serialNumber != null){
                    bleDeviceInfoModel.serialNumber = serialNumber;
                } else {
                    disconnect();
                }
                Log.i("SerialNumber", serialNumber);
            } else if (characteristic.getUuid().toString().contains("00002a26")) {
                String firmwareStr = characteristic.getStringValue(0);
                if(firmwareStr != null){
                    bleDeviceInfoModel.firmwareNumber = firmwareStr;
                    Log.i("Firmware",firmwareStr);
                } else {
                    disconnect();
                }
            } else if (characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")) {
                // Only a 2-byte value is used: it is read as a little-endian uint16 and multiplied
                // by 10. For example, 0x7B 0x00 gives 123, stored as 1230. A null value or any
                // other length stores 0.
                byte[] readCalibrationValue = characteristic.getValue();
                if(readCalibrationValue!=null){
                    if(readCalibrationValue.length == 2){
                        int calibrationValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,0);
                        bleDeviceInfoModel.breathCalibration = calibrationValue*10;
                        Log.i("CalibState",calibrationValue + " Calibvalue");
                    } else {
                        bleDeviceInfoModel.breathCalibration = 0;
                    }
                } else {
                    bleDeviceInfoModel.breathCalibration = 0;
                }

            } else if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {
                 // One unsigned byte, so the stored level is 0 to 255.
                 int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                 Log.i("Battery Level", batteryLevel + " battery level");
                 bleDeviceInfoModel.batteryLevel = batteryLevel;
            }else if (characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")) {
                // Stored only when exactly two bytes arrive. The values keep Java's signed byte
                // range, so 0xFF is stored as -1.
                byte[] colorArray = characteristic.getValue();
                if(colorArray.length == 2){
                    bleDeviceInfoModel.color = colorArray[0];
                    bleDeviceInfoModel.number = colorArray[1];
                }
            } else if (characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")) {
                // Only a 20-byte value is copied, as signed bytes; any other length leaves the
                // previous contents of pizeoCalibration unchanged.
                byte[] piezoCalibrationValue = characteristic.getValue();
                if(piezoCalibrationValue != null) {
                    if (piezoCalibrationValue.length == 20) {
                        for (int i = 0; i < 20; i++) {
                            bleDeviceInfoModel.pizeoCalibration[i] = piezoCalibrationValue[i];
                        }
                    }
                }
            } else if (characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")) {
                byte[] piezoUserCalibrationValue = characteristic.getValue();
                if(piezoUserCalibrationValue != null) {
                    if (piezoUserCalibrationValue.length == 20) {
                        for (int i = 0; i < 20; i++) {
                            bleDeviceInfoModel.userPiezoCalibrationp[i] = piezoUserCalibrationValue[i];
                        }
                    }
                }
            }
            else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                // Zero means the breath sensor is not connected. Any other value marks it
                // connected and derives the calibration state from the value stored by the earlier
                // calibration read.
                int connectionData = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.i("Connection Level", connectionData + " connection");

                if (connectionData == 0) {
                    bleDeviceInfoModel.breathSensorConnection = false;
                } else {
                    bleDeviceInfoModel.breathSensorConnection = true;

                    // Calibration counts as set only when it is neither 0 (unread or wrong length)
                    // nor 65535 * 10 (a raw 0xFFFF).
                    if(bleDeviceInfoModel.breathCalibration != 0 && bleDeviceInfoModel.breathCalibration != 65535 * 10){
                        bleDeviceInfoModel.breathSensorCalibrationState = true;
                    } else {
                        bleDeviceInfoModel.breathSensorCalibrationState = false;
                    }
                }
                // The only place in this file that sets connectionState to true; it happens after
                // every init-thread read has been issued.
                bleDeviceInfoModel.connectionState = true;
                bleAdeviceViewModel.setBluetootAhdeviceMutableLiveData(bleDeviceInfoModel);

                final Intent intent2 = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED");
                intent2.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_ID",bleDeviceInfoModel.deviceId);
                // BabyBuddy gets 1 and PromptBaby gets 2 when the firmware string is anything
                // other than exactly "2.0.2"; all other cases start at 0. The checks below may put
                // the same key again, and the last put wins.
                int dfu_state = 0;
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy)){
                    if (!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")) {
                        dfu_state = 1;
                    }
                } else if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby)){
                    if (!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")) {
                        dfu_state = 2;
                    }
                }

                intent2.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", dfu_state);

                // For Cube_pro, firmware below 1.0.4 by isVersionLowerThen sets the DFU value to
                // 5. In the branches below, the universal-model extra is 1 only when hsManikin is
                // Unknown, and 0 otherwise.
                AokSenseLib aokSenseLib = new AokSenseLib();

                if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {
                    if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)) {
                        intent2.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 5);
                    }

                    if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    } else {
                        intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }
                } else if (!bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {        // 큐브는 아무것도 true 로 설정하지 않음.
                    // Universal, non-pro models below firmware 2.2.7 get DFU value 3. For example,
                    // a PromptBaby on "2.1.0" starts at 2 and becomes 3 if isVersionLowerThen
                    // reports 2.1.0 as lower.
                    if(bleDeviceInfoModel.univModelState && !bleDeviceInfoModel.proModelState) {
                        if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,2,2,7)) {
                            intent2.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 3);
                        }

                        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        } else {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }

                    } else if(bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {
                        Log.d("BleService", "DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                        if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)) {
                            intent2.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                        }
                        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        } else {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }

                    } else if(!bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {
                        Log.d("BleService", "DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                        if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,3)) {
                            intent2.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                        }
                        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        } else {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }
                    } else {
                        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                        } else {
                            intent2.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                        }
                    }
                }

                // 0 when the device has no color-id characteristic; 1 when it has one but the
                // stored color is 0; 2 when a color is set.
                if(bleDeviceInfoModel.colorIdSupport) {
                    if (bleDeviceInfoModel.color == 0) {
                        intent2.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 1);
                    } else {
                        intent2.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 2);
                    }
                } else {
                    intent2.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 0);
                }
                // Each path sends the same intent exactly once. The breath code is 0 when the
                // sensor is not connected, 1 when connected but not calibrated, and 2 when
                // connected and calibrated.
                if (bleDeviceInfoModel.breathSensorConnection) {
                    if (!bleDeviceInfoModel.breathSensorCalibrationState) {
                        intent2.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 1);
                        sendBroadcast(intent2);
                    } else {
                        intent2.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 2);
                        sendBroadcast(intent2);
                    }

                } else {
                    intent2.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 0);
                    sendBroadcast(intent2);
                }
            }

            Log.i("DataInputService","InputRead");

        }

        // Decodes notifications from the data characteristic by payload length. Byte 0 is always
        // an unsigned time step. In 5 and 9 byte payloads the four compression values are single
        // unsigned bytes; in 13 byte payloads they are little-endian 16-bit pairs. Breath values
        // are little-endian 16-bit pairs times 10 and are zeros for 5 byte payloads. Other lengths
        // are only logged. Notifications from the breath connection characteristic are forwarded
        // with type 7.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Fresh arrays on every notification, so each intent carries its own values; breath
            // slots stay 0 unless a 9 or 13 byte payload fills them.
            int [] compressArray = new int[4];
            int [] breathArray = new int[2];
            int timeData;
            if (characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_A");
                byte[] nitificationDataArray = characteristic.getValue();
                if(nitificationDataArray.length == 5){
                    timeData = nitificationDataArray[0] & 0xff;
                    Log.i("InputDataA",timeData + " time");
                    compressArray[0] =   nitificationDataArray[1] & 0xff;
                    compressArray[1] =   nitificationDataArray[2] & 0xff;
                    compressArray[2] =   nitificationDataArray[3] & 0xff;
                    compressArray[3] =   nitificationDataArray[4] & 0xff;

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", timeData);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compressArray);
                    breathArray[0] = 0;
                    breathArray[1] = 0;
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breathArray);

                    sendBroadcast(intent);
                } else if (nitificationDataArray.length == 9) {

                    timeData = nitificationDataArray[0] & 0xff;
                    Log.i("InputDataA",timeData + " time");
                    compressArray[0] =   nitificationDataArray[1] & 0xff;
                    compressArray[1] =   nitificationDataArray[2] & 0xff;
                    compressArray[2] =   nitificationDataArray[3] & 0xff;
                    compressArray[3] =   nitificationDataArray[4] & 0xff;

                    // Low byte first: bytes 5 = 0x34 and 6 = 0x12 give 0x1234 = 4660, reported as
                    // 46600.
                    breathArray[0] = (((nitificationDataArray[6] & 0xff) << 8) + (nitificationDataArray[5] & 0xff))*10;
                    breathArray[1] =  (((nitificationDataArray[8] & 0xff) <<8 ) + (nitificationDataArray[7] & 0xff))*10;

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", timeData);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compressArray);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breathArray);

                    sendBroadcast(intent);
                } else if (nitificationDataArray.length == 13) {
                    timeData = nitificationDataArray[0] & 0xff;

                    // In the 13-byte form each compression value spans two bytes, low byte first,
                    // so values above 255 are possible; bytes 1 = 0x2C and 2 = 0x01 give 300.
                    compressArray[0] = ((nitificationDataArray[2] & 0xff) << 8) + (nitificationDataArray[1] & 0xff);
                    compressArray[1] = ((nitificationDataArray[4] & 0xff) << 8) + (nitificationDataArray[3] & 0xff);
                    compressArray[2] = ((nitificationDataArray[6] & 0xff) << 8) + (nitificationDataArray[5] & 0xff);
                    compressArray[3] = ((nitificationDataArray[8] & 0xff) << 8) + (nitificationDataArray[7] & 0xff);

                    breathArray[0] = (((nitificationDataArray[10] & 0xff) << 8) + (nitificationDataArray[9] & 0xff))*10;
                    breathArray[1] =  (((nitificationDataArray[12] & 0xff) <<8 ) + (nitificationDataArray[11] & 0xff))*10;

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", timeData);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA", compressArray);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA", breathArray);
                    sendBroadcast(intent);

                }

                Log.i("DataInputService","InputChangeA " + nitificationDataArray.length);
            } else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                int connectionData = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.i("Connection Level", connectionData + " connection level");

                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_READ");
                intent.putExtra("com.melrafen.bluetooth.le.DATA_TYPE", 7);
                intent.putExtra("com.melrafen.bluetooth.le.CONNECTION_DATA", connectionData);
                sendBroadcast(intent);

            }
        }
    };
}
