/*
 * Backs the list of BLE advertisers found by a scan, with one row per ScanResult that addDevice
 * keeps once per device. A second list of connected BleDeviceInfoModel entries never forms rows of
 * its own. getView looks a row's device up in it by address to switch that row into a connected
 * layout with a letter, a manufacturer logo and a color badge. requestConnectionState and
 * requestConnectionDevice mark a single pending connection: setRequestConnectionDevice sets them,
 * and setConnectionDevice or removeBluetoothDevice clear them for the matching device. Until then,
 * getView shows a progress bar on that row. The badge color and number are taken from the
 * manufacturer-specific data in each row's advertising record.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.HSModelIdentifier;

import java.util.ArrayList;

public class BleDeviceScanAdapter extends BaseAdapter {
    /**
     * Row source; getCount, getItem, getBluetoothDevice and getView index into it.
     */
    private ArrayList<ScanResult> bluetoothScanResultArrayList;
    /**
     * Connected devices, consulted only by address in getView, so a connected device is drawn only
     * while its scan result is also in the row list.
     */
    private ArrayList<BleDeviceInfoModel> connectionBluetoothDeviceArrayList;
    private LayoutInflater inflater;
    /**
     * True while a connection to requestConnectionDevice is pending; the two fields are set
     * together and cleared together.
     */
    private boolean requestConnectionState = false;
    private BluetoothDevice requestConnectionDevice = null;

    public BleDeviceScanAdapter(Activity activity) {
        super();
        inflater = activity.getLayoutInflater();
        bluetoothScanResultArrayList = new ArrayList<>();
        connectionBluetoothDeviceArrayList = new ArrayList<>();
    }


    /**
     * A device already listed has its ScanResult replaced at the same index, so fresh advertising
     * data updates the row without reordering. A new device is appended to the end.
     */
    public void addDevice(ScanResult scanResult) {
        boolean deviceOverlapped = false;
        int deviceIndex = 0;

        for (deviceIndex = 0; deviceIndex < bluetoothScanResultArrayList.size(); deviceIndex++) {
            if (bluetoothScanResultArrayList.get(deviceIndex).getDevice().equals(scanResult.getDevice())) {
                deviceOverlapped = true;
                break;
            }
        }

        if (!deviceOverlapped) {
            bluetoothScanResultArrayList.add(scanResult);
            notifyDataSetChanged();
        } else {
            bluetoothScanResultArrayList.set(deviceIndex, scanResult);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the pending request only when the connected device is the one requested. The model is
     * always appended with no duplicate check, so isDeviceOnConnection then returns the earliest
     * entry for that address.
     */
    public void setConnectionDevice(BleDeviceInfoModel bleDeviceInfoModel) {
        if (requestConnectionDevice != null
            && requestConnectionState
            && requestConnectionDevice.equals(bleDeviceInfoModel.bluetoothDevice)) {
            requestConnectionState = false;
            requestConnectionDevice = null;
        }

        connectionBluetoothDeviceArrayList.add(bleDeviceInfoModel);
        notifyDataSetChanged();
    }

    /**
     * Compares address strings and returns the first connected model with the same address, or
     * null when the device is not connected.
     */
    public BleDeviceInfoModel isDeviceOnConnection(BluetoothDevice bluetoothDevice) {
        for (int i = 0; i < connectionBluetoothDeviceArrayList.size(); i++) {
            if(connectionBluetoothDeviceArrayList.get(i).bluetoothDevice.getAddress().compareTo(bluetoothDevice.getAddress()) == 0) {
                return connectionBluetoothDeviceArrayList.get(i);
            }
        }
        return null;
    }

    /**
     * Empties both lists but leaves any pending request fields as they were.
     */
    public void clear() {
        bluetoothScanResultArrayList.clear();
        connectionBluetoothDeviceArrayList.clear();
        notifyDataSetChanged();
    }

    public BluetoothDevice getBluetoothDevice(int position) {
        // Positions past the end return null; a negative position still reaches get and throws.
        if (position < bluetoothScanResultArrayList.size()) {
            return bluetoothScanResultArrayList.get(position).getDevice();
        } else {
            return null;
        }
    }

    /**
     * Clears a pending request for the same address, then removes the first address match from the
     * connected list and from the scan rows. The device therefore drops out of the list until
     * addDevice sees it advertise again.
     */
    public void removeBluetoothDevice(BleDeviceInfoModel removeBleDeviceInfoModel) {

        if (requestConnectionDevice != null
            && requestConnectionState
            && requestConnectionDevice.getAddress().compareTo(removeBleDeviceInfoModel.bluetoothDevice.getAddress()) == 0) {
            requestConnectionState = false;
            requestConnectionDevice = null;
        }
        // Find in BluetoothConnectionArray
        for (int i = 0; i < connectionBluetoothDeviceArrayList.size(); i++) {
            if(connectionBluetoothDeviceArrayList.get(i).bluetoothDevice.getAddress().compareTo(removeBleDeviceInfoModel.bluetoothDevice.getAddress()) == 0) {
                connectionBluetoothDeviceArrayList.remove(i);
                break;
            }
        }

        // Find BluetoothScan
        for (int i = 0; i < bluetoothScanResultArrayList.size(); i++) {
            if(bluetoothScanResultArrayList.get(i).getDevice().getAddress().compareTo(removeBleDeviceInfoModel.bluetoothDevice.getAddress()) == 0) {
                bluetoothScanResultArrayList.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean getRequestConnectionState() {
        return requestConnectionState;
    }

    /**
     * Only one request is tracked, so a second call replaces the first device.
     */
    public void setRequestConnectionDevice(BluetoothDevice bluetoothDevice) {
        requestConnectionState = true;
        requestConnectionDevice = bluetoothDevice;
    }

    @Override
    public int getCount() {
        // Only scan results count as rows; connected entries do not add rows.
        return bluetoothScanResultArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return bluetoothScanResultArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View scanView;
        // ReUse View
        TrainingClassAssessmentFragment.TrainingClassAssessmentFragmentScanDeviceViewHolder viewHolder;

        // General ListView optimization code.
        if (convertView == null) {
            // The holder caches only the name view; the other views are looked up by id on each
            // bind.
            scanView = inflater.inflate(R.layout.fragment_training_class_assessment_device_listview_cell, null);
            viewHolder = new TrainingClassAssessmentFragment.TrainingClassAssessmentFragmentScanDeviceViewHolder();
            viewHolder.deviceNameTextView = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview);
            scanView.setTag(viewHolder);
        } else {
            scanView = convertView;
            viewHolder = (TrainingClassAssessmentFragment.TrainingClassAssessmentFragmentScanDeviceViewHolder) scanView.getTag();
        }

        final BluetoothDevice bluetoothDevice = bluetoothScanResultArrayList.get(i).getDevice();
        final ScanResult scanResult = bluetoothScanResultArrayList.get(i);

        // Collect the manufacturer specific data (AD type 0xff) from the advertising record.
        byte[] manuf = new byte[4];
        byte[] scanRecord = scanResult.getScanRecord().getBytes();
        int type = 0;
        int len = 0;
        int value = 0;
        int count = 0;

        // Walks the record as length, type, data structures, where the length counts the type
        // byte. For bytes 3, 0xff, p, q: k=0 reads len 3; k=1 reads type 0xff and sets count to 1;
        // k=2 stores p in manuf[0]; k=3 stores q in manuf[1] and, with count reaching 3, resets to
        // read the next length. A length byte of 0 ends the structure right after its type and
        // first data byte.
        for (int k = 0; k < scanRecord.length; k++) {
            if (type == 0) {
                type = 1;
                len = scanRecord[k] & 0xff;
            } else if ( type == 1) {
                type = 2;
                value = scanRecord[k] & 0xff;
                count++;
            } else if ( type == 2) {
                if (value == 0xff && count - 1 < manuf.length) {
                    manuf[count - 1] = scanRecord[k];
                }
                count++;
                if (count >= len) {
                    type = 0;
                    count = 0;
                }
            }
        }

        // color comes from the third data byte (length 4 or more) and number from the fourth
        // (length 5 or more). Both are signed, so values above 127 are negative and match no color
        // case.
        byte color = manuf[2];
        byte number = manuf[3];

        // A non-null result selects the connected layout for this row; null selects the scan
        // layout.
        BleDeviceInfoModel isDeviceConnection = isDeviceOnConnection(bluetoothDevice);
        TextView studentTypeTextView = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_type_textview);
        // Hidden by default and shown only for deviceId 0 to 5 below, so unconnected rows never
        // show a letter.
        studentTypeTextView.setVisibility(View.GONE);
        if (isDeviceConnection != null) {
            Log.i("Connection Device", "Connection " + i);

            String deviceId = "X";

            switch(isDeviceConnection.deviceId) {
                case 0:
                    deviceId = "A";
                    studentTypeTextView.setText(deviceId);
                    studentTypeTextView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    deviceId = "B";
                    studentTypeTextView.setText(deviceId);
                    studentTypeTextView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    deviceId = "C";
                    studentTypeTextView.setText(deviceId);
                    studentTypeTextView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    deviceId = "D";
                    studentTypeTextView.setText(deviceId);
                    studentTypeTextView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    deviceId = "E";
                    studentTypeTextView.setText(deviceId);
                    studentTypeTextView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    deviceId = "F";
                    studentTypeTextView.setText(deviceId);
                    studentTypeTextView.setVisibility(View.VISIBLE);
                    break;
            }

            // The logo is hidden first and shown only for the five listed manufacturers. A null
            // identifier or manufacturer leaves it hidden.
            ImageView imageView = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_manufacture_imageview);
            imageView.setVisibility(View.GONE);

            HSModelIdentifier hsModelIdentifier = isDeviceConnection.hsModelIdentifier;
            if (hsModelIdentifier != null && hsModelIdentifier.hsManikinManufacturer != null) {
                switch (hsModelIdentifier.hsManikinManufacturer) {
                    case Nasco:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.nascohealthcare);
                        break;
                    case Ambu:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.ambu_logo);
                        break;
                    case BestCPR:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.best_cpr_logo);
                        break;
                    case Prestan:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.prestan_logo);
                        break;
                    case ThreeBScientific:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.three_b_logo);
                        break;
                    default:
                        imageView.setVisibility(View.GONE);
                        break;

                }
            }

            Log.i("Color Number ", color + " " + number);
            // Hides the scan layout's badge because this connected row uses its own badge layout.
            // The other branch mirrors this step.
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_layout)
                .setVisibility(View.GONE);

            // Color 1 to 6 selects round_color_id_0 to round_color_id_5, one below the color
            // value. Color 0 hides both the badge and its number.
            if (color != 0) {

                RelativeLayout colorIdRelativeLayout = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connect_color_number_layout);
                colorIdRelativeLayout.setVisibility(View.VISIBLE);

                switch (color) {
                    case 1:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_0);
                        break;
                    case 2:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_1);
                        break;
                    case 3:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_2);
                        break;
                    case 4:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_3);
                        break;
                    case 5:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_4);
                        break;
                    case 6:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_5);
                        break;
                }

                TextView colorNumberTextView = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connect_color_number_number_textview);
                // A zero number hides the number while the badge color stays visible.
                if (number != 0) {
                    colorNumberTextView.setVisibility(View.VISIBLE);
                    colorNumberTextView.setText(String.valueOf(number));
                } else {
                    colorNumberTextView.setVisibility(View.GONE);
                }
            } else{

                RelativeLayout colorIdRelativeLayout = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connect_color_number_layout);
                TextView colorNumberTextView = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connect_color_number_number_textview);

                colorIdRelativeLayout.setVisibility(View.GONE);
                colorNumberTextView.setVisibility(View.GONE);
            }

            // Connection State Indicator.
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_state_imageview).setVisibility(View.VISIBLE);
            // Connected rows show the advertised name as-is, without the zero-byte cut used for
            // unconnected rows.
            viewHolder.deviceNameTextView.setText(scanResult.getScanRecord().getDeviceName());
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview).setVisibility(View.VISIBLE);
            // Connection Progress Bar
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_progressbar).setVisibility(View.INVISIBLE);

        } else {
            Log.i("Connection Device", "Not Connection");

            // Set device name
            if (scanResult != null) {
                // Copies bytes up to the first zero byte, casting each to a char. For example, the
                // bytes H, S, 0, x give "HS".
                String name = scanResult.getScanRecord().getDeviceName();
                byte[] array = name.getBytes();

                String nameStr = "";
                for (int k = 0; k < array.length; k++) {
                    if (array[k] == 0) {
                        break;
                    }
                    nameStr += (char)array[k];
                }

                Log.i("Scan name", name + " " + name.length());

                viewHolder.deviceNameTextView.setText(nameStr);
            }

            Log.i("Color Number ", color + " " + number);
            // Hides the connected badge so a recycled connected cell does not keep it.
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connect_color_number_layout)
                .setVisibility(View.GONE);
            // Same color and number mapping as the connected branch, applied to the scan layout's
            // badge views.
            if (color != 0) {

                RelativeLayout colorIdRelativeLayout = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_layout);
                colorIdRelativeLayout.setVisibility(View.VISIBLE);

                switch (color) {
                    case 1:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_0);
                        break;
                    case 2:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_1);
                        break;
                    case 3:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_2);
                        break;
                    case 4:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_3);
                        break;
                    case 5:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_4);
                        break;
                    case 6:
                        colorIdRelativeLayout.setBackgroundResource(R.drawable.round_color_id_5);
                        break;
                }

                TextView colorNumberTextView = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_number_textview);
                if (number != 0) {
                    colorNumberTextView.setVisibility(View.VISIBLE);
                    colorNumberTextView.setText(String.valueOf(number));
                } else {
                    colorNumberTextView.setVisibility(View.GONE);
                }
            } else{

                RelativeLayout colorIdRelativeLayout = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_layout);
                TextView colorNumberTextView = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_number_textview);

                colorIdRelativeLayout.setVisibility(View.GONE);
                colorNumberTextView.setVisibility(View.GONE);
            }

            // Manufacturer Logo
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_manufacture_imageview).setVisibility(View.GONE);

            // Connection State Indicator.
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_state_imageview).setVisibility(View.INVISIBLE);
            // Device Name
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview).setVisibility(View.VISIBLE);
            // Progress
            scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_progressbar).setVisibility(View.INVISIBLE);

            // Only an unconnected row whose device is the pending request gets this overlay, which
            // hides the name, logo, indicator and scan badge and shows the progress bar instead.
            if (requestConnectionDevice != null
                && requestConnectionState
                && requestConnectionDevice.equals(bluetoothDevice)) {

                if (scanResult != null) {
                    String deviceName = scanResult.getScanRecord().getDeviceName();
                    byte[] record = deviceName.getBytes();

                    String nameStr = "";
                    for (int k = 0; k < record.length; k++) {
                        if (record[k] == 0) {
                            break;
                        } else {
                            char ch = (char)record[k];
                            nameStr += ch;
                        }
                    }

                    // The name is set even though its view was just hidden, so it is already in
                    // place when a later bind shows it again.
                    viewHolder.deviceNameTextView.setText(nameStr);
                }

                // Manufacturer Logo
                scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_manufacture_imageview).setVisibility(View.GONE);

                // Connection State Indicator.
                scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_state_imageview).setVisibility(View.INVISIBLE);
                // Device Name
                scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview).setVisibility(View.INVISIBLE);
                // Scan color number
                scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_scan_color_number_layout).setVisibility(View.INVISIBLE);
                // Progress
                ProgressBar progressBar = scanView.findViewById(R.id.fragment_training_class_assessment_device_listview_cell_connection_progressbar);
                // Tints the spinner only when it has an indeterminate drawable; SRC_IN redraws
                // that drawable in the fixed color while keeping its shape.
                if (progressBar.getIndeterminateDrawable() != null) {
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#c84637"), PorterDuff.Mode.SRC_IN);
                }
                progressBar.setVisibility(View.VISIBLE);


            }
        }

        return scanView;
    }
}
