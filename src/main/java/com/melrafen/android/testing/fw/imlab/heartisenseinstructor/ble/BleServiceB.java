/*
 * Runs a bound Android service that keeps one BLE GATT link to a training device, reads its
 * identity and calibration values after connecting, and passes its data on through broadcasts and
 * a shared view model. Callers run initialize() and then connect(). A connected state triggers
 * service discovery, and onServicesDiscovered maps characteristics to fields and starts
 * InitAoKDeviceInfo, which requests reads in a fixed order. onCharacteristicRead stores each
 * result in bleDeviceInfoModel, and the last read (breath connection status) broadcasts the
 * connected intent and marks the model connected. After that, setSensoreNotify starts the sample
 * stream, which onCharacteristicChanged turns into broadcasts. close() stops the reader thread and
 * releases the GATT handle.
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

public class BleServiceB extends Service {
    private final static String TAG = "GATT SERVICE";
    /**
     * Volatile because close() writes it on the caller's thread while InitAoKDeviceInfo reads it
     * on its own thread. onServicesDiscovered clears it again before starting a new reader thread.
     */
    private volatile boolean killThread = false;
    /**
     * Set by disconnect() and cleared by connect(). Through getRequestDisconnect(), a caller can
     * tell a disconnect it asked for from one the link caused.
     */
    private boolean requestDisconnect = false;

    private final IBinder iBinder = new LocalBinder();

    /**
     * Handed out by onBind so a bound component in the same process can call getService() and use
     * the public methods directly.
     */
    public class LocalBinder extends Binder {
        public BleServiceB getService() {
            return BleServiceB.this;
        }
    }

    /**
     * Requests the device's initial values one characteristic at a time, in a fixed order,
     * retrying every 100 ms. A step advances only when readCharacteristic accepts the request; a
     * false result repeats the same step on the next pass. The breath-connection read comes last
     * because its onCharacteristicRead branch builds the connected broadcast from the model
     * number, firmware, calibration and colour values filled in by the earlier steps.
     */
    public class InitAoKDeviceInfo extends Thread {
        @Override
        public void run() {
            boolean bModelNumberInit = false;
            boolean bNicknameInit = false;
            boolean bFirmwareRevInit = false;
            boolean bBatteryInit = false;
            boolean bSerialNumInit = false;
            boolean bCalibrationinit = false;
            boolean bColorNumberInit = false;
            boolean bPiezoCalibrationInit = false;
            boolean bPiezoUserCalibrationInit = false;
            boolean bConnectStatusInit = false;
            try {
                // Each pass handles at most one step: the first unfinished flag in the chain. A
                // sequence of 10 accepted reads therefore takes at least about one second of
                // sleeps.
                while (true) {
                        if (!bModelNumberInit) {
                            // Model number, nickname, firmware, breath calibration and connection
                            // status have no null skip. If one of these characteristics is null,
                            // readDeviceInfoInitValueNotify returns false and the loop stays on
                            // that step until killThread is set.
                            if (readDeviceInfoInitValueNotify(HSModelNumberCharacteristic))
                                bModelNumberInit = true;
                        } else if (!bNicknameInit) {
                            if (readDeviceInfoInitValueNotify(HSNicknameCharacteristic))
                                bNicknameInit = true;
                        } else if (!bFirmwareRevInit) {
                            if (readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic))
                                bFirmwareRevInit = true;
                        } else if (!bBatteryInit) {
                            // Optional characteristic: when discovery did not find it, the step is
                            // marked done without a read so the chain can move on.
                            if (HSBatteryCharacteristic == null)
                                bBatteryInit = true;
                            else {
                                if (readDeviceInfoInitValueNotify(HSBatteryCharacteristic)) {
                                    bBatteryInit = true;
                                }
                            }
                        } else if (!bSerialNumInit) {
                            if (HSSerialNumCharacteristic == null)
                                bSerialNumInit = true;
                            else {
                                if (readDeviceInfoInitValueNotify(HSSerialNumCharacteristic)) {
                                    bSerialNumInit = true;
                                }
                            }
                        } else if (!bCalibrationinit) {
                            Log.i("Breath","Breath Calibration Check");
                            // The calibration read must finish before the connection-status read,
                            // because that handler derives breathSensorCalibrationState from
                            // breathCalibration.
                            if(readDeviceInfoInitValueNotify(HSCalibrationCharateristic))
                                bCalibrationinit = true;
                        } else if (!bColorNumberInit) {
                            if (HSColorNumberIdCharacteristic == null)
                                bColorNumberInit = true;
                            else {
                                if (readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic)) {
                                    bColorNumberInit = true;
                                }
                            }
                        } else if (!bPiezoCalibrationInit) {
                            if (HSPiezoCalibrationCharacteristic == null)
                                bPiezoCalibrationInit = true;
                            else {
                                if (readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic)) {
                                    bPiezoCalibrationInit = true;
                                }
                            }
                        } else if (!bPiezoUserCalibrationInit) {
                            if (HSPiezoUserCalibrationCharacteristic == null)
                                bPiezoUserCalibrationInit = true;
                            else {
                                if (readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic)) {
                                    bPiezoUserCalibrationInit = true;
                                }
                            }
                        } else if (!bConnectStatusInit) {
                            // The final step. Its read result triggers the ACTION_GATT_CONNECTED
                            // broadcast and sets connectionState to true.
                            if(readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic))
                                bConnectStatusInit = true;
                        } else {
                            // All ten flags are set, so the thread ends normally.
                            break;
                        }
                    // killThread, set by close(), is the only way to end the loop early.
                    if (killThread)
                        break;
                    else
                        Thread.sleep(100);
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Obtained lazily in initialize() and reused on later calls.
     */
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Non-null between a successful connect() and close(). connect() reuses it when the same
     * address is requested again.
     */
    private BluetoothGatt bluetoothGatt;
    private String bluetoothDeviceAddress;

    /**
     * Activity-scoped view model, set in initialize(), through which the device model is published
     * to the UI on connect, disconnect and piezo-calibration changes.
     */
    private BleDeviceViewModel bleBdeviceViewModel;

    /**
     * Per-connection device record, created fresh by each new connect() and filled by the GATT
     * callbacks. Several setters replace it with the model the caller passes in.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Characteristic handles below are reset and reassigned by onServicesDiscovered. A null handle
     * means the connected device does not expose it, and the write methods that check for null
     * become no-ops.
     */
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;
    private BluetoothGattCharacteristic HSDistanceCharacteristic;
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;
    private BluetoothGattCharacteristic HSLedFeedBackharacteristic;
    private BluetoothGattCharacteristic HSNicknameCharacteristic;
    private BluetoothGattCharacteristic HSCalibrationCharateristic;
    private BluetoothGattCharacteristic HSModelNumberCharacteristic;
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;
    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;
    private BluetoothGattCharacteristic HSBatteryCharacteristic;
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;
    private BluetoothGattCharacteristic HSDfuCharacteristic;

    /**
     * Kept from initialize() for the view model lookup and as the context passed to
     * saveMultipleTypePatient when the model number is read.
     */
    private MainActivity mainActivity;

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releasing the GATT and stopping the reader thread here ensures that unbinding the last
        // client does not leave the link open.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must run before connect(), which returns false while bluetoothAdapter is null. It returns
     * false when the system has no Bluetooth manager or adapter. Otherwise it stores the activity
     * and looks up the shared BleDeviceViewModel.
     */
    public boolean initialize(MainActivity mainActivity){
        this.mainActivity = mainActivity;
        if(bluetoothManager == null){
            bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null){
                Log.e(TAG,"Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter == null){
            Log.e(TAG,"Unable to obtain a BluetoothAdapter.");
            return false;
        }
        bleBdeviceViewModel = ViewModelProviders.of(mainActivity).get(BleDeviceViewModel.class);

        return true;
    }

    /**
     * Reports false until the breath-connection read has completed (which sets connectionState to
     * true), and false again after a disconnect callback.
     */
    public boolean getConnectionState(){
        if (bleDeviceInfoModel != null)
            return bleDeviceInfoModel.connectionState;
        else
            return false;
    }

    public boolean getRequestDisconnect(){
        return requestDisconnect;
    }

    /**
     * Returns true when a connection attempt was started, not when the link is up. Success arrives
     * later via onConnectionStateChange. The same address with an existing GATT reuses it and
     * keeps the current bleDeviceInfoModel. Any other address closes the previous GATT, opens a
     * new one and replaces the model.
     */
    public boolean connect(final String address){
        // Cleared first so a later link loss is not mistaken for a requested disconnect.
        requestDisconnect = false;
        if (bluetoothAdapter == null || address == null){
            Log.w(TAG,"BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Reconnect path: the existing GATT object and its cached characteristics are reused, and
        // the method returns whatever bluetoothGatt.connect() reports.
        if(bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null){
            Log.d(TAG,"Trying to use an existing mBluetoothGatt for connection.");
            if(bluetoothGatt.connect()){
                return true;
            }
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if(device == null){
            Log.w(TAG,"Device not found.  Unable to connect.");
            return false;
        }
        // Releases any previous GATT before opening the new one, so only one connection is ever
        // held by this service. This also sets killThread, which stops a reader thread still
        // running for the old link.
        close();

        //We want to directly connect to the device, so we are setting the autoConnect
        //parameter to false.
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
        Log.d(TAG,"Trying to create a new connection.");

        bluetoothDeviceAddress = address;

        // A new record with id 1 and that label is created for each new connection.
        // onServicesDiscovered and the read callbacks write into this object, so it must exist
        // before those callbacks arrive.
        bleDeviceInfoModel = new BleDeviceInfoModel(1,"Student 2");
        bleDeviceInfoModel.bluetoothDevice = device;

        return true;
    }

    /**
     * Returns false for a null characteristic or when the Bluetooth stack does not accept the read
     * request. That false value is what makes InitAoKDeviceInfo retry the same step 100 ms later.
     * The value itself arrives afterwards in onCharacteristicRead.
     */
    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic gattCharacteristic) {

        boolean result = false;

        if (gattCharacteristic != null) {
            result = bluetoothGatt.readCharacteristic(gattCharacteristic);
        }

        return result;
    }

    public BleDeviceInfoModel getBleDeviceInfoModel(){
        return bleDeviceInfoModel;
    }

    /**
     * Receives events from the Bluetooth stack for the GATT opened in connect(). Connection state
     * leads to discovery, discovery leads to the reader thread, reads fill the model, and
     * notifications become broadcasts.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connected state is not yet reported to the UI here. Only service discovery is
            // started; the app learns of the connection after the whole read sequence completes.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Publishes the disconnected state before broadcasting, so receivers that query
                // the view model see connectionState already false.
                if ( (bleBdeviceViewModel != null) && (bleDeviceInfoModel != null) ) {
                    bleDeviceInfoModel.connectionState = false;
                    bleBdeviceViewModel.setBluetootBhdeviceMutableLiveData(bleDeviceInfoModel);
                }

                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED_ID", bleDeviceInfoModel.deviceId);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // All handles are cleared first so characteristics from an earlier device or
                // discovery cannot survive into this one. Any UUID not found below stays null.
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
                // Walks every service and every characteristic, matching on the lowercased UUID
                // string. The first matching branch wins, and unmatched characteristics are only
                // logged.
                List<BluetoothGattService> gattServices = gatt.getServices();
                int serviceIndex = 0;
                while (serviceIndex < gattServices.size()) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(serviceIndex).getCharacteristics();

                    int characteristicIndex = 0;
                    while (characteristicIndex < gattCharacteristics.size()) {

                        BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(characteristicIndex);
                        String UUIDStr = gattCharacteristic.getUuid().toString().toLowerCase();
                        Log.i("UUID", UUIDStr);
                        if (UUIDStr.equals("00002a29-0000-1000-8000-00805f9b34fb"))
                            HSDeviceManufactureNameCharacteristic = gattCharacteristic;
                        else if (UUIDStr.equals("f000feeb-6865-6172-7469-73656e7365ae"))
                            HSDistanceCharacteristic = gattCharacteristic;
                        else if (UUIDStr.equals("f000feec-6865-6172-7469-73656e7365ae"))
                            HSBreathConnectionCharacteristic = gattCharacteristic;
                        else if (UUIDStr.equals("f0001111-6865-6172-7469-73656e7365ae"))
                            HSNicknameCharacteristic = gattCharacteristic;
                        else if(UUIDStr.equals("f0001112-6865-6172-7469-73656e7365ae"))
                            HSCalibrationCharateristic = gattCharacteristic;
                        else if (UUIDStr.equals("00002a24-0000-1000-8000-00805f9b34fb"))
                            HSModelNumberCharacteristic = gattCharacteristic;
                        else if (UUIDStr.contains("00002a25"))
                            HSSerialNumCharacteristic = gattCharacteristic;
                        else if (UUIDStr.contains("00002a26"))
                            HSFirmwareRevCharacteristic = gattCharacteristic;
                        else if (UUIDStr.contains("00002a19-0000-1000-8000-00805f9b34fb")) {
                            HSBatteryCharacteristic = gattCharacteristic;
                            Log.i("BatteryFind","BatteryChar Find");
                        }
                        else if (UUIDStr.contains("f0001113-6865-6172-7469-73656e7365ae")) {
                            // Capability flags on the model are set here from the characteristics
                            // present. The connected broadcast and the UI later branch on
                            // colorIdSupport, dfuSupport, ledFeedBackControl, piezoSensor and
                            // univModelState.
                            bleDeviceInfoModel.colorIdSupport = true;
                            HSColorNumberIdCharacteristic = gattCharacteristic;
                        }
                        else if (UUIDStr.contains("00001525-0000-1000-8000-00805f9b34fb")) {
                            HSBuzzerSoundCharacteristic = gattCharacteristic;
                        }
                        else if (UUIDStr.contains("f0000001-6865-6172-7469-73656e7365ae")) {
                            // Two different UUIDs both map to the DFU handle. If a device exposes
                            // both, the one seen later in the walk is kept.
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = gattCharacteristic;
                        }
                        else if (UUIDStr.contains("00000001-0000-1000-8000-00805f9b34fb")) {
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = gattCharacteristic;
                        }
                        else if (UUIDStr.contains("f000feed-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.ledFeedBackControl = true;
                            HSLedFeedBackharacteristic = gattCharacteristic;
                        }
                        else if (UUIDStr.contains("f0001114-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.piezoSensor = true;
                            HSPiezoCalibrationCharacteristic = gattCharacteristic;
                        }
                        else if (UUIDStr.contains("f0001115-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.univModelState = true;
                            HSUnivModelChangeCharacteristic = gattCharacteristic;
                        }
                        else if (UUIDStr.contains("f0001116-6865-6172-7469-73656e7365ae"))
                            HSPiezoUserCalibrationCharacteristic = gattCharacteristic;

                        Log.i("UUID", "!!! Character UUID 확인 --> uuidString : " + UUIDStr);
                        characteristicIndex++;
                    }
                    serviceIndex++;
                }

                // Cleared because close() may have set it during an earlier connection. Left true,
                // the new thread would exit after its first pass.
                killThread = false;
                Thread threadInit = new InitAoKDeviceInfo();
                threadInit.start();


            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                // Discovery failure drops the link instead of starting the reader. The disconnect
                // callback then publishes and broadcasts the disconnected state.
                disconnect();
            }
        }

        // Dispatches on the exact UUID string of the read result and stores the decoded value in
        // bleDeviceInfoModel. Android's UUID.toString() is lowercase, matching the literals. The
        // status argument is not checked, so the stored value is whatever the characteristic
        // holds.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                String manufactorName = characteristic.getStringValue(0);
                // A null manufacturer, nickname, model number, serial number or firmware string
                // drops the connection.
                if (manufactorName != null) {
                    bleDeviceInfoModel.manufactorName = manufactorName;
                } else {
                    disconnect();
                }
                Log.i("ManufactorName", manufactorName);
            } else if (characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")) {
                // Keeps bytes up to the first zero byte, so a fixed-size field padded with zeros
                // yields only the text. For example, bytes 'A','B',0,0 give "AB".
                String nickNameData = characteristic.getStringValue(0);
                byte[] b = nickNameData.getBytes();
                String nickName = "";
                for (int i = 0; i < b.length; i++) {
                    if (b[i] != 0)
                        nickName = nickName + (char) b[i];
                    else
                        break;
                }
                if (nickName != null) {
                    bleDeviceInfoModel.nickName = nickName;
                    nickName.replaceAll("[^\\p{ASCII}]","");
                    Log.i("NickName", nickName );
                } else {
                    disconnect();
                }
            } else if (characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                String modelNumber = characteristic.getStringValue(0);
                if (modelNumber != null) {
                    bleDeviceInfoModel.modelNumber = modelNumber;
                    // HSModelIdentifier derives the manikin type and the pro flag from the model
                    // string. Both are used later when building the connected broadcast.
                    HSModelIdentifier hsModelIdentifier = new HSModelIdentifier(modelNumber);
                    bleDeviceInfoModel.hsModelIdentifier = hsModelIdentifier;
                    bleDeviceInfoModel.proModelState = hsModelIdentifier.proModelState;
                    AokSenseLib aokSenseLib = new AokSenseLib();
                    HashMap<String, Boolean> avalAbleAge =  bleDeviceInfoModel.hsModelIdentifier.hsManikin.getEnableManikinAge();

                    // The first enabled age group in the order adult, child, infant picks the
                    // saved patient type. For example, adult false and child true saves "C". If
                    // none is enabled, nothing is saved.
                    boolean isAdult = avalAbleAge.get("adult");
                    boolean isChild = avalAbleAge.get("child");
                    boolean isInfant = avalAbleAge.get("infant");

                    if(isAdult){
                        aokSenseLib.saveMultipleTypePatient(mainActivity,modelNumber,"A");
                    }else if(isChild){
                        aokSenseLib.saveMultipleTypePatient(mainActivity,modelNumber,"C");
                    }else if(isInfant){
                        aokSenseLib.saveMultipleTypePatient(mainActivity,modelNumber,"I");
                    }
                    Log.i("ModelNumber", modelNumber);
                } else {
                    disconnect();
                }
            } else if (characteristic.getUuid().toString().contains("00002a25")) {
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
                    Log.i("Firmware",firmwareNumber);
                } else {
                    disconnect();
                }
            } else if (characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")) {
                // Breath calibration is accepted only as exactly two bytes, read as a
                // little-endian unsigned 16-bit value and scaled by 10. For example, bytes
                // 0x2C,0x01 give 300, stored as 3000. Any other length or no value stores 0.
                byte[] data = characteristic.getValue();
                if (data != null) {
                    if (data.length == 2) {
                        int calibState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        bleDeviceInfoModel.breathCalibration = calibState * 10;
                        Log.i("CalibState",calibState + " Calibvalue");
                    }
                    else {
                        bleDeviceInfoModel.breathCalibration = 0;
                    }
                } else {
                    bleDeviceInfoModel.breathCalibration = 0;
                }
            }  else if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {
                // Battery level is the first byte read as unsigned 0 to 255.
                int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Battery Level",batteryLevel + " battery level");
                bleDeviceInfoModel.batteryLevel = batteryLevel;
            } else if (characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")) {
                byte[] value = characteristic.getValue();
                // A two-byte value sets colour and number from the two bytes. The casts keep
                // Java's signed bytes, so 0xFF becomes -1. Other lengths leave both unchanged.
                if (value.length == 2) {
                    bleDeviceInfoModel.color = (int)value[0];
                    bleDeviceInfoModel.number = (int)value[1];
                }
            }  else if (characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")) {
                byte[] value = characteristic.getValue();
                // Piezo tables are copied only when exactly 20 bytes arrive, one signed byte per
                // entry. Any other length keeps the previous contents.
                if ( (value != null) && (value.length==20) ){
                    for (int i = 0; i < 20; i++)
                        bleDeviceInfoModel.pizeoCalibration[i] =(int)value[i];
                }
            } else if (characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")) {
                byte[] value = characteristic.getValue();
                if ( (value != null) && (value.length==20) ){
                    for (int i = 0; i < 20; i++)
                        bleDeviceInfoModel.userPiezoCalibrationp[i] =(int)value[i];
                }
            } else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                // Last read of the init sequence. It decides the breath sensor flags, then builds
                // one ACTION_GATT_CONNECTED broadcast summarising everything read so far.
                int connectState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);

                Log.i("Connection Level",connectState + " connection");
                if (connectState == 0) {
                    bleDeviceInfoModel.breathSensorConnection = false;
                } else {
                    bleDeviceInfoModel.breathSensorConnection = true;
                    // 0 means no calibration was read. 65535 * 10 is compared, as the value is already
                    // multiplied by 10, so a raw 0xFFFF (unset) becomes 655350 and matches this
                    // check.
                    if ( (bleDeviceInfoModel.breathCalibration == 0) || (bleDeviceInfoModel.breathCalibration == 65535 * 10) )
                        bleDeviceInfoModel.breathSensorCalibrationState = false;
                    else
                        bleDeviceInfoModel.breathSensorCalibrationState = true;
                }

                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED");
                intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_ID", bleDeviceInfoModel.deviceId);
                // Base DFU state is 0. BabyBuddy gives 1 and PromptBaby gives 2 when the firmware
                // string is not exactly "2.0.2". Branches below may replace the extra, since
                // putExtra with the same key overwrites it.
                int dfuState = 0;
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy)){
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuState = 1;
                    }
                } else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby)){
                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuState = 2;
                    }
                }

                intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", dfuState);

                AokSenseLib aokSenseLib = new AokSenseLib();
                // For Cube_pro, firmware below 1.0.4 overrides the DFU state with 5.
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)){

                    boolean state = aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4);
                    if(state)
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 5);
                    if(!bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }

                } else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)){

                } else if (bleDeviceInfoModel.univModelState && (!bleDeviceInfoModel.proModelState)) {

                    boolean state = false;
                    state = aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 2, 2, 7);
                    if(state){
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 3);
                    }

                    if(!bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }


                } else if (bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {
                    Log.d("BleService", "DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " +  bleDeviceInfoModel.hsModelIdentifier.hsManikin );
                    boolean state = false;
                    state = aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 1, 0, 4);
                    if(state){
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                    }
                    if(!bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }

                } else if (!bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {
                    Log.d("BleService", "DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " +  bleDeviceInfoModel.hsModelIdentifier.hsManikin );
                    boolean state = false;
                    state = aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 1, 0, 3);
                    if(state){
                        intent.putExtra("com.melrafen.bluetooth.le.DFU_STATE_DATA", 4);
                    }

                    if(!bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }

                }
                else {
                    if(!bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 0);
                    }else{
                        intent.putExtra("com.melrafen.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }
                }


                // COLOR_ID_DATA is 0 when unsupported, 1 when supported with colour 0, and 2 when
                // a non-zero colour was read.
                if (bleDeviceInfoModel.colorIdSupport) {
                    if (bleDeviceInfoModel.color != 0)
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 2);

                    else
                        intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 1);
                } else
                    intent.putExtra("com.melrafen.bluetooth.le.COLOR_ID_DATA", 0);


                // ACTION_GATT_CONNECTED_BREATH is 0 with no breath sensor, 1 when connected but
                // uncalibrated, and 2 when connected and calibrated. Each case sends the same
                // intent once.
                if (bleDeviceInfoModel.breathSensorConnection) {
                    if (!bleDeviceInfoModel.breathSensorCalibrationState) {
                        intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 1);
                        sendBroadcast(intent);
                    }
                    else {
                        intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 2);
                        sendBroadcast(intent);
                    }
                }
                else {
                    intent.putExtra("com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 0);
                    sendBroadcast(intent);
                }
                // Only now does the model report connected. setSensoreNotify and
                // deleteSensorNotify refuse to run before this point.
                bleDeviceInfoModel.connectionState = true;
                bleBdeviceViewModel.setBluetootBhdeviceMutableLiveData(bleDeviceInfoModel);
            }
            Log.i("DataInputService","InputRead");
        }

        // Handles notifications. Sample frames from the distance characteristic become
        // ACTION_DATA_NOTIFY_B broadcasts, and breath-connection changes become ACTION_DATA_READ
        // broadcasts.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")) {
                Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_B");
                // The frame length selects the layout. Byte 0 is always a time step. Lengths 5, 9
                // and 13 are decoded; any other length is only logged and nothing is broadcast.
                byte[] value = characteristic.getValue();
                // Five-byte frame: four one-byte compression values, with breath values sent as
                // zeros so receivers always get both arrays.
                if (value.length == 5) {
                    int timeVal = value[0] & 0xff;
                    Log.i("InputDataB", timeVal + " time");
                    int[] comVal = new int[4];
                    comVal[0] = value[1] & 0xff;
                    comVal[1] = value[2] & 0xff;
                    comVal[2] = value[3] & 0xff;
                    comVal[3] = value[4] & 0xff;
                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", timeVal);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA",comVal);
                    int[] breathVal = {0,0};
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA",breathVal);
                    sendBroadcast(intent);

                } else if (value.length == 9) {
                    int timeVal = value[0] & 0xff;
                    Log.i("InputDataB", timeVal + " time");
                    int[] comVal = new int[4];
                    comVal[0] = value[1] & 0xff;
                    comVal[1] = value[2] & 0xff;
                    comVal[2] = value[3] & 0xff;
                    comVal[3] = value[4] & 0xff;

                    int[] breathVal = new int[2];
                    // Breath values are little-endian 16-bit pairs scaled by 10, the same scaling
                    // as the calibration read. For example, value[5]=0x34 and value[6]=0x12 give
                    // 0x1234 = 4660, sent as 46600.
                    breathVal[0] = (((value[6] & 0xff) << 8) + (value[5] & 0xff))*10;
                    breathVal[1] = (((value[8] & 0xff) << 8) + (value[7] & 0xff))*10;

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", timeVal);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA",comVal);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA",breathVal);
                    sendBroadcast(intent);


                } else if (value.length == 13) {
                    int timeVal = value[0] & 0xff;

                    int[] comVal = new int[4];
                    // Thirteen-byte frame: the compression values are also little-endian 16-bit
                    // pairs, at bytes 1 to 8. For example, 0x10,0x02 gives 0x0210 = 528.
                    comVal[0] = ((value[2] & 0xff) << 8)+(value[1] & 0xff);
                    comVal[1] = ((value[4] & 0xff) << 8)+(value[3] & 0xff);
                    comVal[2] = ((value[6] & 0xff) << 8)+(value[5] & 0xff);
                    comVal[3] = ((value[8] & 0xff) << 8)+(value[7] & 0xff);

                    int[] breathVal = new int[2];
                    breathVal[0] = (((value[10] & 0xff) << 8) + (value[9] & 0xff))*10;
                    breathVal[1] = (((value[12] & 0xff) << 8) + (value[11] & 0xff))*10;

                    intent.putExtra("com.melrafen.bluetooth.le.TIME_STEP", timeVal);
                    intent.putExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA",comVal);
                    intent.putExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA",breathVal);
                    sendBroadcast(intent);

                }

                Log.i("DataInputService","InputChangeA "+ value.length);
            }
            else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                int connectState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);

                Log.i("Connection Level", connectState + " connection level");

                final Intent intent = new Intent("com.melrafen.bluetooth.le.ACTION_DATA_READ");
                // Data type 7 tags this broadcast as a breath-connection update, with the raw
                // unsigned first byte as its value.
                intent.putExtra("com.melrafen.bluetooth.le.DATA_TYPE", 7);
                intent.putExtra("com.melrafen.bluetooth.le.CONNECTION_DATA", connectState);
                sendBroadcast(intent);
            }
        }
    };


    /**
     * Returns the result of the descriptor write request, or false when the device is not yet
     * marked connected, the distance characteristic was not found, no GATT exists, or the service
     * or characteristic lookup fails. Notifications need both the local
     * setCharacteristicNotification call and writing ENABLE_NOTIFICATION_VALUE to the device's
     * 0x2902 Client Characteristic Configuration descriptor; without the write, the device sends
     * nothing.
     */
    public boolean setSensoreNotify() {
        if (bleDeviceInfoModel.connectionState == false) {
            return false;
        }

        if ((HSDistanceCharacteristic == null)||(bluetoothGatt==null)) {
            return false;
        }

        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
        if (service != null) {
            BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
            if (gattCharacteristic != null) {
                bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return bluetoothGatt.writeDescriptor(descriptor);
            }

        }
        return false;
    }


    /**
     * Mirror of setSensoreNotify, with the same preconditions: it turns off local delivery and
     * writes DISABLE_NOTIFICATION_VALUE to the same descriptor.
     */
    public boolean deleteSensorNotify() {

        if (bleDeviceInfoModel.connectionState == false)
            return false;
        if ((HSDistanceCharacteristic == null)||(bluetoothGatt==null))
            return false;
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
        if (service != null) {
            BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
            if (gattCharacteristic != null) {
                bluetoothGatt.setCharacteristicNotification(gattCharacteristic, false);
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return bluetoothGatt.writeDescriptor(descriptor);

            }
        }
        return false;
    }


    /**
     * Writes a single 0x01 byte to the DFU characteristic when the device exposes one. Nothing is
     * written otherwise.
     */
    public void setDfuCommandSend(){
        if (HSDfuCharacteristic != null) {
            byte[] value = new byte[1];
            value[0] = (byte)0x01;
            HSDfuCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }
    }

    /**
     * Replaces the service's model with the argument, then writes its 20 user piezo entries, each
     * truncated to its low byte (300 becomes 44). The view model is updated only when the
     * characteristic exists and the write was issued.
     */
    public void setPiezoUserCalibrationData(BleDeviceInfoModel bleDeviceInfoModelArg) {
        bleDeviceInfoModel = bleDeviceInfoModelArg;
        if (HSPiezoUserCalibrationCharacteristic != null) {
            byte[] val = new byte[20];

            for (int i = 0; i < 20; i++) {
                val[i] = (byte) bleDeviceInfoModelArg.userPiezoCalibrationp[i];
            }
            HSPiezoUserCalibrationCharacteristic.setValue(val);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);
            if (bleBdeviceViewModel != null)
                bleBdeviceViewModel.setBluetootBhdeviceMutableLiveData(bleDeviceInfoModelArg);
        }
    }


    /**
     * Stores the name only on the local model; nothing is sent to the device.
     */
    public void setStudentName(String studentNameArg) {
        if (bleDeviceInfoModel !=null)
            bleDeviceInfoModel.studentName = studentNameArg;
    }

    /**
     * Writes the string to the nickname characteristic. A null name or a missing characteristic
     * does nothing.
     */
    public void setNickName(String nickName) {
        if( (nickName != null)&&(HSNicknameCharacteristic != null) ) {
            HSNicknameCharacteristic.setValue(nickName);
            bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);
        }
    }

    /**
     * Inverse of the read scaling: the stored value is divided by 10 with integer division before
     * being written as unsigned 16-bit. For example, 3000 and 3005 both write 300. Zero or
     * negative calibration writes nothing, but the model is still replaced.
     */
    public void setBreathCalibrationValue(BleDeviceInfoModel bleDeviceInfoModelArg) {
        bleDeviceInfoModel = bleDeviceInfoModelArg;
        if ((bleDeviceInfoModelArg.breathCalibration > 0) && (HSCalibrationCharateristic != null) ) {
            int value = bleDeviceInfoModelArg.breathCalibration / 10;
            HSCalibrationCharateristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
        }
    }

    /**
     * Replaces the model with the argument, then writes colour and number as two bytes, each
     * truncated to its low 8 bits.
     */
    public void setColorIdValue(BleDeviceInfoModel bleDeviceInfoModelArg) {
        bleDeviceInfoModel = bleDeviceInfoModelArg;
        if (HSColorNumberIdCharacteristic != null) {
            byte[] value = new byte[2];
            value[0] =  (byte)bleDeviceInfoModel.color;
            value[1] = (byte)bleDeviceInfoModel.number;

            HSColorNumberIdCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);
        }
    }

    /**
     * Sends a single 0x01 byte to the buzzer characteristic when both it and the GATT exist.
     */
    public void sendColorIdBuzzerSound() {
        if ((bluetoothGatt != null)&&(HSBuzzerSoundCharacteristic != null) ) {
            byte[] value = new byte[1];
            value[0] = (byte) 0x01;
            HSBuzzerSoundCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);
        }
    }

    /**
     * One-byte LED command. The two-argument overload below sends a two-byte payload to the same
     * characteristic.
     */
    public void setLedFeedBackControl(int val) {
        if ((bluetoothGatt != null)&&(HSLedFeedBackharacteristic != null) ) {
            byte[] value = new byte[1];
            value[0] = (byte) val;
            HSLedFeedBackharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
        }
    }

    public void setLedFeedBackControl(int val1,int val2) {
        if ((bluetoothGatt != null)&&(HSLedFeedBackharacteristic != null) ) {
            byte[] value = new byte[2];
            value[0] = (byte) val1;
            value[1] = (byte) val2;
            HSLedFeedBackharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
            Log.i("Led","Led Write");
        }

    }

    /**
     * Writes one byte, truncated from val, to the universal-model characteristic when it exists.
     */
    public void setUnivModelValue(int val) {
        if ((bluetoothGatt != null)&&(HSUnivModelChangeCharacteristic != null)) {
            byte[] value = new byte[1];
            value[0] = (byte) val;
            HSUnivModelChangeCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);
            Log.i("Led","Led Write");
        }
    }


    /**
     * Marks the disconnect as requested even when there is no GATT to act on. The link teardown is
     * reported later through onConnectionStateChange, while the GATT object stays open for a
     * same-address reconnect.
     */
    public void disconnect(){
        requestDisconnect = true;

        if( (bluetoothAdapter == null) || (bluetoothGatt == null) ){
            Log.w(TAG,"BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.disconnect();
    }

    /**
     * Sets killThread before anything else so a running reader thread stops at its next check,
     * even when no GATT exists. Nulling bluetoothGatt afterwards forces the next connect() to open
     * a new connection instead of reusing this one.
     */
    public void close(){
        killThread = true;
        if( bluetoothGatt == null ){
            return;
        }

        bluetoothGatt.close();
        bluetoothGatt = null;
    }
}
