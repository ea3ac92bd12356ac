/*
 * Runs a Bluetooth LE firmware update screen: it reads a firmware key from the launching intent,
 * scans for a nearby device advertising a known name, and hands the matching firmware package to
 * the Nordic DFU service. The scan callback picks the device and the package, and the DFU progress
 * listener switches between the prepare, progress and done layouts as the service reports back.
 * The flags bleScanState and connectionState are shared by the scan callback, the stop routine and
 * a 6000 ms timer posted in onCreate, which shows an error if no update has begun by then. The
 * progress listener is attached only between onResume and onPause, and any running scan is stopped
 * on destroy.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dfu.DfuService;

import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuActivity extends FragmentActivity {
    /**
     * Intent extra key for a device address; onCreate reads its value into deviceAddress.
     */
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * Intent extra key whose value selects the firmware package. onScanResult compares it against
     * fixed file names and string resources, and a value that matches none of them means no update
     * starts.
     */
    public static final String FW_VERSION_PATH = "FW_VERSION_NAME";
    private TextView middleDfuStateTextView;
    private ImageView middleDfuStateImageView;
    private String path;
    private String fwVersionPath;
    private Button dfuDoneButton;
    private TextView dfuUpdateStateTextView;
    private ProgressBar dfuUpdateStateProgressBar;
    private LinearLayout prepareLayout;
    private LinearLayout progressLayout;
    private LinearLayout doneLayout;


    /**
     * True while a scan started by startBleScanner is running. It stops startBleScanner from
     * starting a second scan and makes stopBleScanner do nothing once the scan has stopped.
     */
    private boolean bleScanState = false;
    /**
     * Request code used for both the location permission request and the enable-Bluetooth activity
     * request.
     */
    private static final int REQUEST_ENABLE_BT = 11;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallbackClass scanCallbackClass;
    private String deviceAddress;

    /**
     * Set to true just before a DfuServiceInitiator is started and never reset here; the timeout
     * runnable reads it.
     */
    private boolean connectionState = false;

    /**
     * Leaving the finished screen opens MainActivity and finishes this activity, which removes the
     * update screen from the back stack.
     */
    private View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DfuActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        // Keeps the display on while this activity is shown, so the screen does not sleep during a
        // long scan or transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Intent intent = getIntent();
        deviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        fwVersionPath = intent.getStringExtra(FW_VERSION_PATH);

        middleDfuStateImageView = (ImageView)findViewById(R.id.activity_dfu_update_imageview);
        middleDfuStateTextView = (TextView)findViewById(R.id.activity_dfu_update_textview);

        prepareLayout = (LinearLayout)findViewById(R.id.activity_dfu_prepare_layout);
        progressLayout = (LinearLayout)findViewById(R.id.activity_dfu_progress_layout);
        doneLayout = (LinearLayout)findViewById(R.id.activity_dfu_fw_update_done_layout);

        dfuUpdateStateProgressBar = (ProgressBar) findViewById(R.id.activity_dfu_fw_update_state_progress_bar);
        // Tints the progress drawable with a fixed colour. SRC_IN keeps the drawable's shape and
        // replaces only its colour.
        dfuUpdateStateProgressBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#c84637"), PorterDuff.Mode.SRC_IN);
        dfuUpdateStateTextView = (TextView)findViewById(R.id.activity_dfu_fw_update_state_textview);

        dfuDoneButton = (Button)findViewById(R.id.activity_dfu_fw_update_done_button);
        dfuDoneButton.setOnClickListener(doneOnClickListener);

        // Any exception thrown while setting up or starting the scan switches straight to the done
        // layout with an error message. The boolean result is ignored, so a false return (BLE
        // unsupported, permission missing or adapter off) leaves the prepare layout up until the
        // timer below fires.
        try {
            startBleScanner();
        }catch (Exception e){
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            doneLayout.setVisibility(View.VISIBLE);
            middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
            middleDfuStateTextView.setText("Update Error\nPlease start the Add-on kit app again.");
        }
        // 6초 안에 장치에 연결되지 않으면 에러 표시
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // connectionState is set only when an update starts on a matching device, so this
                // fires only if none started within 6000 ms.
                if(connectionState == false) {
                    // Stopping the scan first means a matching device seen after the timeout
                    // cannot start an update behind the error screen.
                    stopBleScanner();
                    prepareLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                    doneLayout.setVisibility(View.VISIBLE);
                    middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
                    middleDfuStateTextView.setText("Update Error\nPlease start the Add-on kit app again.");
                }
            }
        }, 6000);
    }

    /**
     * Returns true once a scan is running, whether started now or earlier. Returns false when BLE
     * is unsupported, when coarse location permission is missing (a permission request is shown
     * first), or when the adapter is off (the user is asked to turn it on).
     */
    private boolean startBleScanner(){
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == true) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                final String[] PERMISSIONS_LOCATION = {
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_ENABLE_BT);
                return false;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                return false;
            }
            // Guard so that a second call while a scan is running does not register another
            // callback.
            if(bleScanState == false) {
                bleScanState = true;
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                // A filter built with no criteria matches every advertiser, so all selection
                // happens by name and signal strength in onScanResult. SCAN_MODE_LOW_LATENCY
                // spends more battery to find devices faster within the 6000 ms window.
                List<ScanFilter> filters = Arrays.asList(new ScanFilter.Builder().build());
                scanCallbackClass = new ScanCallbackClass();
                bluetoothLeScanner.startScan(filters, settings, scanCallbackClass);
                Log.i("Bluetooth", "Scan CallBack");
            }

            return true;
        } else {
            return false;

        }
    }
    /**
     * Stops the scan only if one is running and both the scanner and the callback exist. It clears
     * bleScanState first, so the calls from the scan callback, the timeout and onDestroy stop the
     * scan at most once between them.
     */
    private void stopBleScanner(){
        if(bleScanState == true) {
            if (scanCallbackClass != null && bluetoothLeScanner != null && bleScanState == true) {
                bleScanState = false;
                bluetoothLeScanner.stopScan(scanCallbackClass);
            }
        }
    }

    /**
     * Receives scan results and starts the update for the first qualifying device; batch results
     * and scan failures are ignored.
     */
    public class ScanCallbackClass extends ScanCallback {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {

        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record or an advertised name are skipped, because matching
            // uses only the advertised device name.
            if(result == null)
                return;
            if(result.getScanRecord() == null)
                return;
            if(result.getScanRecord().getDeviceName() == null)
                return;
            Log.i("DFU", "DfuActivity" + result.getScanRecord().getDeviceName());
            // A device advertising IMLAB gets one of four packages, chosen by fwVersionPath. A
            // device advertising DFU gets only the package tied to the dfu_cmd_cube string.
            if(result.getScanRecord().getDeviceName().compareTo("IMLAB") == 0) {
                // Only a signal stronger than -70 dBm qualifies. A result at -65 passes, while one
                // at -70 or -75 is ignored and the scan keeps running until a closer reading
                // arrives.
                if (result.getRssi() > -70) {
                    Log.i("DFU", "DeviceFind");
                    // The scan stops before the key is checked. If fwVersionPath matches none of
                    // the branches below, no update starts, connectionState stays false, and the
                    // timeout shows the error screen.
                    stopBleScanner();
                    bluetoothDevice = result.getDevice();
                    Log.i("DFU", fwVersionPath);
                    if (fwVersionPath.compareTo("app_dfu_buddy_6.zip") == 0) {
                        Log.i("DFU", "BUDDY Start");
                        // Setting the flag before start() stops the timeout from reporting an
                        // error while the service is still connecting.
                        connectionState = true;
                        // Each branch builds the same initiator for the found device's address and
                        // name, with the bond not kept and no foreground notification. The
                        // branches differ only in the raw zip resource.
                        final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                .setDeviceName(bluetoothDevice.getName())
                                .setKeepBond(false)
                                .setForeground(false)
                                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                        starter.setZip(R.raw.app_dfu_buddy_6);
                        // SCOPE_APPLICATION limits the transfer to the application part of the zip
                        // package.
                        starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                        // start hands the work to DfuService. Progress comes back through
                        // mDfuProgressListener while that listener is registered.
                        starter.start(DfuActivity.this, DfuService.class);
                    } else if (fwVersionPath.compareTo("app_dfu_prompt_6.zip") == 0) {
                        Log.i("DFU", "PROMPOT Start");
                        connectionState = true;
                        final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                .setDeviceName(bluetoothDevice.getName())
                                .setKeepBond(false)
                                .setForeground(false)
                                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                        starter.setZip(R.raw.app_dfu_prompt_6);
                        starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                        starter.start(DfuActivity.this, DfuService.class);
                    } else if (fwVersionPath.compareTo(getString(R.string.dfu_cmd_uu0)) == 0) {
                        Log.i("DFU", "Univ Start");
                        connectionState = true;
                        final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                .setDeviceName(bluetoothDevice.getName())
                                .setKeepBond(false)
                                .setForeground(false)
                                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                        starter.setZip(R.raw.uu02uu_ota_v2_2_7_2021_04_16);
                        starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                        starter.start(DfuActivity.this, DfuService.class);
                    } else if (fwVersionPath.compareTo(getString(R.string.dfu_cmd_uup)) == 0) {
                        Log.i("DFU", "Pro Start");
                        connectionState = true;
                        final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                .setDeviceName(bluetoothDevice.getName())
                                .setKeepBond(false)
                                .setForeground(false)
                                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                        starter.setZip(R.raw.uup2uu_ota_v_1_0_4_2021_04_16);
                        starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                        starter.start(DfuActivity.this, DfuService.class);
                    }
                }
            } else if(result.getScanRecord().getDeviceName().compareTo("DFU") == 0) {
                // Uses the same signal threshold as the IMLAB branch, and likewise stops the scan
                // before checking the key.
                if (result.getRssi() > -70) {
                    Log.i("DfuActivity", "DeviceFind, getDeviceName() == DFU");
                    stopBleScanner();
                    bluetoothDevice = result.getDevice();
                    Log.i("DfuActivity", fwVersionPath);
                    if (fwVersionPath.compareTo(getString(R.string.dfu_cmd_cube)) == 0) {
                        Log.i("DfuActivity", "Cube Pro Start");
                        connectionState = true;
                        final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                .setDeviceName(bluetoothDevice.getName())
                                .setKeepBond(false)
                                .setForeground(false)
                                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                        starter.setZip(R.raw.app_dfu_package_cubepro_1_0_4);
                        starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                        starter.start(DfuActivity.this, DfuService.class);
                    }
                }
            } else {
                // Any other advertised name is only logged, and scanning continues.
                Log.i("DfuActivity", "DeviceFind, getDeviceName() ==" + result.getScanRecord().getDeviceName());

            }
        }
    }

    /**
     * Updates the layouts from DFU service events. It is registered in onResume and removed in
     * onPause, so events raised while the activity is paused do not reach these views.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDfuProcessStarting(final String deviceAddress) {

        }

        @Override
        public void onDeviceConnecting(final String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            // Once the service reports that the process has started, the progress layout replaces
            // the prepare layout.
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onProgressChanged(final String deviceAddress,
                                      final int percent,
                                      final float speed,
                                      final float avgSpeed,
                                      final int currentPart,
                                      final int partsTotal) {
            // percent drives both the bar and its label, so a report of 42 sets the bar to 42 and
            // shows "42%" beside it.
            middleDfuStateTextView.setText("Update is ongoing. \nPlease wait.");
            dfuUpdateStateProgressBar.setProgress(percent);
            dfuUpdateStateTextView.setText(percent + "%");
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Completion and errors both end on the done layout with the same image; only the
            // message differs.
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            doneLayout.setVisibility(View.VISIBLE);
            middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
            middleDfuStateTextView.setText("Update completed\nPlease start the Add-on kit app again.");
        }

        @Override
        public void onError(final String deviceAddress,
                            final int error,
                            final int errorType,
                            final String message) {
            // The adapter's own handler runs first; then the same error screen used by the timeout
            // and by the startup failure path is shown.
            super.onError(deviceAddress, error, errorType, message);
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            doneLayout.setVisibility(View.VISIBLE);
            middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
            middleDfuStateTextView.setText("Update Error\nPlease start the Add-on kit app again.");
        }
    };
    @Override
    protected void onResume() {
        super.onResume();

        // Registering here rather than in onCreate pairs with the removal in onPause, so the
        // listener is attached only while the activity is in the foreground.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that is still running when the activity is destroyed, for instance when no
        // device has qualified yet. stopBleScanner does nothing if the scan has already stopped.
        stopBleScanner();
    }
}
