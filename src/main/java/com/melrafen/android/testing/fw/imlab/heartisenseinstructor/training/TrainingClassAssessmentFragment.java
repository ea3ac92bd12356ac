/*
 * Drives the training-setup screen: it finds nearby kits over BLE, asks the host to connect the
 * one the user taps, lists up to six connected kits, and starts training or goes back through the
 * host callback. A ViewFlipper holds three states: child 0 when nothing is connected, child 1
 * while scanning, and child 2 for the connected list. Scan results that pass the
 * advertising-record check go into BleDeviceScanAdapter. Connection changes arrive through six
 * LiveData observers on the activity-scoped BleDeviceViewModel; each stores its slot model, then
 * refreshes the adapters, the flipper and the enabled look of the controls. The fragmentInitState
 * flag decides whether a callback is handled as the result of a user action (connectionViewUpdate)
 * or as restoring existing state (initConnectionView).
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.DeviceNameEditDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.StudentNameEditDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenu;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuCreator;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuItem;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuListView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    Training class assessment Fragment ( device connection & practice info )
 */
public class TrainingClassAssessmentFragment extends Fragment{

    // RequestPermission Code
    public final int REQUEST_PERMISSION_BT = 10;
    /**
     * Request code passed to startActivityForResult for the enable-Bluetooth prompt;
     * onActivityResult matches it and retries the scan when the result is RESULT_OK.
     */
    public final int REQUEST_ENABLE_BT = 11;

    /**
     * Host callbacks. The three overloads differ only by argument type, and the state enum says
     * what is asked: TRAINING_MAIN_FRAGMENT_MAIN or TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING with
     * no extra argument, TRAINING_MAIN_REQUEST_BLE_CONNECTION with the tapped device, and
     * TRAINING_MAIN_REQUEST_CALIBRATION with a connected device's model.
     */
    public interface ITrainingClassAssessmentFragment{
        // change fragment ( main / start CPR Training )
        void iTrainingClassAssessmentFragment(SYSTEM_ENUMS state);

        // request BLE device connection
        void iTrainingClassAssessmentFragment(SYSTEM_ENUMS state, BluetoothDevice bleDevice);

        // connected device calibration
        void iTrainingClassAssessmentFragment(SYSTEM_ENUMS state , BleDeviceInfoModel deviceInfoModel);
    }

    /**
     * Assigned only in newInstance. The scan-item and calibration handlers check it for null, but
     * the back and start handlers call it directly, so the fragment has to be built through
     * newInstance for those buttons to reach the host.
     */
    public TrainingClassAssessmentFragment.ITrainingClassAssessmentFragment iTrainingClassAssessmentFragment;

    // Bluetooth Adapter
    private BluetoothAdapter bluetoothAdapter;

    // Handsonly / Conventional
    private boolean enableCompressBreath = true;
    /**
     * False means the next observer callbacks rebuild the view from whatever state already exists
     * (initConnectionView). True means they follow a user connect or disconnect
     * (connectionViewUpdate). Only a scan-list tap or a confirmed disconnect sets it true;
     * onResume and onPause reset it to false.
     */
    private boolean fragmentInitState = false;

    // BLE Scanner
    private BluetoothLeScanner bluetoothLeScanner;

    // BLE Scanner On / Off
    private boolean bleScanState = false;

    // Connection Ble Device Info Model
    private BleDeviceInfoModel bleDeviceInfoModelA = null;
    private BleDeviceInfoModel bleDeviceInfoModelB = null;
    private BleDeviceInfoModel bleDeviceInfoModelC = null;
    private BleDeviceInfoModel bleDeviceInfoModelD = null;
    private BleDeviceInfoModel bleDeviceInfoModelE = null;
    private BleDeviceInfoModel bleDeviceInfoModelF = null;

    // Connected Device ListView Adapter
    private BleConnectedDeviceAdapter bleConnectedDeviceAdapter;

    // Scan Device Adapter
    private BleDeviceScanAdapter bleDeviceScanAdapter;

    // Layout components
    private ViewFlipper viewFlipperDeviceConnectionLayout;
    private RelativeLayout noConnectionDeviceConnectKitLaoyut;
    private RelativeLayout deviceScanLayout;
    private RelativeLayout afterConnectionShowDeviceLayout;

    // Scan Device List Components
    private ListView deviceScanShowListview;
    private SwipeMenuListView afterConnectionDeviceListview;
    private LinearLayout connectionProgressLayout;
    private TextView deviceScanSearchingAndWaitingTextView;
    private LinearLayout deviceScanPullToRefreshLayout;
    private TextView deviceScanCompresstionWakeUpTextView;
    private ProgressBar deviceScanSearchingProgressbar;
    private TextView scanDoneTextview;

    // Swipe Refresh Layout
    private SwipeRefreshLayout deviceScanSwipeRefreshLayout;

    // Layout components after Ble device connection
    private ImageView afterConnectionManikinInfoImageview;
    private TextView afterConnectionManikinInfoTextview;
    private LinearLayout afterConnectionManikinInfoLayout;
    private LinearLayout afterConnectionConnectionKitLayout;
    private View afterConnectionDividerView;

    // Layout components after Ble device connection ( Practice info )
    private TextView guidelineTextview;
    private TextView patientCycleTextview; // patient | cycle
    private ImageView compressBreathEnableImageView;
    private LinearLayout compressBreathEnableLayout;
    private Button startButton;

    private TextView compressBreathEnableTextView;

    // Fragment Instance
    public static TrainingClassAssessmentFragment newInstance(TrainingClassAssessmentFragment.ITrainingClassAssessmentFragment iTrainingClassAssessmentFragment){
        TrainingClassAssessmentFragment fragment = new TrainingClassAssessmentFragment();
        fragment.iTrainingClassAssessmentFragment = iTrainingClassAssessmentFragment;
        return fragment;
    }

    /**
     * Reads the guideline, patient, cycle and breath settings from AokSenseLib, builds the two
     * practice-info labels, binds every view and listener, and starts on flipper child 0.
     * Everything that depends on connections is applied later by the observers registered in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AokSenseLib aokSenseLib = new AokSenseLib();

        // The guideline is stored as a raw int and mapped through CPR_GUIDELINE before its
        // localized text is shown at the guidelineTextview binding below.
        CPR_GUIDELINE cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(getActivity()));

        // The patient setting is stored as a string; its localized name starts the patient | cycle
        // label.
        HSManikinAge manikinAge = HSManikinAge.getEnumFromString(aokSenseLib.getPatient(getActivity()));
        int repeatCount = aokSenseLib.getCycle(getActivity());

        String nameStringValue = HSManikinAge.getNameStringValue(getActivity(),manikinAge);
        // The stored cycle value is zero-based: 0 to 4 append "1" to "5", and 5 appends the
        // unlimited word. For example, repeatCount 2 gives "<patient name> | 3 <cycle word>". Any
        // other value leaves only the patient name.
        switch (repeatCount) {
            case 0:
                nameStringValue += " | 1 " + getActivity().getResources().getString(R.string.Set_cycle);
                break;
            case 1:
                nameStringValue += " | 2 " + getActivity().getResources().getString(R.string.Set_cycle);
                break;
            case 2:
                nameStringValue += " | 3 " + getActivity().getResources().getString(R.string.Set_cycle);
                break;
            case 3:
                nameStringValue += " | 4 " + getActivity().getResources().getString(R.string.Set_cycle);
                break;
            case 4:
                nameStringValue += " | 5 " + getActivity().getResources().getString(R.string.Set_cycle);
                break;
            case 5:
                // Value 5 is the unlimited option, so Set_unlimit stands in place of a count
                // before the cycle word.
                nameStringValue += " | " + getActivity().getResources().getString(R.string.Set_unlimit)  + " " + getActivity().getResources().getString(R.string.Set_cycle);
                break;
            default:
                break;
        }

        // Decides the starting hands-only or conventional look applied further down, before any
        // user toggle.
        boolean useBreath = aokSenseLib.getUseBreath(getActivity());

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_training_class_assessment,container,false);

        // The back button shares buttonOnClickListener with the start button, which tells the two
        // apart by view id.
        view.findViewById(R.id.fragment_training_class_assessment_back_imagebutton).setOnClickListener(buttonOnClickListener);

        // No connection layout -> open scan layout
        noConnectionDeviceConnectKitLaoyut = (RelativeLayout) view.findViewById(R.id.fragment_training_class_assessment_no_connection_device_layout);
        // This layout, the scan-done text, the manikin-info layout and the connect-kit layout all
        // share deviceScanOnClickListener, which switches on the clicked view's id.
        noConnectionDeviceConnectKitLaoyut.setOnClickListener(deviceScanOnClickListener);

        // Scan Layout
        deviceScanLayout = (RelativeLayout) view.findViewById(R.id.fragment_training_class_assessment_make_connection_device_layout);

        // Scan Device top Layout ( search & wait. )
        deviceScanShowListview = (ListView) view.findViewById(R.id.fragment_training_class_assessment_device_listview);
        // Tapping a scanned kit asks the host to connect it; see scanDeviceOnItemClickListener for
        // the limits that apply.
        deviceScanShowListview.setOnItemClickListener(scanDeviceOnItemClickListener);
        connectionProgressLayout = (LinearLayout) view.findViewById(R.id.fragment_training_class_assessment_search_progress_bar_layout);
        deviceScanSearchingAndWaitingTextView = (TextView) view.findViewById(R.id.fragment_training_class_assessment_search_wait_progress_textview);
        deviceScanPullToRefreshLayout = (LinearLayout)view.findViewById(R.id.fragment_training_class_assessment_search_pull_to_refresh_layout);
        deviceScanSearchingProgressbar = (ProgressBar)view.findViewById(R.id.fragment_training_class_assessment_search_progress_bar);
        deviceScanCompresstionWakeUpTextView = (TextView)view.findViewById(R.id.fragment_training_class_assessment_search_wakeup_to_compression_textview);

        // SwipeRefresh Layout For Scan add Device
        deviceScanSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_training_class_assessment_device_swipe_refreshlayout);
        // Pull-to-refresh starts disabled. connectionViewUpdate enables it after a connection
        // change, and startBleScanner disables it again while a search runs.
        deviceScanSwipeRefreshLayout.setOnRefreshListener(scanDeviceRefreshListener);
        deviceScanSwipeRefreshLayout.setEnabled(false);

        // ProgressBar ( Now Search )
        ProgressBar bar = (ProgressBar)view.findViewById(R.id.fragment_training_class_assessment_search_progress_bar);
        // This finds the same view as deviceScanSearchingProgressbar. SRC_IN tints only the drawn
        // shape of the spinner and keeps its transparency.
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#c84637"), PorterDuff.Mode.SRC_IN);

        // scan done
        scanDoneTextview = (TextView) view.findViewById(R.id.fragment_training_class_assessment_search_done_textview);
        // Besides user taps, startBleScanner fires this view with performClick when Bluetooth or
        // location is off, which takes the screen out of the scan view.
        scanDoneTextview.setOnClickListener(deviceScanOnClickListener);

        // Connected device list adapter
        bleConnectedDeviceAdapter = new BleConnectedDeviceAdapter(getActivity());

        // After BLE Connected layout
        // 1. Show Device List Layout ( User Info or Device Info)
        afterConnectionShowDeviceLayout = (RelativeLayout) view.findViewById(R.id.fragment_training_class_assessment_show_connect_device_list_layout);

        // Swipe list of connected kits: the swipe menu offers rename and disconnect, and a tap may
        // request calibration.
        afterConnectionDeviceListview = (SwipeMenuListView) view.findViewById(R.id.fragment_training_class_assessment_after_connection_connect_device_listview);
        // The creator adds Rename first and Disconnect second, which matches the index cases 0 and
        // 1 handled in onConnectedMenuItemClickListener.
        afterConnectionDeviceListview.setMenuCreator(creator);
        afterConnectionDeviceListview.setOnMenuItemClickListener(onConnectedMenuItemClickListener);
        afterConnectionDeviceListview.setAdapter(bleConnectedDeviceAdapter);
        afterConnectionDeviceListview.setOnItemClickListener(connectedDeviceOnItemClickListener);

        afterConnectionManikinInfoImageview = (ImageView) view.findViewById(R.id.fragment_training_class_assessment_after_connection_manikin_info_imageview);
        afterConnectionManikinInfoTextview = (TextView) view.findViewById(R.id.fragment_training_class_assessment_after_connection_manikin_info_textview);

        afterConnectionManikinInfoLayout = (LinearLayout) view.findViewById(R.id.fragment_training_class_assessment_after_connection_manikin_info_layout);
        // Toggles between the student list and the manikin-info view of the connected rows.
        afterConnectionManikinInfoLayout.setOnClickListener(deviceScanOnClickListener);

        afterConnectionConnectionKitLayout = (LinearLayout) view.findViewById(R.id.fragment_training_class_assessment_after_connection_connect_device_layout);
        // The connect-kit row reopens the scan view so more kits can be added.
        // connectionViewUpdate hides it once six are connected.
        afterConnectionConnectionKitLayout.setOnClickListener(deviceScanOnClickListener);

        afterConnectionDividerView = (View) view.findViewById(R.id.fragment_training_class_assessment_after_connection_device_layout_divider_view);

        // After BLE Connected layout
        // 2. Practice Info Layout
        guidelineTextview = (TextView) view.findViewById(R.id.fragment_training_class_assessment_guideline_textview);
        patientCycleTextview = (TextView) view.findViewById(R.id.fragment_training_class_assessment_patient_cycle_textview);

        guidelineTextview.setText(cpr_guideline.toString(getActivity()));
        patientCycleTextview.setText(nameStringValue);

        compressBreathEnableLayout = (LinearLayout) view.findViewById(R.id.fragment_training_class_assessment_compress_breath_enable_layout);
        compressBreathEnableImageView = (ImageView) view.findViewById(R.id.fragment_training_class_assessment_compress_breath_enable_imageview);
        compressBreathEnableTextView = (TextView) view.findViewById(R.id.fragment_training_class_assessment_compress_breath_enable_textview);
        compressBreathEnableLayout.setOnClickListener(compressBreathEnableOnClickListener);

        // Sets the field and the visuals together. compressBreathEnableOnClickListener uses the
        // same resources for each mode, so a change to one place must be made in the other as
        // well.
        if(useBreath){
            enableCompressBreath = true;
            compressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boarder_round_conventional);
            compressBreathEnableImageView.setImageResource(R.drawable.comp_and_breath);
            compressBreathEnableTextView.setText(getString(R.string.conventional_CPR));
        }else{
            enableCompressBreath = false;
            compressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boader_round_hand_only);
            compressBreathEnableImageView.setImageResource(R.drawable.compressions_temp);
            compressBreathEnableTextView.setText(getString(R.string.Handsonly_CPR));
        }

        // Start Button
        startButton = (Button) view.findViewById(R.id.fragment_training_class_assessment_start_button);
        startButton.setOnClickListener(buttonOnClickListener);

        viewFlipperDeviceConnectionLayout = (ViewFlipper) view.findViewById(R.id.fragment_training_class_assessment_device_connection_layout);
        // Always opens on the no-connection view. Observer callbacks from onViewCreated move it to
        // child 2 if a kit is already connected.
        viewFlipperDeviceConnectionLayout.setDisplayedChild(0);

        return view;
    }

    // Swipe menu ( Rename / Disconnect )
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        // Items are added in order, so Rename gets menu index 0 and Disconnect gets index 1. Both
        // are sized in dp through dp2px so they scale with screen density.
        @Override
        public void create(SwipeMenu menu) {
            // Rename
            SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
            openItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.black_60)));
            // 85 dp for Rename and 105 dp for Disconnect. For example, at density 2.0 these become
            // 170 and 210 pixels.
            openItem.setWidth(dp2px(85));
            openItem.setTitle(R.string.Rename);
            openItem.setTitleSize(15);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);

            // Disconnect
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity().getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.hs_100)));
            deleteItem.setWidth(dp2px(105));
            deleteItem.setTitle(R.string.Disconnect);
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates. For
     * example, 85 dp at density 1.5 gives 127.5, which becomes 127 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Handles the swipe-menu buttons on a connected row. Index 0 opens a rename dialog and index 1
     * opens a disconnect confirmation; any other index does nothing.
     */
    private SwipeMenuListView.OnMenuItemClickListener onConnectedMenuItemClickListener = new  SwipeMenuListView.OnMenuItemClickListener(){
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

            // position is the row in the connected list. The same model is passed to whichever
            // dialog opens.
            final BleDeviceInfoModel bleDeviceInfoModel  = bleConnectedDeviceAdapter.getBleDeviceInfoModel(position);

            switch (index) {
                case 0:
                    Log.i("MenuItem","Rename");
                    if(bleConnectedDeviceAdapter != null){
                        // In device-info mode Rename edits the kit's device name, otherwise the
                        // student name, so it always edits the name the row currently shows first.
                        boolean deviceInfoState = bleConnectedDeviceAdapter.getShowDeviceInfo();
                        // Device Name
                        if(deviceInfoState){
                            DeviceNameEditDialogFragment deviceNameEditDialogFragment = DeviceNameEditDialogFragment.newInstance(bleDeviceInfoModel);
                            // The two tags keep the two dialog kinds apart in the activity's
                            // fragment manager.
                            deviceNameEditDialogFragment.show(getActivity().getSupportFragmentManager(),"EDIT_DEVICE_NAME");
                        }else{
                            // Student Name
                            StudentNameEditDialogFragment studentNameEditDialogFragment = StudentNameEditDialogFragment.newInstance(bleDeviceInfoModel);
                            studentNameEditDialogFragment.show(getActivity().getSupportFragmentManager(),"EDIT_STUDENT_NAME");
                        }
                    }
                    break;
                case 1:
                    Log.i("MenuItem","Disconnect");
                    if(bleConnectedDeviceAdapter != null){
                        // The confirmation text is the slot letter plus both names. Device-info
                        // mode puts the nickname first with the student in parentheses, and
                        // student mode reverses them.
                        boolean deviceInfoState = bleConnectedDeviceAdapter.getShowDeviceInfo();
                        // Device Name first
                        if(deviceInfoState){
                            // deviceId 0 to 5 maps to letters A to F, and any other id also shows
                            // A. For example, deviceId 2 with nickName "K1" and studentName "S1"
                            // gives "C K1 (S1) ", and Text_disconnect is appended after it.
                            String connectControlString = "";
                            // get Device Name
                            switch (bleDeviceInfoModel.deviceId){
                                case 0:
                                    connectControlString += "A ";
                                    break;
                                case 1:
                                    connectControlString += "B ";
                                    break;
                                case 2:
                                    connectControlString += "C ";
                                    break;
                                case 3:
                                    connectControlString += "D ";
                                    break;
                                case 4:
                                    connectControlString += "E ";
                                    break;
                                case 5:
                                    connectControlString += "F ";
                                    break;
                                default:
                                    connectControlString += "A ";
                            }

                            // device name
                            connectControlString += bleDeviceInfoModel.nickName ;
                            // Student name
                            connectControlString += " ("+ bleDeviceInfoModel.studentName +") ";

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            // Not cancelable, so the dialog closes only through Disconnect or
                            // Cancel.
                            builder.setTitle(R.string.Title_disconnect_manikin)

                                    .setMessage(connectControlString + getActivity().getResources().getString(R.string.Text_disconnect))

                                    .setCancelable(false)

                                    .setPositiveButton(R.string.Disconnect, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Set before asking MainActivity to disconnect, so any
                                            // observer callback from then on goes through
                                            // connectionViewUpdate rather than initConnectionView.
                                            fragmentInitState = true;

                                            ((MainActivity)getActivity()).disconnectDevice(bleDeviceInfoModel);

                                            // The scan list may not exist yet; it is created only
                                            // on the first matching scan result.
                                            if(bleDeviceScanAdapter != null){
                                                bleDeviceScanAdapter.removeBluetoothDevice(bleDeviceInfoModel);
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            builder.show();
                        }else{
                            // Student Name first
                            String connectControlString = "";
                            // get Device Name
                            switch (bleDeviceInfoModel.deviceId){
                                case 0:
                                    connectControlString += "A ";
                                    break;
                                case 1:
                                    connectControlString += "B ";
                                    break;
                                case 2:
                                    connectControlString += "C ";
                                    break;
                                case 3:
                                    connectControlString += "D ";
                                    break;
                                case 4:
                                    connectControlString += "E ";
                                    break;
                                case 5:
                                    connectControlString += "F ";
                                    break;
                                default:
                                    connectControlString += "A ";
                            }

                            // Student-first order, for example "C S1 (K1) " for deviceId 2,
                            // followed by Text_disconnect.
                            connectControlString += bleDeviceInfoModel.studentName;
                            connectControlString += " (" + bleDeviceInfoModel.nickName + ") ";

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle(R.string.Title_disconnect_manikin)

                                    .setMessage(connectControlString + getActivity().getResources().getString(R.string.Text_disconnect))

                                    .setCancelable(false)

                                    .setPositiveButton(R.string.Disconnect, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            fragmentInitState = true;

                                            ((MainActivity)getActivity()).disconnectDevice(bleDeviceInfoModel);

                                            if(bleDeviceScanAdapter != null){
                                                bleDeviceScanAdapter.removeBluetoothDevice(bleDeviceInfoModel);
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            builder.show();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    // scan device If Refresh
    private SwipeRefreshLayout.OnRefreshListener scanDeviceRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Clears the old results and stops the swipe spinner right away, because the layout's own
        // progress bar and text show the search. The scan then restarts. Refresh is disabled while
        // a scan runs, so this is reached only after a scan has stopped.
        @Override
        public void onRefresh() {

            // Scan Result All Clear
            if(bleDeviceScanAdapter != null){
                bleDeviceScanAdapter.clear();
            }

            deviceScanSwipeRefreshLayout.setRefreshing(false);
            startBleScanner();
        }
    };

    // Scan Device Listview Click Listener
    private AdapterView.OnItemClickListener scanDeviceOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Set before the checks below, so later observer callbacks take the
            // connectionViewUpdate path even when this tap is ignored.
            fragmentInitState = true;

            int deviceCountNow = getDeviceConnectionCount();

            // There are six model slots, A to F, so taps are ignored once all six are connected.
            if(deviceCountNow < 6){

                // The scan list only has rows after bleDeviceScanAdapter exists, so it is not null
                // here.
                final BluetoothDevice bluetoothDevice = bleDeviceScanAdapter.getBluetoothDevice(position);

                // Only one connection request runs at a time. A tap is acted on only if no request
                // is pending and isDeviceOnConnection returns null for this device.
                if(!bleDeviceScanAdapter.getRequestConnectionState()){
                    if(bleDeviceScanAdapter.isDeviceOnConnection(bluetoothDevice) == null){

                        // update text
                        deviceScanSearchingAndWaitingTextView.setText(getString(R.string.wait));
                        deviceScanSearchingProgressbar.setVisibility(View.INVISIBLE);

                        // Recorded in the adapter so the check above blocks further taps until the
                        // adapter clears it.
                        bleDeviceScanAdapter.setRequestConnectionDevice(bluetoothDevice);

                        // Deviec list layout update
                        view.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_layout).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_progressbar).setVisibility(View.VISIBLE);

                        // Connect Ble Device
                        if(iTrainingClassAssessmentFragment != null){
                            // The host makes the connection. The outcome comes back through
                            // BleDeviceViewModel LiveData, and the scan is stopped right after the
                            // request.
                            iTrainingClassAssessmentFragment.iTrainingClassAssessmentFragment(SYSTEM_ENUMS.TRAINING_MAIN_REQUEST_BLE_CONNECTION,bluetoothDevice);
                        }

                        // BLE Scan Off
                        stopBleScanner();
                    }
                }

            }
        }
    };

    // After Connection Listview Click Listener -> get start Calibration
    private AdapterView.OnItemClickListener connectedDeviceOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Requests calibration only for a row whose breath sensor is connected and not yet
        // calibrated. Taps on other rows do nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(bleConnectedDeviceAdapter != null){

                BleDeviceInfoModel bleDeviceInfoModel = bleConnectedDeviceAdapter.getBleDeviceInfoModel(position);

                if(bleDeviceInfoModel != null){
                    if(bleDeviceInfoModel.breathSensorConnection){
                        if(!bleDeviceInfoModel.breathSensorCalibrationState){
                            if(iTrainingClassAssessmentFragment != null){
                                iTrainingClassAssessmentFragment.iTrainingClassAssessmentFragment(SYSTEM_ENUMS.TRAINING_MAIN_REQUEST_CALIBRATION,bleDeviceInfoModel);
                            }
                        }
                    }
                }
            }
        }
    };


    // Click Listener -> Connect Kit Layouts, Scan Done, Manikin Info
    private View.OnClickListener deviceScanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id across the four layouts that share this listener.
            switch (v.getId()){
                // No Connection Layout Touch -> Scan Layout
                case R.id.fragment_training_class_assessment_no_connection_device_layout:
                    // Child 1 is the scan view. startBleScanner may leave it again at once through
                    // performClick when Bluetooth or location is off.
                    viewFlipperDeviceConnectionLayout.setDisplayedChild(1);
                    startBleScanner();
                    break;
                case R.id.fragment_training_class_assessment_search_done_textview:
                    // Scanner STOP.
                    stopBleScanner();
                    // The scan is stopped before the list is cleared, so no callback can add a row
                    // to the emptied list.
                    if(bleDeviceScanAdapter != null){
                        bleDeviceScanAdapter.clear();
                    }
                    // Returns to the connected list (child 2) if any kit is connected, otherwise
                    // to child 0. The info icon and label are refreshed from the adapter's current
                    // mode: filled icon with Student_list in device-info mode, plain icon with
                    // Manikin_info otherwise.
                    int deviceCount = getDeviceConnectionCount();
                    if(deviceCount != 0){
                        viewFlipperDeviceConnectionLayout.setDisplayedChild(2);
                        if(bleConnectedDeviceAdapter.getShowDeviceInfo()){
                            afterConnectionManikinInfoImageview.setImageResource(R.drawable.info_filled_icon);
                            afterConnectionManikinInfoTextview.setText(R.string.Student_list);
                        }else{
                            afterConnectionManikinInfoImageview.setImageResource(R.drawable.info_icon);
                            afterConnectionManikinInfoTextview.setText(R.string.Manikin_info);
                        }
                    }else{
                        viewFlipperDeviceConnectionLayout.setDisplayedChild(0);
                    }
                    break;
                case R.id.fragment_training_class_assessment_after_connection_manikin_info_layout:
                    if(bleConnectedDeviceAdapter != null){
                        // The value returned by setShowDeviceInfo picks the same icon and label
                        // pairing as in the scan-done case.
                        if(bleConnectedDeviceAdapter.setShowDeviceInfo()){
                            afterConnectionManikinInfoImageview.setImageResource(R.drawable.info_filled_icon);
                            afterConnectionManikinInfoTextview.setText(R.string.Student_list);
                        }else{
                            afterConnectionManikinInfoImageview.setImageResource(R.drawable.info_icon);
                            afterConnectionManikinInfoTextview.setText(R.string.Manikin_info);
                        }
                    }
                    break;
                // Connect Kit Layout Touch -> Scan Layout
                case R.id.fragment_training_class_assessment_after_connection_connect_device_layout:
                    // Same path as the no-connection layout: show the scan view and start
                    // searching.
                    viewFlipperDeviceConnectionLayout.setDisplayedChild(1);
                    startBleScanner();
                    break;
                default:
                    break;
            }
        }
    };

    // Back Button / Start Button Click ( stop scan, scan device list clear, change fragment )
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back always stops the scan, clears the scan list and returns to the main screen.
            // Start does the same cleanup but goes ahead only when at least one kit is connected.
            // The dimmed start button stays clickable, and this count check is what blocks it.
            switch (v.getId()){
                case R.id.fragment_training_class_assessment_back_imagebutton:
                    // Stop Scan
                    stopBleScanner();
                    // clear Scan device list
                    if(bleDeviceScanAdapter != null){
                        bleDeviceScanAdapter.clear();
                    }
                    iTrainingClassAssessmentFragment.iTrainingClassAssessmentFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_MAIN);
                    break;
                case R.id.fragment_training_class_assessment_start_button:
                    // getDeviceConnectionCount reads the slot fields, so the answer reflects the
                    // last LiveData values received.
                    if(getDeviceConnectionCount() > 0){
                        // Stop Scan
                        stopBleScanner();
                        // clear Scan device list
                        if(bleDeviceScanAdapter != null){
                            bleDeviceScanAdapter.clear();
                        }
                        // training start
                        iTrainingClassAssessmentFragment.iTrainingClassAssessmentFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Flips the mode, saves it at once through a new AokSenseLib instance, and swaps background,
     * image and text to match. The layout is made unclickable whenever the observers find no
     * connected kit.
     */
    private View.OnClickListener compressBreathEnableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(enableCompressBreath){
                enableCompressBreath = false;

                AokSenseLib aokSenseLib = new AokSenseLib();
                aokSenseLib.setUseBreath(getActivity(),enableCompressBreath);

                compressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boader_round_hand_only);
                compressBreathEnableImageView.setImageResource(R.drawable.compressions_temp);
                compressBreathEnableTextView.setText(getString(R.string.Handsonly_CPR));
            }else{
                enableCompressBreath = true;

                AokSenseLib aokSenseLib = new AokSenseLib();
                aokSenseLib.setUseBreath(getActivity(),enableCompressBreath);

                compressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boarder_round_conventional);
                compressBreathEnableImageView.setImageResource(R.drawable.comp_and_breath);
                compressBreathEnableTextView.setText(getString(R.string.conventional_CPR));
            }
        }
    };

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance the activity and
     * other fragments in it see.
     */
    private BleDeviceViewModel bleDeviceViewModel;

    /**
     * Registers the six slot observers after the views exist, because every callback touches them.
     * LiveData hands an observer its current value once the lifecycle is started, which is how
     * kits that are already connected appear when the screen opens.
     */
    @Override
    public void onViewCreated( final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);
        bleDeviceViewModel.getBluetoothAdeviceMutableLiveData().observe(this,bleAdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothBdeviceMutableLiveData().observe(this,bleBdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothCdeviceMutableLiveData().observe(this,bleCdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothDdeviceMutableLiveData().observe(this,bleDdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothEdeviceMutableLiveData().observe(this,bleEdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothFdeviceMutableLiveData().observe(this,bleFdeviceViewModelObserver);
    }

    /**
     * Slot A observer. It stores the model first, then updates the views. Without a user action it
     * rebuilds through initConnectionView; after one it updates through connectionViewUpdate.
     */
    private Observer<BleDeviceInfoModel> bleAdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModel) {
            bleDeviceInfoModelA = bleDeviceInfoModel;
            // The slot is assigned before this branch, so getDeviceConnectionCount inside the view
            // update already counts the change. For example, if A disconnects while B stays
            // connected, the count is 1 and the layout keeps the connected list.
            if(fragmentInitState){
                // Connected
                Log.i("Connection",bleDeviceInfoModelA.connectionState +" state" );
                connectionViewUpdate(bleDeviceInfoModelA);
            }else{
                // when Fragment Resume
                initConnectionView(bleDeviceInfoModelA);
            }
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    /**
     * Slot B counterpart of the slot-A observer; it writes bleDeviceInfoModelB.
     */
    private Observer<BleDeviceInfoModel> bleBdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModel) {
            bleDeviceInfoModelB = bleDeviceInfoModel;
            if(fragmentInitState){
                // Connected
                Log.i("Connection",bleDeviceInfoModelB.connectionState +" state" );
                connectionViewUpdate(bleDeviceInfoModelB);
            }else{
                // when Fragment Resume
                initConnectionView(bleDeviceInfoModelB);
            }
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    /**
     * Slot C counterpart; it writes bleDeviceInfoModelC.
     */
    private Observer<BleDeviceInfoModel> bleCdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModel) {
            bleDeviceInfoModelC = bleDeviceInfoModel;
            if(fragmentInitState){
                // Connected
                Log.i("Connection",bleDeviceInfoModelC.connectionState +" state" );
                connectionViewUpdate(bleDeviceInfoModelC);
            }else{
                // when Fragment Resume
                initConnectionView(bleDeviceInfoModelC);
            }
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    /**
     * Slot D counterpart; it writes bleDeviceInfoModelD.
     */
    private Observer<BleDeviceInfoModel> bleDdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModel) {
            bleDeviceInfoModelD = bleDeviceInfoModel;
            if(fragmentInitState){
                // Connected
                Log.i("Connection",bleDeviceInfoModelD.connectionState +" state" );
                connectionViewUpdate(bleDeviceInfoModelD);
            }else{
                // when Fragment Resume
                initConnectionView(bleDeviceInfoModelD);
            }
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    /**
     * Slot E counterpart; it writes bleDeviceInfoModelE.
     */
    private Observer<BleDeviceInfoModel> bleEdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModel) {
            bleDeviceInfoModelE = bleDeviceInfoModel;
            if(fragmentInitState){
                // Connected
                Log.i("Connection",bleDeviceInfoModelE.connectionState +" state" );
                connectionViewUpdate(bleDeviceInfoModelE);
            }else{
                // when Fragment Resume
                initConnectionView(bleDeviceInfoModelE);
            }
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    /**
     * Slot F counterpart; it writes bleDeviceInfoModelF.
     */
    private Observer<BleDeviceInfoModel> bleFdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModel) {
            bleDeviceInfoModelF = bleDeviceInfoModel;
            if(fragmentInitState){
                // Connected
                Log.i("Connection",bleDeviceInfoModelF.connectionState +" state" );
                connectionViewUpdate(bleDeviceInfoModelF);
            }else{
                // when Fragment Resume
                initConnectionView(bleDeviceInfoModelF);
            }
            Log.i("DeviceInfoView","CallBack " + getDeviceConnectionCount());
        }
    };

    /**
     * Together with onPause, this keeps the flag false whenever the screen returns to the
     * foreground. Only the user actions noted at the field turn it true.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentInitState = false;
    }

    /**
     * Stops any scan when the screen leaves the foreground, so no scan runs while the fragment is
     * not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        // BLE Scan Off
        stopBleScanner();
        fragmentInitState = false;
    }

    /**
     * Counts the slots that are non-null and have connectionState true, giving 0 to 6; a null slot
     * counts as disconnected. The result drives the six-device limit, the start-button check, the
     * return to child 0 at zero, and hiding the connect-kit row at six.
     */
    private int getDeviceConnectionCount(){
        int count = 0;

        if(bleDeviceInfoModelA != null){
            if(bleDeviceInfoModelA.connectionState){
                count++;
            }
        }
        if(bleDeviceInfoModelB != null){
            if(bleDeviceInfoModelB.connectionState){
                count++;
            }
        }
        if(bleDeviceInfoModelC != null){
            if(bleDeviceInfoModelC.connectionState){
                count++;
            }
        }
        if(bleDeviceInfoModelD != null){
            if(bleDeviceInfoModelD.connectionState){
                count++;
            }
        }

        if(bleDeviceInfoModelE != null){
            if(bleDeviceInfoModelE.connectionState){
                count++;
            }
        }

        if(bleDeviceInfoModelF != null){
            if(bleDeviceInfoModelF.connectionState){
                count++;
            }
        }
        Log.i("Connection Count", count + " Count");
        return count;
    }

    /**
     * Update after a user action. A connected model is marked in the scan list, added to the
     * connected list, and the practice controls are enabled. A disconnected model is removed from
     * both lists; if none remain, the scan stops, both lists clear, the view returns to child 0
     * and the controls dim. In both cases the header then switches to pull-to-refresh. It does not
     * move the flipper on connect, so the user stays on the scan view.
     */
    private void connectionViewUpdate(BleDeviceInfoModel bleDeviceInfoModel){
        if(bleDeviceInfoModel.connectionState){
            if(bleDeviceScanAdapter != null){
                bleDeviceScanAdapter.setConnectionDevice(bleDeviceInfoModel);
            }
            if(bleConnectedDeviceAdapter != null){
                bleConnectedDeviceAdapter.setBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            }else{
                // The adapter is normally set in onCreateView; this branch builds and attaches one
                // only if it is still null.
                bleConnectedDeviceAdapter = new BleConnectedDeviceAdapter(getActivity());
                afterConnectionDeviceListview.setAdapter(bleConnectedDeviceAdapter);
                bleConnectedDeviceAdapter.setBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            }

            // Training Start & Device Connection Button Enable
            guidelineTextview.setAlpha(1.0f);
            patientCycleTextview.setAlpha(1.0f);
            compressBreathEnableLayout.setAlpha(1.0f);
            compressBreathEnableLayout.setClickable(true);

            startButton.setAlpha(1.0f);
            startButton.setText(R.string.start);
            startButton.setTextColor(Color.parseColor("#FFFFFF"));
            startButton.setBackgroundResource(R.drawable.rect_borader_fill_hs_100);

        }else{
            if(bleDeviceScanAdapter != null){
                bleDeviceScanAdapter.removeBluetoothDevice(bleDeviceInfoModel);
            }
            if(bleConnectedDeviceAdapter != null){
                bleConnectedDeviceAdapter.removeBleBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            }
            // The slot already holds the disconnected model, so a zero count here means this was
            // the last kit.
            if(getDeviceConnectionCount() == 0){
                stopBleScanner();
                if(bleDeviceScanAdapter != null){
                    bleDeviceScanAdapter.clear();
                }
                if(bleConnectedDeviceAdapter != null){
                    bleConnectedDeviceAdapter.clear();
                }
                viewFlipperDeviceConnectionLayout.setDisplayedChild(0);
                // Training Start & Device Connection Button Disable
                guidelineTextview.setAlpha(0.3f);
                patientCycleTextview.setAlpha(0.3f);
                compressBreathEnableLayout.setAlpha(0.3f);
                compressBreathEnableLayout.setClickable(false);

                startButton.setAlpha(0.3f);
                startButton.setText(R.string.Kit_needed);
                startButton.setTextColor(Color.parseColor("#585858"));
                startButton.setBackgroundResource(R.drawable.rect_boarder_black_30);
            }
        }
        // At six connections there is no free slot, so the connect-kit row and its divider are
        // hidden; below six they show again.
        if(getDeviceConnectionCount() == 6){
            afterConnectionDividerView.setVisibility(View.GONE);
            afterConnectionConnectionKitLayout.setVisibility(View.GONE);
        }else{
            afterConnectionDividerView.setVisibility(View.VISIBLE);
            afterConnectionConnectionKitLayout.setVisibility(View.VISIBLE);
        }
        // The searching text gives way to the pull-to-refresh hint and swipe is enabled, because a
        // connection request stops the scan and pulling starts a new one.
        deviceScanSearchingAndWaitingTextView.setVisibility(View.INVISIBLE);
        deviceScanPullToRefreshLayout.setVisibility(View.VISIBLE);
        deviceScanSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Restore path used when no user action preceded the callback. It matches
     * connectionViewUpdate, except that a connected model jumps the flipper straight to the
     * connected list, the scan list is not told about connections, and the pull-to-refresh header
     * is left unchanged.
     */
    private void initConnectionView(BleDeviceInfoModel bleDeviceInfoModel){
        if(bleDeviceInfoModel.connectionState){
            // Training Start & Device Connection Button Enable
            guidelineTextview.setAlpha(1.0f);
            patientCycleTextview.setAlpha(1.0f);
            compressBreathEnableLayout.setAlpha(1.0f);
            compressBreathEnableLayout.setClickable(true);

            startButton.setAlpha(1.0f);
            startButton.setText(R.string.start);
            startButton.setTextColor(Color.parseColor("#FFFFFF"));
            startButton.setBackgroundResource(R.drawable.rect_borader_fill_hs_100);

            if(bleConnectedDeviceAdapter != null){
                bleConnectedDeviceAdapter.setBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            }else{
                bleConnectedDeviceAdapter = new BleConnectedDeviceAdapter(getActivity());
                afterConnectionDeviceListview.setAdapter(bleConnectedDeviceAdapter);
                bleConnectedDeviceAdapter.setBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            }
            if(getDeviceConnectionCount() == 6){
                afterConnectionDividerView.setVisibility(View.GONE);
                afterConnectionConnectionKitLayout.setVisibility(View.GONE);
            }else{
                afterConnectionDividerView.setVisibility(View.VISIBLE);
                afterConnectionConnectionKitLayout.setVisibility(View.VISIBLE);
            }
            // A connected kit exists, so the connected list is shown directly instead of the
            // no-connection view.
            viewFlipperDeviceConnectionLayout.setDisplayedChild(2);
        }else{
            if(bleDeviceScanAdapter != null){
                bleDeviceScanAdapter.removeBluetoothDevice(bleDeviceInfoModel);
            }
            if(bleConnectedDeviceAdapter != null){
                bleConnectedDeviceAdapter.removeBleBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            }

            if(getDeviceConnectionCount() == 0){
                stopBleScanner();
                if(bleDeviceScanAdapter != null){
                    bleDeviceScanAdapter.clear();
                }
                if(bleConnectedDeviceAdapter != null){
                    bleConnectedDeviceAdapter.clear();
                }
                // Training Start & Device Connection Button Disable
                guidelineTextview.setAlpha(0.3f);
                patientCycleTextview.setAlpha(0.3f);
                compressBreathEnableLayout.setAlpha(0.3f);
                compressBreathEnableLayout.setClickable(false);

                startButton.setAlpha(0.3f);
                startButton.setText(R.string.Kit_needed);
                startButton.setTextColor(Color.parseColor("#585858"));
                startButton.setBackgroundResource(R.drawable.rect_boarder_black_30);
                viewFlipperDeviceConnectionLayout.setDisplayedChild(0);
            }
        }
    }

    /**
     * Only a REQUEST_PERMISSION_BT result can show the dialog. A result for any other request code
     * goes to the else branch and calls startBleScanner, which checks the permissions again
     * itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Assumes four results in the same order as the request in startBleScanner; any one denied
        // shows the dialog and the scan is not started. Fewer results, as from an interrupted
        // request, are treated as denied.
        if(requestCode == REQUEST_PERMISSION_BT && (grantResults.length < 4 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED || grantResults[3] != PackageManager.PERMISSION_GRANTED)){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Permission")

                    .setMessage("CPR add-on kit student need Bluetooth and Storage write permission")

                    .setCancelable(false)

                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // The button has no action of its own; the dialog closes and scanning
                        // stays off until another path calls startBleScanner.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.show();

        }else{
            startBleScanner();
        }
    }

    /**
     * Only REQUEST_ENABLE_BT is handled; other request codes do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_ENABLE_BT:
                Log.i("BLE STATE","BLE STATE");
                // The scan is retried only when the user turned Bluetooth on.
                if(resultCode == Activity.RESULT_OK){
                    startBleScanner();
                }
                break;
        }
    }

    // Scanner Component
    private boolean startBleScanner(){
        // Checks run in order: BLE hardware, the four permissions, Bluetooth on, then a location
        // provider on. Only when all pass and no scan is running does a new scan start; true is
        // returned whenever Bluetooth and location are on. Missing permissions trigger a request;
        // Bluetooth or location off triggers the scan-done path and a prompt. Without BLE hardware
        // the method returns false with no other effect.
        if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            // These four checks line up with the order of the requested array below, because
            // onRequestPermissionsResult reads results by index 0 to 3.
            int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            int permission2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int permission3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH);
            int permission4 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_ADMIN);
            if(permission == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED && permission3 == PackageManager.PERMISSION_GRANTED && permission4 == PackageManager.PERMISSION_GRANTED){
                // The adapter is fetched fresh on each call, so a Bluetooth state change since the
                // last scan is seen.
                BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();

                // Start scan and add update ListView . if FragmentState -> onPause() -> shutDown.
                LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = false;
                boolean networkEnabled = false;

                // An exception from either provider query leaves its flag false, which counts as
                // that provider being off.
                try {
                    gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }catch(Exception ex) {}

                try {
                    networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }catch(Exception ex) {}

                if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
                    // Check GPS & network location providers
                    if(gpsEnabled || networkEnabled){
                        // BLE Scan Enable
                        if(!bleScanState){
                            bleScanState = true;

                            bluetoothLeScanner = null;
                            // stopBleScanner nulls the scanner after stopping, so it is fetched
                            // again for each new scan.
                            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

                            ScanSettings scanSettings = new ScanSettings.Builder()
                                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                    .build();

                            List<ScanFilter> filters;
                            filters = new ArrayList<ScanFilter>();
                            // A filter built with no criteria matches every advertiser, so all
                            // results reach onScanResult, which does the real filtering from the
                            // raw record.
                            ScanFilter scanFilter = new ScanFilter.Builder().build();
                            filters.add(scanFilter);

                            // A new callback for each scan, kept in the field because stopScan
                            // identifies the scan by this same object.
                            scanCallbackClass = new ScanCallbackClass();
                            bluetoothLeScanner.startScan(filters,scanSettings,scanCallbackClass);

                            // Puts the scan header in its searching state: text, spinner and
                            // wake-up hint shown, pull-to-refresh hidden and disabled until
                            // connectionViewUpdate turns it back on.
                            deviceScanSearchingAndWaitingTextView.setVisibility(View.VISIBLE);
                            deviceScanSearchingAndWaitingTextView.setText(R.string.Searching);
                            deviceScanPullToRefreshLayout.setVisibility(View.INVISIBLE);
                            deviceScanSearchingProgressbar.setVisibility(View.VISIBLE);
                            deviceScanCompresstionWakeUpTextView.setVisibility(View.VISIBLE);
                            deviceScanSwipeRefreshLayout.setEnabled(false);
                        }
                        return true;
                    }else{
                        // performClick runs the scan-done handler: it stops the scan, clears the
                        // list and leaves the scan view for child 2 or child 0, depending on
                        // whether any kit is connected.
                        if(scanDoneTextview != null){
                            scanDoneTextview.performClick();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Location services not enabled.\nPlease enable location services")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Failure to open location settings is swallowed, and the
                                        // dialog closes either way.
                                        try{
                                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            getActivity().startActivity(settingsIntent);
                                        }catch (Exception ex){}
                                        dialog.cancel();
                                    }
                                });
                        builder.show();
                        return false;
                    }
                }else{
                    // Same scan-done exit as the location case, then the enable-Bluetooth prompt.
                    if(scanDoneTextview != null){
                        scanDoneTextview.performClick();
                    }
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result comes back in onActivityResult with REQUEST_ENABLE_BT, which
                    // calls this method again once Bluetooth is on.
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    return false;
                }
            }else{
                // request location & bluetooth permissions

                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN
                        },
                        REQUEST_PERMISSION_BT);
            }
        }
        // Reached without BLE hardware or right after a permission request. In the latter case the
        // scan can start later from onRequestPermissionsResult.
        return false;
    }

    // BLE Scan Callback Class
    private ScanCallbackClass scanCallbackClass;

    /**
     * The flag is cleared first, even when nothing is running, so a later startBleScanner can
     * start a fresh scan. stopScan needs both the callback and the scanner; nulling the scanner
     * makes repeated calls no-ops. An exception from stopScan is only logged.
     */
    private void stopBleScanner(){
        bleScanState = false;
        if(scanCallbackClass != null){
            if(bluetoothLeScanner != null){
                try{
                    bluetoothLeScanner.stopScan(scanCallbackClass);
                    bluetoothLeScanner = null;
                }catch (Exception ex){ Log.i("Scan Error",ex.toString());}
            }
        }
    }

    /**
     * Accepts only advertisers that report a device name and whose raw record has an AD structure
     * of type 20 whose data, in reversed hex, equals "FEEA". Those results go to the scan adapter,
     * and the wake-up hint is hidden.
     */
    public class ScanCallbackClass extends ScanCallback{
        // Advertising data ( length, type, data ) -> type : data as reversed hex
        private Map<Integer,String> ParseRecord(byte[] scanRecord){
            // Walks the raw record as length-type-data structures, where the length byte counts
            // the type byte plus the data, and maps type to reversed uppercase hex. For example,
            // bytes 03 14 12 34 give length 3, type 20 and data 12 34, stored as "3412", and the
            // next structure starts at index 4. A later structure with the same type overwrites an
            // earlier one.
            Map<Integer,String> map = new HashMap<>();
            int index = 0;

            while (index < scanRecord.length) {
                int length = scanRecord[index++] & 0xFF;

                // A zero length ends the walk, which also stops at any zero padding after the last
                // structure.
                if (length == 0){ break;}

                // Stops when a structure claims more bytes than remain, so copyOfRange never reads
                // past the record.
                if (index + length > scanRecord.length) { break; }

                // The type is a signed byte, so types above 127 become negative keys; the lookup
                // for 20 is unaffected.
                int type = scanRecord[index];

                if (type == 0) { break;}

                byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);


                // A structure of length 1 has a type but no data; it yields an empty array and
                // adds no entry.
                if (data != null && data.length > 0) {
                    StringBuilder    stringBuilder = new StringBuilder(data.length*2);
                    // Bytes are printed last to first, so a little-endian field reads most
                    // significant byte first, as in the "3412" example above.
                    for( int i = data.length-1; i >= 0; --i ) {
                        stringBuilder.append( String.format("%02X", data[i]) );
                    }
                    map.put(type,stringBuilder.toString());
                }
                // index points at the type byte, so adding length moves past the type and data to
                // the next length byte.
                index += length;
            }
            return map;
        }

        /**
         * Results without a scan record or a device name are dropped before any parsing.
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if(result != null){
                if(result.getScanRecord() != null){
                    if(result.getScanRecord().getDeviceName() != null){
                        Log.i("ScanResult",result.getScanRecord().getDeviceName());
                        Map<Integer,String> scanRecordMap = ParseRecord(result.getScanRecord().getBytes());
                        if(scanRecordMap != null ){
                            if(scanRecordMap.containsKey(20)){
                                String uuidData16 = scanRecordMap.get(20);
                                if("FEEA".equals(uuidData16)){
                                    // The scan adapter is created lazily on the first matching
                                    // result and bound to deviceScanShowListview. Until then, code
                                    // elsewhere that checks bleDeviceScanAdapter for null skips
                                    // its scan-list work.
                                    if(bleDeviceScanAdapter != null){
                                        bleDeviceScanAdapter.addDevice(result);
                                    }else{
                                        bleDeviceScanAdapter = new BleDeviceScanAdapter(getActivity());
                                        deviceScanShowListview.setAdapter(bleDeviceScanAdapter);
                                    }
                                    // Hide compression wake-up hint
                                    deviceScanCompresstionWakeUpTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The scan settings set no report delay, so results arrive one by one through
         * onScanResult, not in batches.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    }

    /**
     * Plain holder for the text, image and progress views of one scan-list row; it has no
     * behaviour of its own.
     */
    static class TrainingClassAssessmentFragmentScanDeviceViewHolder{
        // Device Color & Number
        TextView connectDeviceNumberTextView;
        // Device Name
        TextView deviceNameTextView;
        // Device Color Image
        ImageView connectDeviceManufatureImageView;
        // Device State Image
        ImageView connectDeviceStateImageView;

        ProgressBar connectionProgressbar;
    }
}
