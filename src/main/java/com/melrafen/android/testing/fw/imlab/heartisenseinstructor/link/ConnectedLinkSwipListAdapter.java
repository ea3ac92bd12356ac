/*
 * Keeps a list of BleDeviceInfoModel entries, one per bluetoothDevice, and turns each into a row
 * of a list view. Callers push updates through setBleDeviceInfoModelArrayList, which replaces a
 * matching entry or appends a new one, and through removeBleBleDeviceInfoModelArrayList, which
 * needs both the device and deviceId to match; both then call notifyDataSetChanged. getView reuses
 * recycled rows through a ViewHolder stored in the view tag. It shows deviceId as a letter, color
 * as a round background with an optional number, breath sensor state as an icon, and battery level
 * as one of four drawables.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.link;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

import java.util.ArrayList;

/**
 * A BaseAdapter whose row order is the order in which devices were first added, because an update
 * to a known device replaces its entry in place.
 */
public class ConnectedLinkSwipListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The backing list that getCount, getItem and getView read; it is changed only through the
     * add/replace, remove and clear methods below.
     */
    private ArrayList<BleDeviceInfoModel> bleDeviceInfoModelArrayList;

    public ConnectedLinkSwipListAdapter(Context context) {
        this.context = context;
        bleDeviceInfoModelArrayList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return bleDeviceInfoModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return bleDeviceInfoModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so a row's id shifts whenever an earlier entry is
        // removed.
        return i;
    }

    /**
     * Reset to false by clear and returned by getShowDeviceInfo.
     */
    private boolean showDeviceInfo = false;

    // Replaces the entry for the same Bluetooth device, or appends a new one
    public void setBleDeviceInfoModelArrayList(BleDeviceInfoModel bleDeviceInfoModel) {

        boolean existFlag = false;
        int position = 0;
        // Linear search on bluetoothDevice.equals; the first match wins and its index is kept in
        // position.
        for (int i = 0; i < bleDeviceInfoModelArrayList.size(); i++) {
            if (bleDeviceInfoModelArrayList.get(i).bluetoothDevice.equals(bleDeviceInfoModel.bluetoothDevice)) {
                position = i;
                existFlag = true;
                break;
            }
        }

        if (existFlag == true) {
            // Replacing keeps the row where it was, so an update to a listed device does not
            // reorder the list.
            bleDeviceInfoModelArrayList.set(position, bleDeviceInfoModel);
        } else {
            bleDeviceInfoModelArrayList.add(bleDeviceInfoModel);
        }

        notifyDataSetChanged();
    }

    public void removeBleBleDeviceInfoModelArrayList(BleDeviceInfoModel bleDeviceInfoModel) {
        for (int i = 0; i < bleDeviceInfoModelArrayList.size(); i++) {
            // Both the device and deviceId must match, so the same device with a different
            // deviceId stays listed; only the first match is removed, and break avoids skipping an
            // element after the shift.
            if (bleDeviceInfoModelArrayList.get(i).bluetoothDevice.equals(bleDeviceInfoModel.bluetoothDevice) && bleDeviceInfoModelArrayList.get(i).deviceId == bleDeviceInfoModel.deviceId) {
                bleDeviceInfoModelArrayList.remove(i);
                break;
            }
        }

        // Runs even when nothing was removed.
        notifyDataSetChanged();
    }

    public BleDeviceInfoModel getBleDeviceInfoModel(int index) {
        return bleDeviceInfoModelArrayList.get(index);
    }


    public boolean getShowDeviceInfo() {
        return showDeviceInfo;
    }


    public void clear() {
        showDeviceInfo = false;

        // Empties the list without calling notifyDataSetChanged, unlike the add and remove
        // methods.
        bleDeviceInfoModelArrayList.clear();
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        if (view == null) {
            // Only a new row is inflated; a recycled view already carries its holder.
            view = View.inflate(context, R.layout.fragment_link_connected_device_cell, null);
            viewHolder = new ViewHolder(view);
        }

        // The ViewHolder constructor stores itself as the tag, so this one lookup serves both
        // fresh and recycled rows.
        viewHolder = (ViewHolder) view.getTag();

        // --- setting
        BleDeviceInfoModel info = bleDeviceInfoModelArrayList.get(i);

        viewHolder.studentNameTextview.setText(info.nickName);

        // deviceId 0 to 5 maps to the letters A to F; any other id leaves the type text view
        // unchanged.
        switch (info.deviceId) {
            case 0: {
                viewHolder.studentTypeTextView.setText("A");
                break;
            }
            case 1: {
                viewHolder.studentTypeTextView.setText("B");
                break;
            }
            case 2: {
                viewHolder.studentTypeTextView.setText("C");
                break;
            }
            case 3: {
                viewHolder.studentTypeTextView.setText("D");
                break;
            }
            case 4: {
                viewHolder.studentTypeTextView.setText("E");
                break;
            }
            case 5: {
                viewHolder.studentTypeTextView.setText("F");
                break;
            }
        }

        // colorid
        if (info.color != 0) {
            // The number text starts hidden and is shown below only for a nonzero number.
            viewHolder.colorIdLayout.setVisibility(View.VISIBLE);
            viewHolder.colorIdNumberTextView.setVisibility(View.INVISIBLE);

            // color 1 to 6 selects round_color_id_0 to round_color_id_5, so color 3 gives
            // round_color_id_2; a color of 0 hides the whole circle in the else branch.
            switch (info.color) {
                case 1: {
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                }
                case 2: {
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                }
                case 3: {
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                }
                case 4: {
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                }
                case 5: {
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                }
                case 6: {
                    viewHolder.colorIdLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
                }
            }

            if (info.number != 0) {
                viewHolder.colorIdNumberTextView.setVisibility(View.VISIBLE);
                viewHolder.colorIdNumberTextView.setText(String.valueOf(info.number));

            }
        } else {
            viewHolder.colorIdLayout.setVisibility(View.GONE);
            viewHolder.colorIdNumberTextView.setVisibility(View.INVISIBLE);
        }

        // Three states: no breath sensor connected shows no_bm_icon, connected but not calibrated
        // shows cali_needed, and connected and calibrated hides the icon.
        if (info.breathSensorConnection == true) {
            if (info.breathSensorCalibrationState == true) {
                viewHolder.breatchStateImageview.setVisibility(View.GONE);
            } else {
                viewHolder.breatchStateImageview.setVisibility(View.VISIBLE);
                viewHolder.breatchStateImageview.setImageResource(R.drawable.cali_needed);
            }
        } else {
            viewHolder.breatchStateImageview.setVisibility(View.VISIBLE);
            viewHolder.breatchStateImageview.setImageResource(R.drawable.no_bm_icon);
        }

        /**
         * Geri 건전지
         */
        if (info.hsModelIdentifier.hsManikin.equals(HSManikin.Geri)) {
            // For Geri the battery icon is hidden, though its background is still set below.
            viewHolder.batteryStateImageView.setVisibility(View.GONE);
        } else {
            viewHolder.batteryStateImageView.setVisibility(View.VISIBLE);
        }

        // The comparisons are strict, so 86 and up gives battery_100, 51 to 85 battery_75, 16 to
        // 50 battery_25, and 15 or less battery_5; for example 50 selects battery_25.
        if (info.batteryLevel > 85) {
            viewHolder.batteryStateImageView.setBackground(context.getResources().getDrawable(R.drawable.battery_100));
        } else if (info.batteryLevel > 50) {
            viewHolder.batteryStateImageView.setBackground(context.getResources().getDrawable(R.drawable.battery_75));
        } else if (info.batteryLevel > 15) {
            viewHolder.batteryStateImageView.setBackground(context.getResources().getDrawable(R.drawable.battery_25));
        } else {
            viewHolder.batteryStateImageView.setBackground(context.getResources().getDrawable(R.drawable.battery_5));
        }

        return view;
    }

    /**
     * Holds the cell's child views so getView does not call findViewById again for a recycled row.
     */
    class ViewHolder {
        TextView studentTypeTextView;
        TextView studentNameTextview;
        ImageView breatchStateImageview;
        ImageView batteryStateImageView;
        RelativeLayout colorIdLayout;
        TextView colorIdNumberTextView;

        public ViewHolder(View v) {
            //--- type
            studentTypeTextView = (TextView) v.findViewById(R.id.fragment_link_connected_device_cell_type_textview);

            //--- Student Name
            studentNameTextview = (TextView) v.findViewById(R.id.fragment_link_connected_device_cell_student_name_textview);

            //--- state
            breatchStateImageview = (ImageView) v.findViewById(R.id.fragment_link_connected_device_cell_sensor_state_imageview);
            batteryStateImageView = (ImageView) v.findViewById(R.id.fragment_link_connected_device_cell_sensor_battery_state_imageview);

            //--- colorid
            colorIdLayout = (RelativeLayout) v.findViewById(R.id.fragment_link_connected_device_cell_color_number_layout);
            colorIdNumberTextView = (TextView) v.findViewById(R.id.fragment_link_connected_device_cell_color_number_number_textview);

            // The tag is what getView casts back to a ViewHolder.
            v.setTag(this);
        }
    }
}
