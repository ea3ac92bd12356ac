/*
 * Lists nearby Bluetooth LE devices that advertise a given service value and hands the one the
 * user taps to MainActivity for connecting. Creating the dialog builds the list adapter, gets the
 * system Bluetooth adapter and starts a scan after a 500 ms delay. Each scan result is parsed on
 * the UI thread by ParseRecord into AD type to hex string, and only named devices whose type 0x14
 * entry reads "FEEA" are added to BleDeviceScanAdapter. A tap looks up the device by position,
 * calls MainActivity.connectBleDevice and dismisses; Cancel and onPause stop the scan.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ConnectKitDialogFragment extends DialogFragment {

    /**
     * Holds the matching devices shown in the list; the scan callback adds to it and the item
     * click listener reads from it.
     */
    private BleDeviceScanAdapter bleDeviceScanAdapter;
    /**
     * Null on hardware without Bluetooth, in which case scanLeDevice does nothing.
     */
    private BluetoothAdapter bluetoothAdapter;

    private boolean bleEnalbeState = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_kit_dialog, null);


        bleDeviceScanAdapter = new BleDeviceScanAdapter(getActivity());

        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();


        ListView listView = (ListView)view.findViewById(R.id.fragment_connect_kit_dialog_listview);
        listView.setAdapter(bleDeviceScanAdapter);
        listView.setOnItemClickListener(this.onItemClickListener);


        // Scanning is requested as soon as the dialog is built, before it is shown.
        scanLeDevice(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        builder.setTitle(R.string.Title_addakit);

        // Stops the scan before dismissing so scanCallback no longer feeds the adapter.
        builder.setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scanLeDevice(false);
                ConnectKitDialogFragment.this.dismiss();
            }
        });

        return builder.create();
    }



    /**
     * With enable true, schedules startLeScan on the calling thread's looper after 500 ms; with
     * false, stops the scan at once. Both use the same scanCallback instance, which stopLeScan
     * needs to match the running scan.
     */
    private void scanLeDevice(final boolean enable) {


        if(this.bluetoothAdapter != null) {

            if (enable) {


                // Starts scanning after a short delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    bluetoothAdapter.startLeScan(scanCallback);

                    }
                }, 500);




            } else {

                this.bluetoothAdapter.stopLeScan(scanCallback);
            }

        }
    }



    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Returns null if position is past the end of the list.
            BluetoothDevice bluetoothDevice = bleDeviceScanAdapter.getBluetoothDevice(position);

            // The host activity must be a MainActivity; any other host makes this cast throw
            // ClassCastException.
            MainActivity mainActivity = (MainActivity)ConnectKitDialogFragment.this.getActivity();

            mainActivity.connectBleDevice(bluetoothDevice);


            ConnectKitDialogFragment.this.dismiss();
        }
    };





    /**
     * Runs for every advertisement received, on a thread chosen by the Bluetooth stack, so parsing
     * and list updates are posted to the UI thread.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            // Unnamed devices are skipped, and so are results that arrive after the fragment has
            // left its activity, since getActivity() then returns null.
            if(device.getName() != null && ConnectKitDialogFragment.this.getActivity() != null) {

                ConnectKitDialogFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Map<Integer,String> blueToothDevicesRecordString =  ParseRecord(scanRecord);

                        if( blueToothDevicesRecordString != null ){
                            // Only the entry stored under AD type 0x14 is checked; records without
                            // that type are ignored.
                            if(blueToothDevicesRecordString.containsKey(0x14)  ) {
                                String aokSenseHeleayServiceUUID  = blueToothDevicesRecordString.get(0x14);

                                // Because ParseRecord reverses byte order, advertised data bytes
                                // EA FE arrive here as "FEEA". A device seen again goes through
                                // addDevice, which keeps it to a single row.
                                if("FEEA".equals(aokSenseHeleayServiceUUID)&&!device.getName().isEmpty()){
                                    bleDeviceScanAdapter.addDevice(device, scanRecord);
                                    bleDeviceScanAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }

        }
    };

    // Splits the advertising record into AD type -> data as a hex string
    private Map<Integer,String> ParseRecord(byte[] scanRecord) {
        // Each AD structure is a length byte, a type byte and length minus one data bytes; for
        // example 03 14 EA FE gives Len 3, Type 0x14 and data EA FE, stored as 0x14 -> "FEEA".
        Map<Integer,String> blueToothDevicesRecordString = new HashMap<Integer,String>();
        //Parse Rule
        //| Len/Type    |  D..D
        //| 1char+1oct  |  Len-1 mean data length
        //| D...D       | .....
        //| Len/Type    | D...D
        int record_tail_index = 0;

        while(record_tail_index < scanRecord.length){

            byte temp_rec[] = null;
            // Masking with 0xFF reads the length as unsigned, so a byte 0x80 gives 128 rather than
            // -128.
            int Len = scanRecord[record_tail_index++] & 0xFF;
            // A zero length stops parsing, so any bytes after it are ignored.
            if ( Len == 0x00) {break;} //Error Len == 0x00

            if ( record_tail_index >= scanRecord.length) {break;} //Error no Type byte

            int Type = (int)scanRecord[record_tail_index++];

            if ( Type == 0x00) {break;} //Error Type == 0x00

            // Guarantees the copy below stays inside scanRecord; a truncated structure ends the
            // parse and keeps the entries read so far.
            if ( Len - 1 > scanRecord.length - record_tail_index) {break;} //Error Len exceeds record

            //Read sub byte data
            int i = 0;

            temp_rec =Arrays.copyOfRange(scanRecord, record_tail_index, record_tail_index+Len-1);
            // Advances past the data so the next loop iteration reads the following length byte.
            record_tail_index = record_tail_index + Len-1;

            // Len 1 yields an empty copy, so a structure with no data adds no entry.
            if(temp_rec != null && temp_rec.length > 0) {
                StringBuilder stringBuilder = new StringBuilder(temp_rec.length * 2);
                // Bytes are written last to first, turning a little-endian field into readable
                // hex.
                for(i=temp_rec.length-1;i>= 0;i--) //Rule reverse
                {
                    stringBuilder.append(String.format("%02X", temp_rec[i]));
                }

                // A repeated type overwrites the earlier entry, so only the last structure of each
                // type is kept.
                blueToothDevicesRecordString.put(Type,stringBuilder.toString());
            }

        }
        return blueToothDevicesRecordString;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the scan when the dialog's host goes to the background.
        scanLeDevice(false);
    }

    //BleDeviceScanAdapter
    class BleDeviceScanAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private ArrayList<BluetoothDevice> bluetoothDeviceArrayList;

        /**
         * Adds a device not yet listed; for one already listed (BluetoothDevice equality compares
         * hardware addresses) it replaces the stored object only when the name has changed,
         * keeping its row position.
         */
        public void addDevice(BluetoothDevice bluetoothDevice, byte[] scanRecord) {


            if(!bluetoothDeviceArrayList.contains(bluetoothDevice)){
                bluetoothDeviceArrayList.add(bluetoothDevice);
            }else{
                int i = bluetoothDeviceArrayList.indexOf(bluetoothDevice);
                BluetoothDevice bluetoothDeviceSaved = bluetoothDeviceArrayList.get(i);
                if(bluetoothDeviceSaved.getName().compareTo(bluetoothDevice.getName())!=0){
                    bluetoothDeviceArrayList.remove(i);
                    bluetoothDeviceArrayList.add(i,bluetoothDevice);
                }
                Log.i("Find save device", bluetoothDevice.getName());
            }

        }


        /**
         * Takes the inflater from the activity; the device list starts empty.
         */
        public BleDeviceScanAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
            bluetoothDeviceArrayList = new ArrayList<BluetoothDevice>();
        }

        public void clear() {
            bluetoothDeviceArrayList.clear();
        }

        @Override
        public int getCount() {
            return bluetoothDeviceArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return bluetoothDeviceArrayList.get(position);
        }

        /**
         * Bounds-checked lookup used by the click listener; a position at or past the end yields
         * null instead of throwing.
         */
        public BluetoothDevice getBluetoothDevice(int position){
            if(position < bluetoothDeviceArrayList.size()){
                return bluetoothDeviceArrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private  boolean deviceDetail = false;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new cell and fills in only the device name.
            View view = inflater.inflate(R.layout.fragment_connect_kit_dialog_listview_cell, null);



            TextView nameTextView = (TextView) view.findViewById(R.id.fragment_connect_kit_dialog_listview_cell_name_textview);
            nameTextView.setText(bluetoothDeviceArrayList.get(position).getName());


            return view;
        }
    }



}
