/*
 * Backs a ListView of connected BLE devices, with one row per BleDeviceInfoModel. Callers push
 * updates through setBleDeviceInfoModelArrayList, which replaces the entry for the same
 * bluetoothDevice or appends a new one, and they drop entries through
 * removeBleBleDeviceInfoModelArrayList, which matches on device plus deviceId. Each of these
 * changes calls notifyDataSetChanged so that getView rebinds the rows. The showDeviceInfo flag,
 * flipped by setShowDeviceInfo, switches every row at once between the student name and the
 * nickname with a model and serial line.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

import java.util.ArrayList;

public class BleConnectedDeviceAdapter extends BaseAdapter {
    /**
     * Used only to inflate new cells in getView.
     */
    private Context context;
    /**
     * Row source in display order; getCount, getItem, getBleDeviceInfoModel and getView all index
     * into it.
     */
    private ArrayList<BleDeviceInfoModel> bleDeviceInfoModelArrayList;
    /**
     * False shows studentName and hides the kit number line; true shows nickName plus the model
     * and serial line. clear() sets it back to false.
     */
    private boolean showDeviceInfo = false;

    /**
     * Caches the six cell views so a recycled row is rebound without looking each view up again.
     */
    class ViewHolder {
        TextView studentTypeTextView;
        TextView studentNameTextview;
        TextView studentKitNumberTextview;
        ImageView breatchStateImageview;
        RelativeLayout colorIdLayout;
        TextView colorIdNumberTextView;

        public ViewHolder(View view) {
            studentTypeTextView = view.findViewById(R.id.fragment_training_class_assessment_connected_device_listview_cell_connection_type_textview);
            studentNameTextview = view.findViewById(R.id.fragment_training_class_assessment_connected_device_listview_cell_name_textview);
            breatchStateImageview = view.findViewById(R.id.fragment_training_class_assessment_connected_device_listview_cell_breath_sensor_state_imageview);
            studentKitNumberTextview = view.findViewById(R.id.fragment_training_class_assessment_connected_device_listview_cell_device_number_textview);
            colorIdLayout = view.findViewById(R.id.fragment_training_class_assessment_connected_device_listview_cell_color_number_layout);
            colorIdNumberTextView = view.findViewById(R.id.fragment_training_class_assessment_connected_device_listview_cell_color_number_number_textview);

            // getView recovers the holder through getTag, so it depends on this line; without it
            // the cast there yields null and the first field access throws.
            view.setTag(this);
        }
    }

    public BleConnectedDeviceAdapter(Context context) {
        super();
        this.context = context;

        bleDeviceInfoModelArrayList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return bleDeviceInfoModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return bleDeviceInfoModelArrayList.get(position);
    }

    /**
     * After the loop, index is the position of the first entry whose bluetoothDevice equals the
     * new one; with no match it ends at size() and the model is appended. Replacing in place keeps
     * an updated device on the same row instead of moving it to the end.
     */
    public void setBleDeviceInfoModelArrayList(BleDeviceInfoModel bleDeviceInfoModel) {
        int index = 0;
        boolean deviceOverlapped = false;
        for (index = 0; index < bleDeviceInfoModelArrayList.size(); index++) {
            if (bleDeviceInfoModelArrayList.get(index).bluetoothDevice.equals(bleDeviceInfoModel.bluetoothDevice)) {
                deviceOverlapped = true;
                break;
            }
        }

        if (deviceOverlapped) {
            bleDeviceInfoModelArrayList.set(index, bleDeviceInfoModel);
        } else {
            bleDeviceInfoModelArrayList.add(bleDeviceInfoModel);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry that matches both bluetoothDevice and deviceId, so an entry for
     * the same device with a different deviceId is kept. It notifies even when nothing was
     * removed.
     */
    public void removeBleBleDeviceInfoModelArrayList(BleDeviceInfoModel bleDeviceInfoModel) {
        for (int index = 0; index < bleDeviceInfoModelArrayList.size(); index++) {
            if (bleDeviceInfoModelArrayList.get(index).bluetoothDevice.equals(bleDeviceInfoModel.bluetoothDevice)
                && bleDeviceInfoModelArrayList.get(index).deviceId == bleDeviceInfoModel.deviceId) {
                bleDeviceInfoModelArrayList.remove(index);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public BleDeviceInfoModel getBleDeviceInfoModel(int position) {
        return bleDeviceInfoModelArrayList.get(position);
    }

    /**
     * Flips the flag, rebinds every row in the new mode and returns the new state; for example, a
     * call while the flag is false returns true.
     */
    public boolean setShowDeviceInfo() {
        if (showDeviceInfo) {
            showDeviceInfo = false;
        } else {
            showDeviceInfo = true;
        }

        notifyDataSetChanged();

        return showDeviceInfo;
    }

    public boolean getShowDeviceInfo() {
        return showDeviceInfo;
    }

    /**
     * Empties the rows and turns the info mode off, but does not call notifyDataSetChanged.
     */
    public void clear() {
        showDeviceInfo = false;
        bleDeviceInfoModelArrayList.clear();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated cell gets a holder; a recycled convertView already carries one
        // as its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_training_class_assessment_connected_device_listview_cell, null);
            // The holder stores itself as the view's tag.
            new ViewHolder(convertView);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        final BleDeviceInfoModel bleDeviceInfoModel = bleDeviceInfoModelArrayList.get(position);
        if (showDeviceInfo) {
            viewHolder.studentNameTextview.setText(bleDeviceInfoModel.nickName);
            // Requires a serialNumber of at least 9 characters, otherwise substring throws. For
            // example, modelNumber "M" with serial "123456789" gives "M 1234 56789", and any
            // characters after the ninth are dropped.
            String modelInfo = bleDeviceInfoModel.modelNumber + " " + bleDeviceInfoModel.serialNumber.substring(0, 4) + " " + bleDeviceInfoModel.serialNumber.substring(4, 9);
            viewHolder.studentKitNumberTextview.setVisibility(View.VISIBLE);
            viewHolder.studentKitNumberTextview.setText(modelInfo);
        } else {
            viewHolder.studentNameTextview.setText(bleDeviceInfoModel.studentName);
            viewHolder.studentKitNumberTextview.setVisibility(View.GONE);
        }

        // deviceId values 0 to 5 map to the letters A to F; any other value leaves the text view
        // as it was last set.
        switch(bleDeviceInfoModel.deviceId) {
            case 0:
                viewHolder.studentTypeTextView.setText("A");
                break;
            case 1:
                viewHolder.studentTypeTextView.setText("B");
                break;
            case 2:
                viewHolder.studentTypeTextView.setText("C");
                break;
            case 3:
                viewHolder.studentTypeTextView.setText("D");
                break;
            case 4:
                viewHolder.studentTypeTextView.setText("E");
                break;
            case 5:
                viewHolder.studentTypeTextView.setText("F");
                break;
        }

        // Color 0 hides the badge. Values 1 to 6 select round_color_id_0 to round_color_id_5, one
        // below the color value. The number text starts INVISIBLE and is shown only for a non-zero
        // number.
        if (bleDeviceInfoModel.color != 0) {
            viewHolder.colorIdLayout.setVisibility(View.VISIBLE);
            viewHolder.colorIdNumberTextView.setVisibility(View.INVISIBLE);

            switch(bleDeviceInfoModel.color) {
                case 1:
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                case 2:
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                case 3:
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                case 4:
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                case 5:
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                case 6:
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
            }

            if (bleDeviceInfoModel.number != 0) {
                viewHolder.colorIdNumberTextView.setVisibility(View.VISIBLE);
                viewHolder.colorIdNumberTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            }
        } else {
            viewHolder.colorIdLayout.setVisibility(View.GONE);
            viewHolder.colorIdNumberTextView.setVisibility(View.INVISIBLE);
        }

        // The breath icon is visible only when a breath sensor is connected but not calibrated,
        // and then it shows cali_needed. With no sensor, the no_bm_icon image is set while the
        // view stays GONE.
        if (bleDeviceInfoModel.breathSensorConnection) {
            if (bleDeviceInfoModel.breathSensorCalibrationState) {
                viewHolder.breatchStateImageview.setVisibility(View.GONE);
            } else {
                viewHolder.breatchStateImageview.setVisibility(View.VISIBLE);
                viewHolder.breatchStateImageview.setImageResource(R.drawable.cali_needed);
            }
        } else {
            viewHolder.breatchStateImageview.setVisibility(View.GONE);
            viewHolder.breatchStateImageview.setImageResource(R.drawable.no_bm_icon);

        }

        return convertView;
    }
}
