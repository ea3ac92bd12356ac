/*
 * Keeps one Bluetooth LE GATT connection to a device and turns what it reads into a shared
 * BleDeviceInfoModel and a set of broadcast intents. A client binds through LocalBinder, calls
 * initialize with its MainActivity, then connect; the GATT callback runs service discovery, which
 * maps characteristic UUIDs onto the fields below and starts an InitAoKDeviceInfo thread. That
 * thread requests reads one by one, and onCharacteristicRead stores each value in the model. The
 * last read sends the ACTION_GATT_CONNECTED broadcast and marks the model connected, which
 * setSensoreNotify and deleteSensorNotify require. The model, the characteristic fields and
 * killThread are shared between the GATT callback thread, the reader thread and callers.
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
 * Bound service whose callers must call initialize before connect: connect returns false while
 * bluetoothAdapter is null, and the callbacks post to the view model that initialize obtains.
 */
public class BleServiceE extends Service {
    private final static String TAG = "GATT SERVICE";


    //Device Info Service
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;

    //Manikin characteristics
    private BluetoothGattCharacteristic HSDistanceCharacteristic;
    /**
     * Each characteristic field is set to null and then filled by UUID match in
     * onServicesDiscovered, so a null field means the connected device did not offer that
     * characteristic; the write methods and the optional reader steps skip a null field.
     */
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;
    private BluetoothGattCharacteristic HSLedFeedBackharacteristic;
    private BluetoothGattCharacteristic HSNicknameCharacteristic;
    /**
     * Holds the breath calibration as a uint16 on the device; the model keeps ten times that value
     * (read multiplies by 10, setBreathCalibrationValue divides by 10).
     */
    private BluetoothGattCharacteristic HSCalibrationCharateristic;
    private BluetoothGattCharacteristic HSModelNumberCharacteristic;
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;
    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;
    /**
     * Optional: the reader thread passes the battery step without a read when this is null.
     */
    private BluetoothGattCharacteristic HSBatteryCharacteristic;
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;
    /**
     * Either of two UUIDs can fill this field; if a device offered both, the one matched later in
     * the discovery loop would be kept.
     */
    private BluetoothGattCharacteristic HSDfuCharacteristic;
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;
    /**
     * Carries exactly 20 bytes in both directions, matching the userPiezoCalibrationp array the
     * read and write code copy to and from.
     */
    private BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;



    /**
     * Null until the first connect to a new address, replaced on each such connect, and also
     * replaced by the setters that take a model argument; the read callbacks write into whichever
     * instance is held at the time.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;

    /**
     * Obtained in initialize from the activity's ViewModelProviders, so the activity and this
     * service share one instance; it receives the model on disconnect, after the final init read
     * and after a piezo user calibration write.
     */
    private BleDeviceViewModel bleEdeviceViewModel;
    /**
     * Serves as the view model owner in initialize and as the context passed to
     * saveMultipleTypePatient when the model number is read.
     */
    private MainActivity mainActivity;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address of the last new connection; a connect call with the same address reuses
     * bluetoothGatt instead of creating a new client.
     */
    private String bluetoothDeviceAddress;
    /**
     * Null until connect creates a client and again after close.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * Volatile because it is written on the GATT callback thread and by close, and read by the
     * InitAoKDeviceInfo thread after each step.
     */
    private volatile boolean killThread=false;
    /**
     * Keeps the latest reader thread so a later successful discovery can interrupt it before
     * starting its own.
     */
    private InitAoKDeviceInfo initInfoThread;
    /**
     * True from a disconnect call until the next connect call; getRequestDisconnect lets a
     * receiver of ACTION_GATT_DISCONNECTED see whether disconnect was called since the last
     * connect.
     */
    private boolean requestDisconnect = false;


    /**
     * Read the different characteristics that are read from the device only once after a successful connection
     */


    public class InitAoKDeviceInfo extends Thread{
        /**
         * Each pass handles only the first step whose flag is still false, in the fixed order
         * below; a step is done once readDeviceInfoInitValueNotify reports the read request was
         * accepted, and the value itself arrives later in onCharacteristicRead. If a request is
         * not accepted, the same step is retried on the next pass 100 ms later. Model number,
         * nickname, firmware, breath calibration and breath connection have no null skip, so a
         * device lacking one keeps this loop retrying until killThread is set. With all ten steps
         * passing at once, the thread returns on the eleventh pass, about one second after it
         * starts.
         */
        public void run(){
            boolean checkModelNumber,checkNickName,checkFirmWareInit,checkBatteryPower,checkBatterySerial,checkBreathCalibration,checkColorId,checkPiezoCalibration,checkPiezoCalibrationData,checkBreathConnection=false;

            // Java leaves every flag but the last unassigned by the declaration above, so this
            // chained assignment gives all ten flags false before the loop reads them.
            checkModelNumber=checkNickName=checkFirmWareInit=checkBatteryPower=checkBatterySerial=checkBreathCalibration=checkColorId=checkPiezoCalibration=checkPiezoCalibrationData=checkBreathConnection=false;

            try {
                while (true) {
                    // Breath connection must stay the last step: its read callback builds the
                    // connected broadcast from the model number, firmware, calibration and color
                    // values stored by the earlier reads.
                    if(!checkModelNumber) {
                        if (readDeviceInfoInitValueNotify(HSModelNumberCharacteristic))  //Model Number
                            checkModelNumber = true;
                    }else if(!checkNickName) {
                        if (readDeviceInfoInitValueNotify(HSNicknameCharacteristic))  //NickName
                            checkNickName = true;
                    }else if(!checkFirmWareInit) {
                        if (readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic))  //Firmware
                            checkFirmWareInit = true;
                    }else if(!checkBatteryPower) {
                        // Optional steps use the null test so that, for example, a device without
                        // a battery characteristic passes this step on its first pass without any
                        // read.
                        if (HSBatteryCharacteristic == null || readDeviceInfoInitValueNotify(HSBatteryCharacteristic)) ////Battery Level
                            checkBatteryPower = true;
                    }else if(!checkBatterySerial) {
                        if (HSSerialNumCharacteristic == null || readDeviceInfoInitValueNotify(HSSerialNumCharacteristic)) //Serial Number
                            checkBatterySerial = true;
                    }else if(!checkBreathCalibration){
                        Log.i("Breath", "Breath Calibration Check");
                            if(readDeviceInfoInitValueNotify(HSCalibrationCharateristic))//Breath Calibration
                                checkBreathCalibration = true;
                    }else if(!checkColorId){
                    if(HSColorNumberIdCharacteristic == null || readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic)) //Color Id
                        checkColorId = true;
                    }else if(!checkPiezoCalibration){
                        if(HSPiezoCalibrationCharacteristic == null || readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic)) //Piezo index
                            checkPiezoCalibration = true;
                    }else if(!checkPiezoCalibrationData){
                        if(HSPiezoUserCalibrationCharacteristic == null || readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic)) //Piezo index
                            checkPiezoCalibrationData = true;
                    }else if(!checkBreathConnection)
                    {
                        if (readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic)) //Breath Connection
                            checkBreathConnection = true;
                    }else
                        return;


                    // Set on disconnect and by close; checked after each step so the thread stops
                    // issuing reads on a link that is gone.
                    if(killThread) break;

                    // An interrupt from a newer discovery lands here as an InterruptedException,
                    // which the catch below swallows, ending the old thread.
                    Thread.sleep(100);
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * OnBind() is called when another component wants to bind with the service (such as an Activity)
     */
    private final IBinder iBinder = new LocalBinder();


    /**
     * Called when all clients have unbound from the service
     * @param intent The Intent passed to all calls of onUnbind(Intent)
     * @return the result of the superclass implementation
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleared properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        // close has already released the GATT client and set killThread, and bluetoothGatt is now
        // null, so the next connect takes the new-connection path even for the same address.
        return super.onUnbind(intent);
    }

    /**
     * Every client receives the same binder, and through it the same service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {


        return iBinder;
    }


    /**
     * Gives same-process clients a direct reference to this service so they can call initialize,
     * connect and the write methods.
     */
    public class LocalBinder extends Binder {
        public BleServiceE getService() {
            return BleServiceE.this;
        }
    }

    /**
     * Returns false when no BluetoothManager or adapter is available, in which case the view model
     * is not fetched and connect will refuse to run. The manager is fetched once and cached; the
     * adapter and the view model are fetched again on each call.
     */
    public boolean initialize(MainActivity mainActivity) {

        this.mainActivity = mainActivity;

        // Get a reference to BluetoothAdapter through BluetoothManager.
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

        // Scoping the view model to the activity makes the service and the activity see the same
        // BleDeviceViewModel instance.
        bleEdeviceViewModel= ViewModelProviders.of(mainActivity).get(BleDeviceViewModel.class);

        return true;
    }

    /**
     * False before any new connection; after that it mirrors the model flag, which becomes true
     * only after the breath connection read and false on a disconnect callback.
     */
    public boolean getConnectionState()
    {
        if(bleDeviceInfoModel==null){
            return false;
        }else {
            return bleDeviceInfoModel.connectionState;
        }
    }

    public boolean getRequestDisconnect(){
        return  requestDisconnect;
    }

    /**
     * Connects to the GATT server of the device with the given address.
     * The connection result is reported asynchronously through the GATT callback.
     * @param address the Bluetooth address of the device
     * @return true if the connection attempt was started
     */
    public boolean connect(final String address) {

        //A new connection request clears any earlier disconnect request
        requestDisconnect =false;

        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress)
                && bluetoothGatt != null) {
            // Reuse path: the existing client reconnects and the current model is kept, so values
            // from the earlier session stay until new reads overwrite them.
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {

                return true;
            } else {
                return false;
            }
        }

        // A device object is returned for any valid address; whether it can be reached is only
        // known from the later connection state callback.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // Releases any client for a previous address and sets killThread, so its reader thread
        // stops before the new client is created.
        close();

        // autoConnect is false, so this is a direct connection attempt; the outcome arrives in
        // onConnectionStateChange, not in this method's return value.
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        bluetoothDeviceAddress = address;
        // Each new connection starts from a fresh model, so values read from a different device do
        // not carry over into this one.
        bleDeviceInfoModel =new BleDeviceInfoModel(4,"Student 5");
        bleDeviceInfoModel.bluetoothDevice= device;
        return true;
    }

    /**
     * All methods here run on a Binder thread, not the main thread, which is why the view model is
     * given the model through a setter rather than touched directly by UI code.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery drives everything after connecting; onServicesDiscovered then
            // starts the reader thread.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Stops the reader thread, whose reads would fail on a dropped link.
                killThread = true;
                // Publishes the model with connectionState false so observers see the drop before
                // the broadcast arrives.
                if(bleEdeviceViewModel!=null && bleDeviceInfoModel!=null){
                    bleDeviceInfoModel.connectionState =false;
                    bleEdeviceViewModel.setBluetootEhdeviceMutableLiveData(bleDeviceInfoModel);
                }
                final Intent intent = new Intent(BleServiceE.ACTION_GATT_DISCONNECTED);
                // Receivers get the current model's deviceId with the disconnect action.
                intent.putExtra(BleServiceE.ACTION_GATT_DISCONNECTED_ID,bleDeviceInfoModel.deviceId);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure the else branch calls disconnect, so no reader thread is started and
            // requestDisconnect becomes true.
            if (status == BluetoothGatt.GATT_SUCCESS) {


                // Clearing every field first keeps a characteristic from a previously connected
                // device from surviving when this device lacks it.
                HSDeviceManufactureNameCharacteristic=null;
                HSDistanceCharacteristic=null;
                HSBreathConnectionCharacteristic=null;
                HSLedFeedBackharacteristic=null;
                HSNicknameCharacteristic =null;
                HSCalibrationCharateristic= null;
                HSModelNumberCharacteristic=null;
                HSBatteryCharacteristic=null;
                HSSerialNumCharacteristic=null;
                HSFirmwareRevCharacteristic=null;
                HSColorNumberIdCharacteristic=null;
                HSBuzzerSoundCharacteristic=null;
                HSPiezoCalibrationCharacteristic = null;
                HSUnivModelChangeCharacteristic= null;
                HSDfuCharacteristic=null;
                HSPiezoUserCalibrationCharacteristic= null;

                List<BluetoothGattService> gattServices = gatt.getServices();
                for(int i=0;i<gattServices.size();i++)
                {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(i).getCharacteristics();

                    for(int j=0;j<gattCharacteristics.size();j++) {
                        BluetoothGattCharacteristic bluetoothGattCharacteristic = gattCharacteristics.get(j);

                        // Lowercased so matching does not depend on case; the first match in this
                        // chain wins, and later branches match with contains, so any UUID holding
                        // that text (such as 00002a25) is caught.
                        String uuidString = bluetoothGattCharacteristic.getUuid().toString().toLowerCase();

                        Log.i("UUID",uuidString);

                        if (uuidString.equals("00002a29-0000-1000-8000-00805f9b34fb"))
                            HSDeviceManufactureNameCharacteristic = bluetoothGattCharacteristic;
                        else if (uuidString.equals("f000feeb-6865-6172-7469-73656e7365ae"))
                            HSDistanceCharacteristic = bluetoothGattCharacteristic;
                        else if (uuidString.equals("f000feec-6865-6172-7469-73656e7365ae"))
                            HSBreathConnectionCharacteristic = bluetoothGattCharacteristic;
                        else if (uuidString.equals("f0001111-6865-6172-7469-73656e7365ae"))
                            HSNicknameCharacteristic =bluetoothGattCharacteristic;
                        else if (uuidString.equals("f0001112-6865-6172-7469-73656e7365ae"))
                            HSCalibrationCharateristic= bluetoothGattCharacteristic;
                        else if (uuidString.equals("00002a24-0000-1000-8000-00805f9b34fb"))
                            HSModelNumberCharacteristic= bluetoothGattCharacteristic;
                        else if (uuidString.contains("00002a25"))
                            HSSerialNumCharacteristic= bluetoothGattCharacteristic;
                        else if (uuidString.contains("00002a26"))
                            HSFirmwareRevCharacteristic= bluetoothGattCharacteristic;
                        else if (uuidString.contains("00002a19-0000-1000-8000-00805f9b34fb")){
                            // Some matches also set capability flags on the model; colorIdSupport,
                            // dfuSupport, ledFeedBackControl, piezoSensor and univModelState are
                            // never cleared here, so they reflect this connection's model only
                            // because connect creates a new one.
                            HSBatteryCharacteristic=bluetoothGattCharacteristic;
                            Log.i("BatteryFind","BatteryChar Find");
                        } else if (uuidString.contains("f0001113-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.colorIdSupport=true;
                            HSColorNumberIdCharacteristic=bluetoothGattCharacteristic;
                        } else if (uuidString.contains("00001525-0000-1000-8000-00805f9b34fb")) {
                            HSBuzzerSoundCharacteristic=bluetoothGattCharacteristic;
                        }else if (uuidString.contains("f0000001-6865-6172-7469-73656e7365ae")) {
                            // Two different UUIDs both set dfuSupport and share the single
                            // HSDfuCharacteristic field.
                            bleDeviceInfoModel.dfuSupport=true;
                            //Regacy Dfu
                            HSDfuCharacteristic = bluetoothGattCharacteristic;
                        }else if (uuidString.contains("00000001-0000-1000-8000-00805f9b34fb")) {
                            bleDeviceInfoModel.dfuSupport=true;
                            //nRF Dfu
                            HSDfuCharacteristic = bluetoothGattCharacteristic;
                        }else if (uuidString.contains("f000feed-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.ledFeedBackControl=true;
                            HSLedFeedBackharacteristic = bluetoothGattCharacteristic;
                        }else if (uuidString.contains("f0001114-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.piezoSensor=true;
                            HSPiezoCalibrationCharacteristic = bluetoothGattCharacteristic;
                        }else if (uuidString.contains("f0001115-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.univModelState =true;
                            HSUnivModelChangeCharacteristic = bluetoothGattCharacteristic;
                        }else if (uuidString.contains("f0001116-6865-6172-7469-73656e7365ae")) {
                            HSPiezoUserCalibrationCharacteristic = bluetoothGattCharacteristic;
                        }

                        Log.i("UUID","!!! Character UUID 확인 --> uuidString : " + uuidString);
                    }
                }


                // A new reader thread is started on every successful discovery. Any earlier one
                // is stopped first.
                if (initInfoThread != null) initInfoThread.interrupt();
                // close or an earlier disconnect may have left killThread true, which would end
                // the new thread after its first step; clearing it here lets the new reader run.
                killThread = false;
                InitAoKDeviceInfo initAoKDeviceInfo = new InitAoKDeviceInfo();
                initInfoThread = initAoKDeviceInfo;
                initAoKDeviceInfo.start();

            } else {
                // A failed discovery ends the attempt through disconnect, whose result arrives as
                // a STATE_DISCONNECTED callback.
                Log.w(TAG, "onServicesDiscovered received: " + status);

                disconnect();
            }
        }

        // Dispatches on the characteristic UUID and stores each value in bleDeviceInfoModel; the
        // breath connection branch, reached last by the reader thread, assembles the connected
        // broadcast from the values the earlier branches stored.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if(characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                String manufactorName = characteristic.getStringValue(0);
                if(manufactorName!=null)
                bleDeviceInfoModel.manufactorName =manufactorName;
                else
                    disconnect();

                Log.i("ManufactorName",manufactorName);
            }else if(characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")) {
                // Copies bytes up to the first zero byte, casting each to char; for example bytes
                // 'A','B',0,'C' yield "AB".
                String nickName = "";

                byte[] nicknameData = characteristic.getStringValue(0).getBytes();
                for (int i = 0; i < nicknameData.length; i++) {
                    if (nicknameData[i] == 0x00) break;
                    nickName += (char) nicknameData[i];
                }

                if(nickName!=null) {
                    bleDeviceInfoModel.nickName =nickName;
                    nickName.replaceAll("[^\\p{ASCII}]","");
                    Log.i("NickName",nickName);
                }
                else
                    disconnect();

            }else if(characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                String modelNumber = characteristic.getStringValue(0);

                if(modelNumber!=null) {
                    bleDeviceInfoModel.modelNumber =modelNumber;

                    // The model identifier is derived from the model number text, and its
                    // proModelState and hsManikin are used later by the connected broadcast.
                    HSModelIdentifier hsModelIdentifier = new HSModelIdentifier(modelNumber);
                    bleDeviceInfoModel.hsModelIdentifier =hsModelIdentifier;
                    bleDeviceInfoModel.proModelState=hsModelIdentifier.proModelState;

                    AokSenseLib aokSenseLib =new AokSenseLib();
                    // Only the first enabled age in the order adult, child, infant is saved, as
                    // "A", "C" or "I"; for example adult false and both child and infant true
                    // saves "C", and none enabled saves nothing.
                    HashMap<String, Boolean> enableManikinAge = bleDeviceInfoModel.hsModelIdentifier.hsManikin.getEnableManikinAge();
                    boolean adult = enableManikinAge.get("adult");
                    boolean child = enableManikinAge.get("child");
                    boolean infant = enableManikinAge.get("infant");

                    if(adult){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber,"A");
                    }else if (child){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber,"C");
                    }else if (infant){
                        aokSenseLib.saveMultipleTypePatient(mainActivity, modelNumber,"I");
                    }
                    Log.i("ModelNumber",modelNumber);
                }
                else {
                    disconnect();
                }

            }else if(characteristic.getUuid().toString().contains("00002a25")) {
                String serialNumber = characteristic.getStringValue(0);
                if(serialNumber!=null)

                bleDeviceInfoModel.serialNumber =serialNumber;
                else
                    disconnect();

                Log.i("SerialNumber",serialNumber);
            }else if(characteristic.getUuid().toString().contains("00002a26")) {
                String firmwareNumber = characteristic.getStringValue(0);
                if(firmwareNumber!=null) {

                    bleDeviceInfoModel.firmwareNumber =firmwareNumber;
                    Log.i("Firmware",firmwareNumber);
                }else
                    disconnect();
            }else if(characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")) {

                // Breath Calib
                byte[] breathCalibValueArray = characteristic.getValue();
                if (breathCalibValueArray != null) {
                    if (breathCalibValueArray.length == 2) {
                        int calibValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        bleDeviceInfoModel.breathCalibration = calibValue*10;
                        Log.i("CalibState", calibValue + " Calibvalue");
                    }else bleDeviceInfoModel.breathCalibration = 0x0000;
                }else bleDeviceInfoModel.breathCalibration = 0x0000;
            }else if(characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {

                // Battery Level
                int batterLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                Log.i("Battery Level", batterLevel + " battery level");

                bleDeviceInfoModel.batteryLevel = batterLevel;
            }else if(characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")) {

                // Java bytes are signed, so a stored 0xFF becomes -1 in the model; a value that is
                // not exactly 2 bytes leaves color and number unchanged.
                byte[] colorNmberId = characteristic.getValue();
                if(colorNmberId.length ==2) {
                    bleDeviceInfoModel.color = (int) colorNmberId[0];
                    bleDeviceInfoModel.number = (int) colorNmberId[1];
                }
            }else if(characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")) {

                // Only an exact 20-byte value is copied; any other length leaves the stored
                // calibration as it was.
                byte[] piezoCalibrationCharacter = characteristic.getValue();
                if(piezoCalibrationCharacter!=null)
                    if(piezoCalibrationCharacter.length == 20) {
                        for (int i = 0; i < 20; i++) {
                            bleDeviceInfoModel.pizeoCalibration[i] = piezoCalibrationCharacter[i];
                        }
                    }

            }else if(characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")) {

                byte[] piezoUserCalCharacter = characteristic.getValue();
                if(piezoUserCalCharacter!=null)
                    if(piezoUserCalCharacter.length == 20) {
                        for (int i = 0; i < 20; i++) {
                            bleDeviceInfoModel.userPiezoCalibrationp[i] = piezoUserCalCharacter[i];
                        }
                    }

            }else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {

                // Connoction
                int connectionState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                Log.i("Connection Level", connectionState + " connection");
                // Zero means no breath sensor; any other value marks it connected and derives the
                // calibration state. A stored calibration of 0, or of 655350 (raw 0xFFFF times
                // 10), counts as not calibrated. When the sensor is not connected, the calibration
                // state keeps its earlier value.
                if(connectionState==0x00)
                    bleDeviceInfoModel.breathSensorConnection =false;
                else{
                    bleDeviceInfoModel.breathSensorConnection =true;

                    // Breath  Caliibration Check
                    if(bleDeviceInfoModel.breathCalibration==0x0000 || bleDeviceInfoModel.breathCalibration==0xffff * 10){
                        bleDeviceInfoModel.breathSensorCalibrationState =false;
                    }else{
                        bleDeviceInfoModel.breathSensorCalibrationState =true;
                    }
                }


                // Intent 전송
                final Intent intent = new Intent(BleServiceE.ACTION_GATT_CONNECTED);
                intent.putExtra(BleServiceE.ACTION_GATT_CONNECTED_ID,bleDeviceInfoModel.deviceId);

                // Starts at 0 and becomes 1 or 2 for two specific manikin types whose firmware
                // text is not exactly "2.0.2"; a later putExtra with DFU_STATE_DATA in the
                // branches below replaces this value, because an Intent keeps only the last value
                // per key.
                int dfuState =0;
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy)){

                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")) {
                        dfuState = 0x01;
                    }

                }else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby)){

                    if(!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")) {
                        dfuState = 0x02;
                    }
                }
                intent.putExtra(BleServiceE.DFU_STATE_DATA,dfuState);

                AokSenseLib aokSenseLib =new AokSenseLib();

                // For the Cube_pro type, firmware for which isVersionLowerThen(firmware,1,0,4) is
                // true overrides the DFU state with 5; the Cube type adds neither a DFU override
                // nor UNIV_MODEL_DATA, so receivers see that key absent.
                if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {

                    if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)) {
                        intent.putExtra(BleServiceE.DFU_STATE_DATA,0x05); //Regacy DFU Support
                    }

                    if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown))
                        intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x01); //Only Univ modelType
                    else
                        intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x00); //Pro and Univository

                }else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {
                   //No DFU check for Cube
                }else {
                    //Regacy DFU
                    if (bleDeviceInfoModel.univModelState && !bleDeviceInfoModel.proModelState){

                        if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,2,2,7)) {
                            intent.putExtra(BleServiceE.DFU_STATE_DATA, 0x03);
                        }

                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown))
                            intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x01); //Only Univ modelType
                        else
                            intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x00); //Pro and Univository

                    } else if (bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {

                        Log.d("BleService","DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                        if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)) {
                            intent.putExtra(BleServiceE.DFU_STATE_DATA, 0x04);
                        }

                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown))
                            intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x01); //Only Univ modelType
                        else
                            intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x00); //Pro and Univository

                    }else if(!bleDeviceInfoModel.univModelState && bleDeviceInfoModel.proModelState && !bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString().equals("Cube")) {

                        Log.d("BleService","DFU : bleDeviceInfoModel.hsModelIdentifier.hsManikin : " + bleDeviceInfoModel.hsModelIdentifier.hsManikin);

                        if (aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,3)) {
                            intent.putExtra(BleServiceE.DFU_STATE_DATA, 0x04);
                        }

                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown))
                            intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x01); //Only Univ modelType
                        else
                            intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x00); //Pro and Univository
                        
                    }else{

                        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown))
                        intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x01); //Only Univ modelType
                    else
                        intent.putExtra(BleServiceE.UNIV_MODEL_DATA,0x00); //Pro and Univository

                    }
                }

                // 0 when the device has no color characteristic, 1 when it has one but the stored
                // color is 0, 2 when a nonzero color was read.
                if(bleDeviceInfoModel.colorIdSupport) {
                    if(bleDeviceInfoModel.color!=0x00) {
                        intent.putExtra(BleServiceE.COLOR_ID_DATA, 0x02);
                    }else{
                        intent.putExtra(BleServiceE.COLOR_ID_DATA, 0x01);
                    }
                }else
                    intent.putExtra(BleServiceE.COLOR_ID_DATA,0x00);


                // Exactly one connected broadcast leaves this branch, with breath extra 0 for no
                // sensor, 1 for a sensor without calibration and 2 for a calibrated sensor.
                if(bleDeviceInfoModel.breathSensorConnection) { //Breath Connection true then also check breath calibration is done or not
                    if(!bleDeviceInfoModel.breathSensorCalibrationState) { //Breath Calibration False/not done
                        intent.putExtra(BleServiceE.ACTION_GATT_CONNECTED_BREATH, 0x01);
                        sendBroadcast(intent);
                    }else { //Breath calibration done
                        intent.putExtra(BleServiceE.ACTION_GATT_CONNECTED_BREATH, 0x02);
                        sendBroadcast(intent);
                    }
                }else { //Breath Sensor Connection false
                    intent.putExtra(BleServiceE.ACTION_GATT_CONNECTED_BREATH,0x00);
                    sendBroadcast(intent);
                }
                // Set only after the broadcast; setSensoreNotify and deleteSensorNotify do nothing
                // until this is true.
                bleDeviceInfoModel.connectionState =true;

                bleEdeviceViewModel.setBluetootEhdeviceMutableLiveData(bleDeviceInfoModel);
            }
            Log.i("DataInputService","InputRead");
        }


        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

            if (characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")) {

                final Intent intent = new Intent(BleServiceE.ACTION_DATA_NOTIFY_E);


                byte[] value = characteristic.getValue();

                // 5 bytes: byte 0 is the time step and bytes 1 to 4 are four compression values of
                // 0 to 255; the breath array is sent as zeros so receivers always get both arrays.
                if (value.length == 5) {
                    int time = 0;
                    time += (value[0] & 0xFF);
                    Log.i("InputDataA",time+" time");

                    int[] compressData = new int[4];
                    compressData[0] = (value[1] & 0xFF);
                    compressData[1] = (value[2] & 0xFF);
                    compressData[2] = (value[3] & 0xFF);
                    compressData[3] = (value[4] & 0xFF);

                    intent.putExtra(BleServiceE.TIME_STEP, time);
                    intent.putExtra(BleServiceE.COMPRESS_ARRAY_DATA, compressData);
                    intent.putExtra(BleServiceE.BREATH_ARRAY_DATA, new int[]{0, 0});

                    sendBroadcast(intent);
                } else if (value.length == 9) {
                    int time = 0;
                    time += (value[0] & 0xFF);
                    Log.i("InputDataA",time+" time");

                    int[] compressData = new int[4];
                    compressData[0] = (value[1] & 0xFF);
                    compressData[1] = (value[2] & 0xFF);
                    compressData[2] = (value[3] & 0xFF);
                    compressData[3] = (value[4] & 0xFF);

                    int[] breathData = new int[2];
                    // Masking with 0xFF undoes Java's sign extension: byte 0xC8 is -56 as a byte
                    // but 200 after the mask.
                    breathData[0] = (((value[6] & 0xFF) << 8) + (value[5] & 0xFF)) * 10;
                    breathData[1] = (((value[8] & 0xFF) << 8) + (value[7] & 0xFF)) * 10;

                    intent.putExtra(BleServiceE.TIME_STEP, time);
                    intent.putExtra(BleServiceE.COMPRESS_ARRAY_DATA, compressData);
                    intent.putExtra(BleServiceE.BREATH_ARRAY_DATA, breathData);

                    sendBroadcast(intent);
                } else if (value.length == 13) {
                    int time = 0;
                    time += (value[0] & 0xFF);

                    int[] compressData = new int[4];
                    compressData[0] = ((value[2] & 0xFF) << 8) + (value[1] & 0xFF);
                    compressData[1] = ((value[4] & 0xFF) << 8) + (value[3] & 0xFF);
                    compressData[2] = ((value[6] & 0xFF) << 8) + (value[5] & 0xFF);
                    compressData[3] = ((value[8] & 0xFF) << 8) + (value[7] & 0xFF);

                    int[] breathData = new int[2];
                    breathData[0] = (((value[10] & 0xFF) << 8) + (value[9] & 0xFF)) * 10;
                    breathData[1] = (((value[12] & 0xFF) << 8) + (value[11] & 0xFF)) * 10;

                    intent.putExtra(BleServiceE.TIME_STEP, time);
                    intent.putExtra(BleServiceE.COMPRESS_ARRAY_DATA, compressData);
                    intent.putExtra(BleServiceE.BREATH_ARRAY_DATA, breathData);

                    sendBroadcast(intent);
                }

                Log.i("DataInputService","InputChangeA " + value.length );
            } else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")) {
                // Connoction
                int connectionState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                Log.i("Connection Level", connectionState + " connection level");
                // Connection notifications are forwarded raw as ACTION_DATA_READ with DATA_TYPE 7;
                // unlike the read branch, this path does not update the model.
                final Intent intent = new Intent(BleServiceE.ACTION_DATA_READ);
                intent.putExtra(DATA_TYPE, 7);
                intent.putExtra(CONNECTION_DATA, connectionState);
                sendBroadcast(intent);
            }

        }
    };

    /**
     * Returns the same instance the callbacks keep writing into, so its fields can change after
     * the caller receives it.
     */
    public BleDeviceInfoModel getBleDeviceInfoModel(){
        return bleDeviceInfoModel;
    }


    /**
     * Starts reading the given characteristic.
     * @param gattCharacteristic the characteristic to read
     * @return false if the characteristic is null or the read could not be started
     */

    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic gattCharacteristic){

        // True only means the read request was accepted; the value is stored later, in
        // onCharacteristicRead. A null characteristic gives false, which the reader thread treats
        // as a step to retry unless that step has a null skip.
        if(gattCharacteristic!=null){

            if(bluetoothGatt.readCharacteristic(gattCharacteristic)) {

                return true;
            }else return false;
        }else
            return false;
    }


    /**
     * Needs the model marked connected, the distance characteristic found and a live client; it
     * then enables notifications locally and writes the configuration descriptor. The result only
     * says whether the descriptor write was started, and notifications arrive in
     * onCharacteristicChanged.
     */
    public boolean setSensoreNotify(){ //Set Notify ON
        boolean sucess=false;

        if(bleDeviceInfoModel.connectionState)
        if(    HSDistanceCharacteristic!=null && bluetoothGatt!=null) {
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
            if(gattService!=null) {
                BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));

                if(gattCharacteristic!=null) {
                    bluetoothGatt.setCharacteristicNotification(gattCharacteristic,true);
                    BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    // The 0x2902 descriptor is the standard client characteristic configuration;
                    // the device sends notifications only after this value is written, not from
                    // the local enable alone.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    sucess = bluetoothGatt.writeDescriptor(descriptor); //descriptor write operation successfully started?
                }
            }
        }
        return sucess;
    }

    /**
     * Mirrors setSensoreNotify with the disable value and has the same preconditions.
     */
    public boolean deleteSensorNotify(){//Notiify off
        boolean sucess=false;

        if( bleDeviceInfoModel.connectionState)
            if( HSDistanceCharacteristic!=null && bluetoothGatt!=null) {
                BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
                if(gattService!=null) {
                    BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));

                    if(gattCharacteristic!=null){
                        bluetoothGatt.setCharacteristicNotification(gattCharacteristic,false);
                        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        sucess  =bluetoothGatt.writeDescriptor(descriptor); //descriptor write operation successfully started?
                    }
                }
        }
        return sucess;
    }

    /**
     * Make DFU on
     */

    public void setDfuCommandSend(){

        // Writes a single 0x01 byte when a DFU characteristic was found; the write outcome arrives
        // asynchronously and is not reported by this method.
        if(HSDfuCharacteristic!=null){

            HSDfuCharacteristic.setValue(new byte[]{(byte)0x01});
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }
    }


    /**
     *Send Piezo Calibration
     *
     */

    public void setPiezoUserCalibrationData(BleDeviceInfoModel bleDeviceInfoModel){

        // Replaces the service's model with the caller's, so later read callbacks write into the
        // caller's instance.
        this.bleDeviceInfoModel = bleDeviceInfoModel;

        if(HSPiezoUserCalibrationCharacteristic!=null){

            // Each int is narrowed to its low 8 bits, so 300 is sent as 44 and -1 as 0xFF.
            byte[] dataBytes = new byte[20];
            for(int i=0;i<20;i++){
                dataBytes[i]=(byte)bleDeviceInfoModel.userPiezoCalibrationp[i];
            }
            HSPiezoUserCalibrationCharacteristic.setValue(dataBytes);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);

            // The model is published right after the write is requested, before the device
            // confirms it.
            if(bleEdeviceViewModel!=null)
                bleEdeviceViewModel.setBluetootEhdeviceMutableLiveData(bleDeviceInfoModel);
        }
    }

    /**
     * Student Name to save data with in Boject model of Ble
     * @param name
     */

    public void setStudentName(String name){
        // Stored only in the local model; nothing is sent to the device.
        if(bleDeviceInfoModel!=null)
            bleDeviceInfoModel.studentName =name;
    }

    /**
     * Set Nick or Device Name over ble
     * @param name
     */

    public void setNickName(String name){

        // A null name or a device without the nickname characteristic makes this a no-op.
        if(name!=null)
            if(HSNicknameCharacteristic !=null){

                HSNicknameCharacteristic.setValue(name);
                bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);

            }
    }


    /**
     * Write and Breath Caliration Value over Gatt
     * @param bleDeviceInfoModel
     */
    public void setBreathCalibrationValue(BleDeviceInfoModel bleDeviceInfoModel){

        // The caller's model becomes the service's model even when nothing is written.
        this.bleDeviceInfoModel = bleDeviceInfoModel;

        // Zero or negative values are not written; a stored 3000 is sent as uint16 300, and
        // integer division drops remainders, so 3005 is also sent as 300.
        if(bleDeviceInfoModel.breathCalibration>0x00){

            if(HSCalibrationCharateristic!=null){

                HSCalibrationCharateristic.setValue(bleDeviceInfoModel.breathCalibration/10,BluetoothGattCharacteristic.FORMAT_UINT16,0);
                bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
            }
        }
    }


    /**
     * Set ColorId value over GATT
     * @param bleDeviceInfoModel
     */
    public void setColorIdValue(BleDeviceInfoModel bleDeviceInfoModel){

        // The caller's model replaces the service's model even when the device has no color
        // characteristic.
        this.bleDeviceInfoModel = bleDeviceInfoModel;


        if(HSColorNumberIdCharacteristic !=null){

            // Color and number are narrowed to one byte each, so color 2 and number 7 send {2,7};
            // values above 127 come back negative on the next read.
            byte[] colorNumberData = new byte[2];
            colorNumberData[0]=(byte) bleDeviceInfoModel.color;
            colorNumberData[1]=(byte) bleDeviceInfoModel.number;

            HSColorNumberIdCharacteristic.setValue(colorNumberData);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);
        }
    }

    /**
     * Buzzer code over BLE
     */
    public void sendColorIdBuzzerSound(){

        // Sends a single 0x01 byte and does nothing without a client or a buzzer characteristic.
        if(bluetoothGatt!=null)
            if(HSBuzzerSoundCharacteristic!=null) {

                HSBuzzerSoundCharacteristic.setValue(new byte[]{(byte) 0x01});
                bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);

            }
    }


    /**
     * Led Feedback control
     */
    public void setLedFeedBackControl(int value){

        // One-byte form; the value is narrowed to its low 8 bits, so 256 is sent as 0.
        if(bluetoothGatt!=null)
            if(HSLedFeedBackharacteristic!=null) {

                HSLedFeedBackharacteristic.setValue(new byte[]{(byte) value});
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);

            }
    }

    /**
     * Led Feedback control
     */
    public void setLedFeedBackControl(int value1, int value2){

        // Two-byte form of the same write, each value narrowed to its low 8 bits.
        if(bluetoothGatt!=null)
            if(HSLedFeedBackharacteristic!=null) {

                HSLedFeedBackharacteristic.setValue(new byte[]{(byte) value1,(byte) value2});
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
                Log.i("Led","Led Write");
            }
    }


    /**
     * DFU model msg Univ pro set control
     */
    public void setUnivModelValue(int value){

        // Writes one narrowed byte to the model change characteristic when the device offered it.
        if(bluetoothGatt!=null)
            if(HSUnivModelChangeCharacteristic!=null) {

                HSUnivModelChangeCharacteristic.setValue(new byte[]{(byte) value});
                bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);
                Log.i("Led","Led Write");
            }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public void disconnect() {

        //before disconnect request set the requestDisconnect flag to true
        requestDisconnect =true;

        // requestDisconnect is already true even when this returns without a client to disconnect.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The result arrives as STATE_DISCONNECTED in onConnectionStateChange, which sets
        // killThread, publishes the model and sends ACTION_GATT_DISCONNECTED.
        bluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are released properly.
     */
    public void close() {
        // Without a client there is nothing to release, and killThread is left as it is.
        if (bluetoothGatt == null) {
            return;
        }
        // A closed client delivers no further callbacks, so killThread is set here directly
        // instead of through the disconnect callback.
        bluetoothGatt.close();
        killThread = true;
        // Clearing the reference makes the next connect create a new client.
        bluetoothGatt = null;
    }

    // MESSAGE FOR BLE COMMUNICATION

    public  final static String ACTION_GATT_DISCONNECTED =
            "com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED";

    /**
     * Extra key carrying the model's deviceId on ACTION_GATT_DISCONNECTED.
     */
    public  final static String ACTION_GATT_DISCONNECTED_ID =
            "com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED_ID";

    /**
     * Action sent once per connection, from the breath connection read after the init reads.
     */
    public final static String ACTION_GATT_CONNECTED =
            "com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED";

    public final static String ACTION_GATT_CONNECTED_ID =
            "com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_ID";

    /**
     * Extra holding 0, 1 or 2 for no breath sensor, uncalibrated sensor or calibrated sensor.
     */
    public final static String ACTION_GATT_CONNECTED_BREATH =
            "com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH";

    /**
     * Extra holding 0 to 5 as chosen in the connected branch, where later puts overwrite earlier
     * ones.
     */
    public final static String DFU_STATE_DATA =
            "com.melrafen.bluetooth.le.DFU_STATE_DATA";

    /**
     * Extra holding 0, 1 or 2 from the color support and stored color.
     */
    public final static String COLOR_ID_DATA =
            "com.melrafen.bluetooth.le.COLOR_ID_DATA";

    /**
     * Extra holding 1 for an Unknown manikin and 0 otherwise, absent for the Cube type.
     */
    public final static String UNIV_MODEL_DATA =
            "com.melrafen.bluetooth.le.UNIV_MODEL_DATA";


    /**
     * Action for each decoded distance notification of 5, 9 or 13 bytes.
     */
    public  final static String ACTION_DATA_NOTIFY_E =
            "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_E";

    /**
     * Extra holding the unsigned first byte of the notification, 0 to 255.
     */
    public final static String TIME_STEP =
            "com.melrafen.bluetooth.le.TIME_STEP";

    /**
     * Extra holding an int[4] of compression values, 8-bit or 16-bit depending on notification
     * length.
     */
    public final static String COMPRESS_ARRAY_DATA =
            "com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA";

    /**
     * Extra holding an int[2] of breath values already multiplied by 10, zeros for 5-byte
     * notifications.
     */
    public final static String BREATH_ARRAY_DATA =
            "com.melrafen.bluetooth.le.BREATH_ARRAY_DATA";


    /**
     * Action for breath connection notifications, carrying DATA_TYPE 7 and CONNECTION_DATA.
     */
    public final static String ACTION_DATA_READ =
            "com.melrafen.bluetooth.le.ACTION_DATA_READ";

    /**
     * Extra key whose value tells receivers of ACTION_DATA_READ which payload follows; this
     * service only sends 7.
     */
    public final static String DATA_TYPE =
            "com.melrafen.bluetooth.le.DATA_TYPE";


    /**
     * Extra holding the raw unsigned connection byte from the notification.
     */
    public final static String CONNECTION_DATA =
            "com.melrafen.bluetooth.le.CONNECTION_DATA";

}
