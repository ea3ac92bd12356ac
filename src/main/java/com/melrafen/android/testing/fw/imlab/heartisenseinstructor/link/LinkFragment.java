/*
 * Runs a screen that scans for Bluetooth LE devices, lets the user ask to connect to one, and
 * lists and manages the devices already connected. A ViewFlipper shows one of three pages, chosen
 * by searchConnectState: page 0 when nothing is connected, page 1 while searching, and page 2 for
 * the connected list. Connection changes arrive from an activity-scoped view model through six
 * observers, one per slot A to F. Each observer stores its model and calls updateConnectedView,
 * which counts the connected slots, picks the page and refreshes both list adapters. Connection
 * and detail requests go out through the ILInkFragmnet callback, while disconnection goes to the
 * hosting MainActivity.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.link;

import android.Manifest;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.DeviceNameEditDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenu;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuCreator;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuItem;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview.SwipeMenuListView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training.BleDeviceScanAdapter;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkFragment extends Fragment {

    /**
     * Request code passed both to the runtime permission request and to the Bluetooth enable
     * intent in startBleScanner, so both results come back with the same code.
     */
    public final int REQUEST_ENABLE_BT = 11;

    /**
     * Fetched again from the BluetoothManager on every startBleScanner call that passes the
     * permission checks, and null before the first such call.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Set to true when the user taps a scan result or confirms a disconnect, and back to false in
     * onPause. While it is true, updateConnectedView keeps the current page when a connection
     * change arrives. While it is false, that method stops scanning and jumps to page 0 or 2.
     */
    private boolean initViewState = false;

    //Device State
    private BleDeviceInfoModel bleDeviceInfoModelA = null;
    /**
     * Holds the latest model per slot, A above through F below, as last delivered by the matching
     * observer. Each stays null until its LiveData first emits, and getDeviceConnectionCount
     * treats null as not connected.
     */
    private BleDeviceInfoModel bleDeviceInfoModelB = null;
    private BleDeviceInfoModel bleDeviceInfoModelC = null;
    private BleDeviceInfoModel bleDeviceInfoModelD = null;
    private BleDeviceInfoModel bleDeviceInfoModelE = null;
    private BleDeviceInfoModel bleDeviceInfoModelF = null;



    private TextView titleTextView;
    private ImageButton backImageButton;
    private ViewFlipper viewFlipper;

    /**
     * Builds the two swipe actions for each connected-list row: index 0 is rename and index 1 is
     * disconnect, matching the switch in onConnectedMenuItemClickListener.
     */
    private SwipeMenuCreator creator;
    private ConnectedLinkSwipListAdapter connectedLinkSwipListAdapter;

    private ImageView searchStopImageView;
    private ImageView searchIconImageView;
    private Button searchConnectedDeviceButton;


    private TextView searchDoneTextview;
    /**
     * Stays null until the first advertisement that passes the filter in onScanResult creates it
     * and attaches it to the scan list.
     */
    private  BleDeviceScanAdapter bleDeviceScanAdapter;

    private RelativeLayout deviceScanProgressbarLayout;
    private ProgressBar deviceScanProgressbar;
    private TextView deviceScanCompressTextview;
    private TextView deviceScanStateTextview;
    private ImageView deviceScanRefreshImageview;
    private SwipeRefreshLayout deviceScanSwipeRefreshLayout;
    private ListView deviceScanShowListview;



    /**
     * Page state. 0 means no devices are connected and page 0 shows, 1 means searching with page 1
     * shown, and 2 means at least one device is connected with page 2 shown.
     * searchConnectedOnClickListener switches on this value, and updateConnectedView reads it to
     * decide which widgets to refresh.
     */
    private int searchConnectState = 0;
    /**
     * True from the moment startBleScanner starts a scan until stopBleScanner runs. It guards
     * startBleScanner so that a second call while scanning does not start another scan.
     */
    private boolean bleScanState = false;

    /**
     * Kept so that stopBleScanner can pass stopScan the same callback instance that was given to
     * startScan. Each scan start replaces it with a new instance.
     */
    private LinkFragment.ScanCallbackClass scanCallbackClass;
    private BleDeviceViewModel bleDeviceViewModel;

    /**
     * Set only through newInstance, because the no-argument constructor leaves it null. Every call
     * made through it is guarded by a null check.
     */
    public LinkFragment.ILInkFragmnet ilInkFragmnet;
    /**
     * Creates the fragment and stores the host callback directly on the field rather than in an
     * arguments bundle.
     */
    public static LinkFragment newInstance(      LinkFragment.ILInkFragmnet ilInkFragmnet)
    {
        LinkFragment myFragment = new LinkFragment();
        myFragment.ilInkFragmnet = ilInkFragmnet;
        return myFragment;
    }

    /**
     * Host callback. This screen sends LINK_MAIN_REQUEST_BLE_CONNECTION with the tapped device and
     * a null model. It sends LINK_MAIN_DEVICE_INFO_FRAGMENT with a null device and the tapped
     * connected model.
     */
    public interface ILInkFragmnet {
        public void iLinkFragment(SYSTEM_ENUMS systemEnums, BluetoothDevice bluetoothDevice,BleDeviceInfoModel bleDeviceInfoModel );
    }

    /**
     * Converts density-independent pixels to pixels using the current display metrics, then
     * truncates. At density 2.0, dp2px(85) gives 170; at density 1.5 it gives 127.5, which is
     * truncated to 127.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * Reports whether a scan is running, as tracked by bleScanState.
     */
    public boolean getDeviceScanState() {
        return bleScanState;
    }

    /**
     * Entry point for a back action from outside. It stops any scan, then returns to page 0 if no
     * slot is connected and to page 2 otherwise, restoring the search button and the title. It
     * takes the same steps as searchDoneOnClickListener.
     */
    public void setBackButtonAction()
    {
        stopBleScanner();

        if(getDeviceConnectionCount() == 0) {
            searchConnectState = 0;
            searchStopImageView.setVisibility(View.GONE);
            searchIconImageView.setVisibility(View.GONE);
            searchConnectedDeviceButton.setVisibility(View.VISIBLE);
            viewFlipper.setDisplayedChild(0);
            backImageButton.setVisibility(View.GONE);
            titleTextView.setText(R.string.Connected_Manikins);
        } else {
            searchConnectState = 2;
            searchStopImageView.setVisibility(View.GONE);
            searchIconImageView.setVisibility(View.GONE);
            searchConnectedDeviceButton.setVisibility(View.VISIBLE);
            viewFlipper.setDisplayedChild(2);
            backImageButton.setVisibility(View.GONE);
            titleTextView.setText(R.string.Connected_Manikins);
        }
    }

    /**
     * Wires up the listeners and the menu creator. They read view fields only when they fire, so
     * they depend on onCreateView having filled those fields first.
     */
    public LinkFragment() {
        creator = new SwipeMenuCreator() {

            // Runs when the list builds a row's swipe menu. It calls getActivity(), so the
            // fragment must be attached at that point.
            @Override
            public void create(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.black_60)));
                // set item width
                openItem.setWidth(dp2px(85));
                // set item title
                openItem.setTitle(R.string.Rename);
                // set item title fontsize
                openItem.setTitleSize(15);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "disconnect" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.hs_100)));
                // set item width
                deleteItem.setWidth(dp2px(105));
                // set item title
                deleteItem.setTitle(R.string.Disconnect);
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

        };

        // Handler for the done text. It stops scanning and leaves the search page, landing on page
        // 0 when nothing is connected and on page 2 otherwise. startBleScanner also triggers it
        // through performClick, to undo the search layout when a precondition fails.
        searchDoneOnClickListener = new View.OnClickListener() {
            public void onClick(View v)
            {
                stopBleScanner();
                if(getDeviceConnectionCount() == 0) {
                    searchConnectState = 0;
                    searchStopImageView.setVisibility(View.GONE);
                    searchIconImageView.setVisibility(View.GONE);
                    searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                    viewFlipper.setDisplayedChild(0);
                    backImageButton.setVisibility(View.GONE);
                    titleTextView.setText(R.string.Connected_Manikins);

                } else {
                    searchConnectState = 2;
                    searchStopImageView.setVisibility(View.GONE);
                    searchIconImageView.setVisibility(View.GONE);
                    searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                    viewFlipper.setDisplayedChild(2);
                    backImageButton.setVisibility(View.GONE);
                    titleTextView.setText(R.string.Connected_Manikins);

                }
            }
        };

        // Back button on the search page. It performs the same return as the done text and as
        // setBackButtonAction.
        searchBackButtonOnClickListener = new View.OnClickListener() {
            public void onClick(View v)
            {
                stopBleScanner();
                if(getDeviceConnectionCount() == 0) {
                    searchConnectState = 0;
                    searchStopImageView.setVisibility(View.GONE);
                    searchIconImageView.setVisibility(View.GONE);
                    searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                    viewFlipper.setDisplayedChild(0);
                    backImageButton.setVisibility(View.GONE);
                    titleTextView.setText(R.string.Connected_Manikins);

                } else {
                    searchConnectState = 2;
                    searchStopImageView.setVisibility(View.GONE);
                    searchIconImageView.setVisibility(View.GONE);
                    searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                    viewFlipper.setDisplayedChild(2);
                    backImageButton.setVisibility(View.GONE);
                    titleTextView.setText(R.string.Connected_Manikins);

                }
            }
        };


        // Main search button. From state 0 or 2 it tries to start a scan, and only if that
        // succeeds does it clear old results and move to the search page in state 1. From state 1
        // it stops the scan and returns to page 0 or 2, depending on the connection count.
        searchConnectedOnClickListener = new View.OnClickListener() {
            public void onClick(View v)
            {

                Log.i("Link","Serach State "+ searchConnectState);

                switch(searchConnectState) {
                    case 0:
                        // If startBleScanner fails, it has already reset the UI or shown a prompt,
                        // so the state stays as it was and nothing else changes here.
                        if (!startBleScanner()) break;

                        if(bleDeviceScanAdapter != null) {
                            // Results from the previous scan are cleared before the search page
                            // shows, so earlier devices do not linger in the list.
                            bleDeviceScanAdapter.clear();
                        }

                        searchConnectState = 1;
                        searchStopImageView.setVisibility(View.GONE);
                        searchIconImageView.setVisibility(View.VISIBLE);
                        searchConnectedDeviceButton.setVisibility(View.GONE);
                        viewFlipper.setDisplayedChild(1);
                        backImageButton.setVisibility(View.VISIBLE);
                        titleTextView.setText(R.string.Searching);
                        break;


                    case 1:
                        stopBleScanner();


                        // Example: with slots A and C connected, the count is 2, so the state
                        // becomes 2 and page 2 shows the connected list.
                        if(getDeviceConnectionCount() == 0) {
                            searchConnectState = 0;
                            searchStopImageView.setVisibility(View.GONE);
                            searchIconImageView.setVisibility(View.GONE);
                            searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                            viewFlipper.setDisplayedChild(0);

                        } else {
                            searchConnectState = 2;
                            searchStopImageView.setVisibility(View.GONE);
                            searchIconImageView.setVisibility(View.GONE);
                            searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                            viewFlipper.setDisplayedChild(2);

                        }

                        backImageButton.setVisibility(View.GONE);
                        titleTextView.setText(R.string.Connected_Manikins);


                        break;


                    case 2:
                        // From state 2 the screen moves to the search page only if scanning
                        // starts. The connected list keeps its rows and shows again on return.
                        if (!startBleScanner()) break;

                        if(bleDeviceScanAdapter != null) {
                            bleDeviceScanAdapter.clear();
                        }

                        searchConnectState = 1;
                        searchStopImageView.setVisibility(View.GONE);
                        searchIconImageView.setVisibility(View.VISIBLE);
                        searchConnectedDeviceButton.setVisibility(View.GONE);
                        viewFlipper.setDisplayedChild(1);
                        backImageButton.setVisibility(View.VISIBLE);
                        titleTextView.setText(R.string.Searching);


                        break;
                }
            }
        };



        // Tapping a connected row asks the host to open a device-info screen for that row's model;
        // no BluetoothDevice is passed.
        onConnectedItemClickListener  = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(ilInkFragmnet != null)
                {
                    BleDeviceInfoModel bleDeviceInfoModel  = connectedLinkSwipListAdapter.getBleDeviceInfoModel(i);
                    ilInkFragmnet.iLinkFragment(SYSTEM_ENUMS.LINK_MAIN_DEVICE_INFO_FRAGMENT,null,bleDeviceInfoModel);
                }

            }
        };

        // Swipe-menu handler. Index 0 opens a rename dialog for the row's model, and index 1 asks
        // for confirmation before disconnecting. It returns false in every case.
        onConnectedMenuItemClickListener =  new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                BleDeviceInfoModel bleDeviceInfoModel  = connectedLinkSwipListAdapter.getBleDeviceInfoModel(position);

                switch (index) {
                    case 0:
                        Log.i("MenuItem","Rename");

                        // The rename dialog receives the row's model directly, and the tag names
                        // it within the activity's fragment manager.
                        DeviceNameEditDialogFragment.newInstance(bleDeviceInfoModel).show(getActivity().getSupportFragmentManager(), "EDIT_DEVICE_NAME");
                        break;
                    case 1:
                        Log.i("MenuItem","Disconnect");

                        // Maps slot ids 0 to 5 to the letters A to F for the dialog title; any
                        // other id keeps the default "A". For example, deviceId 3 gives "D".
                        String lable = "A";
                        switch (bleDeviceInfoModel.deviceId)
                        {
                            case 0:
                                lable ="A"; break;
                            case 1:
                                lable = "B"; break;
                            case 2:
                                lable = "C"; break;
                            case 3:
                                lable = "D"; break;
                            case 4:
                                lable = "E"; break;
                            case 5:
                                lable = "F"; break;
                        }
                        // The title joins the slot letter, the nickname and the student name in
                        // parentheses, with a trailing space, and the disconnect text is appended
                        // after it in the message.
                        String title = lable + " "  + bleDeviceInfoModel.nickName + " (" + bleDeviceInfoModel.studentName +") ";
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.Title_disconnect_manikin)
                                .setMessage( title + " " +getActivity().getResources().getString(R.string.Text_disconnect) )
                                .setCancelable(false)
                                .setPositiveButton(R.string.Disconnect, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Set before disconnecting, so the observer update that
                                        // follows keeps the current page instead of resetting the
                                        // UI. The disconnect itself is handed to MainActivity, so
                                        // this cast requires the host to be that class.
                                        initViewState = true;
                                        ((MainActivity)getActivity()).disconnectDevice(bleDeviceInfoModel);

                                    }
                                })
                                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.show();
                        break;
                }
                return false;
            }
        };


    }

    private View.OnClickListener searchConnectedOnClickListener;
    private View.OnClickListener searchDoneOnClickListener;
    private View.OnClickListener searchBackButtonOnClickListener;
    private AdapterView.OnItemClickListener onConnectedItemClickListener;
    private SwipeMenuListView.OnMenuItemClickListener onConnectedMenuItemClickListener;
    /**
     * Receives scan results. Only onScanResult does any work: it filters advertisements by one
     * parsed field and adds the matches to the scan list.
     */
    public class ScanCallbackClass extends ScanCallback {

        /**
         * Splits a raw advertisement into length-type-data fields, where each length byte counts
         * the type byte plus the data. It returns a map from type to that field's data as
         * uppercase hex, last byte first. A later field of the same type overwrites an earlier
         * one.
         */
        private Map<Integer, String> ParseRecord(byte[] scanRecord)
        {
            int index = 0;
            Map<Integer, String> recordDatas = new HashMap<>();
            while (index < scanRecord.length)
            {
                // Masking with 0xFF reads the length as unsigned, so a byte of 0xF0 gives 240
                // rather than a negative number.
                int length = scanRecord[index++] & 0xFF;
                //Zero value indicates that we are done with the record now
                if (length == 0) break;
                //a field that runs past the end of the record cannot be read
                if (index + length > scanRecord.length) break;

                // The type is kept as a signed byte, so a type of 0x80 or above becomes a negative
                // map key.
                int type = scanRecord[index];
                //if the type is zero, then we are pass the significant section of the data,
                //and we are thud done
                if (type == 0) break;

                // The data spans the bytes after the type up to the end of the field. A field of
                // length 1 has no data, so nothing is stored, but the index still advances past
                // it.
                byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);
                if (data != null && data.length > 0) {
                    // hex string of the field data, last byte first
                    StringBuilder hex = new StringBuilder(data.length * 2);
                    for (int i = data.length - 1; i >= 0; i--)
                        hex.append(String.format("%02X", data[i]));
                    recordDatas.put(type, hex.toString());
                }

                // Example: the bytes 03 14 EA FE give length 3 and type 0x14, with data EA FE
                // stored as "FEEA". The index then moves from 1 to 4, which ends the loop.
                index += length;
            }

            return recordDatas;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record, or without an advertised device name, are ignored.
            if(result != null && result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null)
            {
                Log.i("ScanResult", result.getScanRecord().getDeviceName());

                Map<Integer, String> Records = ParseRecord(result.getScanRecord().getBytes());
                if(Records != null)  {
                    // A device matches only when its type-0x14 field reads exactly "FEEA" after
                    // the reversed hex encoding.
                    if (Records.containsKey(0x14)) {
                        String Content = Records.get(0x14);
                        if ("FEEA".equals(Content)) {
                            //인스트럭터 디바이스
                            deviceScanCompressTextview.setVisibility(View.GONE);
                            // The first matching result creates the adapter and attaches it to the
                            // scan list. addDevice is called for matching results that arrive once
                            // the adapter exists.
                            if(bleDeviceScanAdapter != null) {
                                bleDeviceScanAdapter.addDevice(result);
                            } else {
                                bleDeviceScanAdapter = new BleDeviceScanAdapter(getActivity());
                                deviceScanShowListview.setAdapter(bleDeviceScanAdapter);
                            }



                        }
                    }
                }
            }
        }

        /**
         * Batch results are delivered only when a report delay is set, and the settings built in
         * startBleScanner set none.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        /**
         * Scan failures are not handled here, so bleScanState stays true until stopBleScanner
         * runs.
         */
        @Override
        public void onScanFailed(int errorCode) {
        }
    }


    /**
     * Pull-to-refresh on the search page. It restores the searching icon, clears the results, ends
     * the refresh spinner at once and starts a new scan. Only updateConnectedView enables it, in
     * state 1, and startBleScanner disables it again when a scan starts.
     */
    private SwipeRefreshLayout.OnRefreshListener scanDeviceRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            searchStopImageView.setVisibility(View.GONE);
            searchIconImageView.setVisibility(View.VISIBLE);
            bleDeviceScanAdapter.clear();
            deviceScanSwipeRefreshLayout.setRefreshing(false);
            startBleScanner();
        }
    };

    /**
     * Tapping a scan result requests a connection, with at most one request pending at a time. The
     * tap is refused once six slots are connected, while the adapter reports a request already in
     * progress, or when the device is already connected. Otherwise it marks the device as pending,
     * swaps the row's name and colour for a progress bar, tells the host and stops scanning.
     */
    private ListView.OnItemClickListener scanDeviceOnItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Set before the early returns, so even a refused tap makes later observer updates
            // keep the current page.
            initViewState = true;

            // Six is the number of slots, A to F, that getDeviceConnectionCount counts.
            if( getDeviceConnectionCount()  >=  6) {
                return;
            }

            //연결요청을 할때 탭영역이 한번 더 눌렸을때  .. 
            BluetoothDevice bluetoothDevice = bleDeviceScanAdapter.getBluetoothDevice(i);
            if(bleDeviceScanAdapter.getRequestConnectionState()) {
                return;
            } else  {
                BleDeviceInfoModel  bleDeviceInfoModel = bleDeviceScanAdapter.isDeviceOnConnection(bluetoothDevice);
                if(bleDeviceInfoModel != null) {
                    return;

                }
                bleDeviceScanAdapter.setRequestConnectionDevice(bluetoothDevice);
            }

            //클릭이벤트에 대한 디자인 패턴 보완
            View cellDeviceNick = view.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview);
            cellDeviceNick.setVisibility(View.INVISIBLE);
            View cellDeviccceScanColor = view.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_layout);
            cellDeviccceScanColor.setVisibility(View.INVISIBLE);
            View cellDeviceProgress = view.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_progressbar);
            cellDeviceProgress.setVisibility(View.VISIBLE);

            if(ilInkFragmnet != null)
            {
                ilInkFragmnet.iLinkFragment(SYSTEM_ENUMS.LINK_MAIN_REQUEST_BLE_CONNECTION,bluetoothDevice,null);
            }

            // After the request, the page spinner is hidden and the status text changes to the
            // wait message. The connection result arrives later through one of the slot observers.
            deviceScanProgressbar.setVisibility(View.INVISIBLE);
            deviceScanStateTextview.setText(getString(R.string.wait));
            stopBleScanner();



        }
    };


    /**
     * Inflates the layout, caches the view references and attaches the listeners that the
     * constructor built, so those listener fields are already set when this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_link, container,false);

        //프레임의 시작

        //검색 영역
        titleTextView  = (TextView) view.findViewById(R.id.fragment_link_search_title_textview);
        backImageButton = (ImageButton) view.findViewById(R.id.fragment_link_search_back_imagebutton);
        backImageButton.setOnClickListener(searchBackButtonOnClickListener);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_link_viewflipper);
        connectedLinkSwipListAdapter = new ConnectedLinkSwipListAdapter(getActivity());
        // The connected list gets the swipe menu creator, both click handlers and a new adapter.
        // Because the adapter is created with each view, a recreated view starts with an empty
        // list until the observers deliver again.
        SwipeMenuListView searchDeviceConnectedListView = (SwipeMenuListView ) view.findViewById(R.id.fragment_link_search_device_connected_listview);
        searchDeviceConnectedListView.setMenuCreator(creator);
        searchDeviceConnectedListView.setOnMenuItemClickListener(onConnectedMenuItemClickListener);
        searchDeviceConnectedListView.setOnItemClickListener(onConnectedItemClickListener);
        searchDeviceConnectedListView.setAdapter(connectedLinkSwipListAdapter);
        searchStopImageView = (ImageView)view.findViewById(R.id.fragment_link_search_stop_imageview);
        searchIconImageView = (ImageView)view.findViewById(R.id.fragment_link_search_icon_imageview);
        // Glide loads the connecting drawable into a target that wraps the search icon view.
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(searchIconImageView);
        Glide.with(getActivity()).load(R.drawable.illust_connecting).into(imageViewTarget);
        searchConnectedDeviceButton = (Button) view.findViewById(R.id.fragment_link_search_connect_button);
        searchConnectedDeviceButton.setOnClickListener(searchConnectedOnClickListener);
        searchDoneTextview   = (TextView) view.findViewById(R.id.fragment_link_search_device_scan_done_textview);
        searchDoneTextview.setOnClickListener(searchDoneOnClickListener);

        //검색화면 구성
        deviceScanProgressbarLayout = (RelativeLayout) view.findViewById(R.id.fragment_link_search_device_scan_progress_bar_layout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.fragment_link_search_device_scan_progress_bar);
        // Tints the scan spinner's indeterminate drawable. progressBar and deviceScanProgressbar
        // are found by the same id, so they refer to one widget.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#c84637"), PorterDuff.Mode.SRC_IN);
        deviceScanProgressbar = (ProgressBar) view.findViewById(R.id.fragment_link_search_device_scan_progress_bar);
        deviceScanCompressTextview  = (TextView) view.findViewById(R.id.fragment_link_search_device_scan_compress_wake_up_textview);
        deviceScanStateTextview  = (TextView) view.findViewById(R.id.fragment_link_search_device_scan_progress_bar_textview);
        deviceScanRefreshImageview  = (ImageView) view.findViewById(R.id.fragment_link_search_device_scan_progress_bar_refresh_imageview);
        deviceScanSwipeRefreshLayout  = (SwipeRefreshLayout) view.findViewById(R.id.fragment_link_search_device_swipe_refresh_layout);
        deviceScanSwipeRefreshLayout.setOnRefreshListener(scanDeviceRefreshListener);
        deviceScanShowListview  = (ListView) view.findViewById(R.id.fragment_link_search_device_scan_listview);
        deviceScanShowListview.setOnItemClickListener(scanDeviceOnItemClickListener);

        //콘텐츠의 끝

        return view;
    }

    /**
     * Gets the view model from the activity, so its state is shared with the host, and observes
     * the six slot LiveData objects with this fragment as lifecycle owner. A LiveData that already
     * holds a value delivers it once the fragment becomes active, which refills the slot fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //디바이스 정보를 받기 위한 핸들러 등록

        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);
        bleDeviceViewModel.getBluetoothAdeviceMutableLiveData().observe(this, bleAdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothBdeviceMutableLiveData().observe(this, bleBdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothCdeviceMutableLiveData().observe(this, bleCdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothDdeviceMutableLiveData().observe(this, bleDdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothEdeviceMutableLiveData().observe(this, bleEdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothFdeviceMutableLiveData().observe(this, bleFdeviceViewModelObserver);


    }

    /**
     * Leaving the screen stops scanning and clears initViewState, so the next observer update
     * resets the page.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopBleScanner();
        initViewState = false;
    }



    /**
     * Rebuilds the screen after one slot's model changes. With initViewState false, it stops
     * scanning and shows page 0 or 2 according to the count. With it true, it keeps the page,
     * resetting to page 0 only when nothing is connected and otherwise refreshing widgets for
     * state 1 or 2. It then pushes the model into both adapters and locks the search button at six
     * connections.
     */
    private void updateConnectedView(BleDeviceInfoModel bleDeviceInfoModel) {

        if(initViewState == true) {
            if (getDeviceConnectionCount() == 0) {
                searchConnectState = 0;
                searchStopImageView.setVisibility(View.GONE);
                searchIconImageView.setVisibility(View.GONE);
                searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                searchConnectedDeviceButton.setText(R.string.Search_manikin);
                backImageButton.setVisibility(View.GONE);
                titleTextView.setText(R.string.Connected_Manikins);
                viewFlipper.setDisplayedChild(0);
            } else {

                switch(searchConnectState) {
                    case 1:
                        // In state 1 with a device connected, the search page swaps the searching
                        // icon for the stop icon and shows the pull hint. This is the only place
                        // pull-to-refresh is enabled.
                        searchStopImageView.setVisibility(View.VISIBLE);
                        searchIconImageView.setVisibility(View.GONE);
                        deviceScanSwipeRefreshLayout.setEnabled(true);
                        deviceScanRefreshImageview.setVisibility(View.VISIBLE);
                        deviceScanStateTextview.setText(getString(R.string.pull_refresh));
                        break;
                    case 2:
                        searchStopImageView.setVisibility(View.GONE);
                        searchIconImageView.setVisibility(View.GONE);
                        searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                        searchConnectedDeviceButton.setText(R.string.Search_manikin);
                        backImageButton.setVisibility(View.GONE);
                        titleTextView.setText(R.string.Connected_Manikins);
                        break;
                }

            }

        } else {
            stopBleScanner();
            if (getDeviceConnectionCount() == 0) {
                searchConnectState = 0;
                searchStopImageView.setVisibility(View.GONE);
                searchIconImageView.setVisibility(View.GONE);
                searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                searchConnectedDeviceButton.setText(R.string.Search_manikin);
                backImageButton.setVisibility(View.GONE);
                titleTextView.setText(R.string.Connected_Manikins);
                viewFlipper.setDisplayedChild(0);
            } else {
                searchConnectState = 2;
                searchStopImageView.setVisibility(View.GONE);
                searchIconImageView.setVisibility(View.GONE);
                searchConnectedDeviceButton.setVisibility(View.VISIBLE);
                searchConnectedDeviceButton.setText(R.string.Search_manikin);
                backImageButton.setVisibility(View.GONE);
                titleTextView.setText(R.string.Connected_Manikins);
                viewFlipper.setDisplayedChild(2);
            }
        }


        // The adapters are updated after the page is chosen, and connectionState decides between
        // add and remove. A disconnected model is removed from both the scan list and the
        // connected list.
        if(bleDeviceScanAdapter != null) {
            if(bleDeviceInfoModel.connectionState == true) {
                bleDeviceScanAdapter.setConnectionDevice(bleDeviceInfoModel);
            } else {
                bleDeviceScanAdapter.removeBluetoothDevice(bleDeviceInfoModel);
            }
        }

        if(connectedLinkSwipListAdapter != null) {
            if(bleDeviceInfoModel.connectionState == true) {
                connectedLinkSwipListAdapter.setBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            } else {
                connectedLinkSwipListAdapter.removeBleBleDeviceInfoModelArrayList(bleDeviceInfoModel);
            }
        }


        // At exactly six connections, searching is blocked: the state is forced to 2, the
        // connected page shows, and the button is dimmed to 30% opacity and made unclickable. Any
        // lower count restores full opacity and clicks.
        if( getDeviceConnectionCount()  ==  6) {
            searchConnectState = 2;
            viewFlipper.setDisplayedChild(2);
            searchConnectedDeviceButton.setAlpha(0.3f);
            searchConnectedDeviceButton.setClickable(false);
        } else {
            searchConnectedDeviceButton.setAlpha(1.0f);
            searchConnectedDeviceButton.setClickable(true);
        }
    }


    /**
     * Counts the slots A to F whose model is present and marked connected, giving 0 to 6. For
     * example, A connected, B null, C disconnected and the rest null gives 1.
     */
    private int getDeviceConnectionCount() {
        int count = 0;
        if(bleDeviceInfoModelA != null && bleDeviceInfoModelA.connectionState == true) {
            count ++;
        }

        if(bleDeviceInfoModelB != null && bleDeviceInfoModelB.connectionState == true) {
            count ++;
        }

        if(bleDeviceInfoModelC != null && bleDeviceInfoModelC.connectionState == true) {
            count ++;
        }

        if(bleDeviceInfoModelD != null && bleDeviceInfoModelD.connectionState == true) {
            count ++;
        }

        if(bleDeviceInfoModelE != null && bleDeviceInfoModelE.connectionState == true) {
            count ++;
        }

        if(bleDeviceInfoModelF != null && bleDeviceInfoModelF.connectionState == true) {
            count ++;
        }

        return count;
    }


    /**
     * Starts a low-latency scan after checking, in order: BLE support, four permissions, Bluetooth
     * being on, and a location provider being on. It returns true when a scan is running,
     * including one that was already running. It returns false on any failed check.
     */
    private boolean  startBleScanner() {

        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            int permissionFineLocationCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCoareLocationCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionBleCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH);
            int permissionBleAdminCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_ADMIN);

            // If any of the four permissions is missing, all four are requested together.
            if (!(permissionFineLocationCheck == PackageManager.PERMISSION_GRANTED)
                    || !(permissionCoareLocationCheck == PackageManager.PERMISSION_GRANTED)
                    || !(permissionBleCheck == PackageManager.PERMISSION_GRANTED)
                    || !(permissionBleAdminCheck == PackageManager.PERMISSION_GRANTED)) {
                // performClick runs searchDoneOnClickListener synchronously, which stops any scan
                // and shows page 0 or 2 before the prompt appears. The same step repeats for each
                // failure below.
                if (searchDoneTextview != null) {
                    searchDoneTextview.performClick();
                    searchDoneTextview.setPressed(true);
                }
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN}, REQUEST_ENABLE_BT);
                return false;
            }


            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            // An exception from either provider check leaves that flag false, so the provider
            // counts as off.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {
            }

            // When the adapter is off, the system prompt to enable Bluetooth is launched instead
            // of a scan.
            if (!bluetoothAdapter.isEnabled()) {
                if (searchDoneTextview != null) {
                    searchDoneTextview.performClick();
                    searchDoneTextview.setPressed(true);
                }
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                return false;
            }

            // At least one of the GPS and network location providers must be on. If both are off,
            // the user is pointed to the location settings screen.
            if (!gps_enabled && !network_enabled) {
                if (searchDoneTextview != null) {
                    searchDoneTextview.performClick();
                    searchDoneTextview.setPressed(true);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Location services not enabled.\nPlease enable location services")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                try {
                                    getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                } catch (Exception ignored) {
                                }
                                dialog.cancel();
                            }
                        });
                builder.show();
                return false;
            }


            // Only a call made while no scan is running sets up a scan; a repeat call returns true
            // without a second startScan.
            if(bleScanState == false) {
                bleScanState = true;
                deviceScanProgressbarLayout.setVisibility(View.VISIBLE);
                deviceScanCompressTextview.setVisibility(View.VISIBLE);
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                ScanSettings scanSetting = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                // A single empty filter matches every advertisement, so all filtering happens in
                // onScanResult.
                List<ScanFilter> scanFilters = Arrays.asList(new ScanFilter.Builder().build());
                scanCallbackClass = new ScanCallbackClass();
                bluetoothLeScanner.startScan(scanFilters, scanSetting, scanCallbackClass);
                deviceScanStateTextview.setText(R.string.Searching);
                deviceScanRefreshImageview.setVisibility(View.GONE);
                deviceScanProgressbar.setVisibility(View.VISIBLE);
                deviceScanSwipeRefreshLayout.setEnabled(false);
            }
            return true;
        }

        return false;
    }


    /**
     * Clears the scan flag first, then stops the scan only if a callback and scanner were set up.
     * With no scan running, the call only clears the flag.
     */
    private void stopBleScanner() {
        bleScanState = false;
        if (scanCallbackClass != null && bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallbackClass);
        }
    }

    /**
     * Observer for slot A; the observers for B to F below follow the same pattern. It stores the
     * new model in its slot field before calling updateConnectedView, because that method counts
     * connections from the slot fields. The cast assumes the LiveData carries a
     * BleDeviceInfoModel.
     */
    private Observer bleAdeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            bleDeviceInfoModelA = (BleDeviceInfoModel)o;
            updateConnectedView(bleDeviceInfoModelA);
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    private Observer bleBdeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {

            bleDeviceInfoModelB = (BleDeviceInfoModel)o;
            updateConnectedView(bleDeviceInfoModelB);
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    private Observer bleCdeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {

            bleDeviceInfoModelC = (BleDeviceInfoModel)o;
            updateConnectedView(bleDeviceInfoModelC);
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    private Observer bleDdeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {

            bleDeviceInfoModelD = (BleDeviceInfoModel)o;
            updateConnectedView(bleDeviceInfoModelD);
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    private Observer bleEdeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {

            bleDeviceInfoModelE = (BleDeviceInfoModel)o;
            updateConnectedView(bleDeviceInfoModelE);
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };

    /**
     * Slot F is the last of the six slots that are counted toward the limit of six connections.
     */
    private Observer bleFdeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {

            bleDeviceInfoModelF = (BleDeviceInfoModel)o;
            updateConnectedView(bleDeviceInfoModelF);
            Log.i("DeviceInfoView", "CallBack " + getDeviceConnectionCount());
        }
    };


}
