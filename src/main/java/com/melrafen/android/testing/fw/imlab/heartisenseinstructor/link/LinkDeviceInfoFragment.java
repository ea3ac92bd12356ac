/*
 * Shows the details of one linked manikin kit and passes the user's actions to the host through
 * the ILinkDeviceInfoFragment callback. newInstance stores the callback and the model in fields,
 * and onCreateView reads that model to fill the name, manufacturer, kit number, manikin type,
 * breath and compression calibration, color id, firmware and battery views. It also gets the
 * activity-scoped BleDeviceViewModel and observes the LiveData slot picked by deviceId. Later
 * updates then refresh the stored model and name, and a disconnect sends the host back to the main
 * link screen. The action buttons report a SYSTEM_ENUMS value with the current model, or null for
 * back, and name editing opens DeviceNameEditDialogFragment directly.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.link;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.DeviceNameEditDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

public class LinkDeviceInfoFragment extends Fragment {

    /**
     * The model shown on screen; the observer replaces it when a connected update arrives, so
     * later button clicks pass the newest model to the host.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;
    private BleDeviceViewModel bleDeviceViewModel;

    // ---
    public ILinkDeviceInfoFragment iLinkDeviceInfoFragment;

    // ---- ui
    private TextView deviceNameTextview;


    /**
     * Sets the fields directly on the new instance, so onCreateView needs bleDeviceInfoModel to be
     * non-null when it runs.
     */
    public static LinkDeviceInfoFragment newInstance(ILinkDeviceInfoFragment iLinkDeviceInfoFragment, BleDeviceInfoModel bleDeviceInfoModel) {
        LinkDeviceInfoFragment linkDeviceInfoFragment = new LinkDeviceInfoFragment();

        linkDeviceInfoFragment.iLinkDeviceInfoFragment = iLinkDeviceInfoFragment;
        linkDeviceInfoFragment.bleDeviceInfoModel = bleDeviceInfoModel;

        return linkDeviceInfoFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_device_info, container, false);

        // ---
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);

        // ---
        deviceNameTextview = (TextView) view.findViewById(R.id.fragment_link_device_info_device_name_textview);
        // Filled from the model here; the observer rewrites only this text when an update arrives.
        deviceNameTextview.setText(bleDeviceInfoModel.nickName);

        view.findViewById(R.id.fragment_link_device_info_back_imagebutton).setOnClickListener(backButtonOnClickListener);

        //edit button
        view.findViewById(R.id.fragment_link_device_info_device_name_edit_imagebutton).setOnClickListener(deviceNameEditOnClickListener);

        TextView manufactureTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_manikin_manufacture_textview);
        // The manufacturer and manikin type labels come from the enums' toString.
        manufactureTextView.setText(bleDeviceInfoModel.hsModelIdentifier.hsManikinManufacturer.toString());

        // Splits the serial after its fourth and ninth characters, so a serial of ABCDEFGHIJ gives
        // modelNumber followed by "ABCD EFGHI"; characters past the ninth are dropped, and a
        // serial shorter than nine characters throws StringIndexOutOfBoundsException.
        String kitNumberString = bleDeviceInfoModel.modelNumber + " " + bleDeviceInfoModel.serialNumber.substring(0, 4) + " "
                + bleDeviceInfoModel.serialNumber.substring(4, 9);

        TextView instructorKitNumberTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_kit_number_textview);
        instructorKitNumberTextView.setText(kitNumberString);

        TextView manikinTypeTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_manikin_textview);
        manikinTypeTextView.setText(bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString());

        // /// battery textview
        TextView instructorBatteryTitleTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_battery_title_textview);


        /**
         * Manikin change button
         */
        Button mainkinChangeButton = (Button) view.findViewById(R.id.fragment_link_device_info_device_manikin_change_button);
        // The manikin change button is shown and wired only when univModelState is set; INVISIBLE
        // keeps its space in the layout.
        if (bleDeviceInfoModel.univModelState) {
            mainkinChangeButton.setVisibility(View.VISIBLE);
            mainkinChangeButton.setOnClickListener(mainkinOnClickListener);
        } else {
            mainkinChangeButton.setVisibility(View.INVISIBLE);
        }


        /**
         * 호흡센서
         */
        Button calibrationButton = (Button) view.findViewById(R.id.fragment_link_device_info_device_calibration_button_textview);

        // With a sensor attached, the calibrated case gets a done label and an outlined grey
        // button, while the uncalibrated case gets a red needed label and a filled button with
        // white text; both branches then share the same click listener.
        if (bleDeviceInfoModel.breathSensorConnection == true) {
            if (bleDeviceInfoModel.breathSensorCalibrationState == true) {
                TextView contentTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_calibration_state_textview);
                contentTextView.setText(R.string.CalState_done);

                calibrationButton.setAlpha(1f);
                calibrationButton.setVisibility(View.VISIBLE);
                calibrationButton.setBackgroundResource(R.drawable.rect_boarder_black_30);
                calibrationButton.setTextColor(getResources().getColor(R.color.cigrey));
                calibrationButton.setText(R.string.Action_calibration);
            } else {
                TextView contentTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_calibration_state_textview);
                contentTextView.setText(R.string.CalState_needed);
                contentTextView.setTextColor(Color.parseColor("#c84637"));

                calibrationButton.setAlpha(1f);
                calibrationButton.setVisibility(View.VISIBLE);
                calibrationButton.setBackgroundResource(R.drawable.rect_borader_fill_hs_100);
                calibrationButton.setTextColor(Color.parseColor("#FFFFFF"));
                calibrationButton.setText(R.string.Action_calibration);
            }

            // calibration button set
            calibrationButton.setOnClickListener(calibrationButtonOnClickListener);
        } else {
            // no beath sensor model
            TextView contentTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_calibration_state_textview);
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(R.string.Msg_nomoduleShort);

            // Without a breath sensor the button is removed from the layout and made unclickable,
            // and no listener is attached.
            calibrationButton.setAlpha(0.30f);
            calibrationButton.setVisibility(View.GONE);
            calibrationButton.setBackground(getActivity().getDrawable(R.drawable.rect_boarder_no_outline_black_30));
            calibrationButton.setClickable(false);
        }

        /**
         * COMP Calibration
         */
        LinearLayout compCalibrationMainLayout = (LinearLayout)view.findViewById(R.id.fragment_link_device_info_device_comp_calibration_main_layout);
        Button compCalibrationButtonTextView = (Button) view.findViewById(R.id.fragment_link_device_info_device_como_calibration_button_textview);
        // The listener is attached in every case, but the button can only be reached when its
        // layout is visible.
        compCalibrationButtonTextView.setOnClickListener(compCalibrationOnClickListener);

        // Compression calibration is offered only for the BabyBuddy and PromptBaby manikins and is
        // hidden for every other type.
        if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy)){
            compCalibrationMainLayout.setVisibility(View.VISIBLE);
        }else if(bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby)){
            compCalibrationMainLayout.setVisibility(View.VISIBLE);
        }else{
            compCalibrationMainLayout.setVisibility(View.GONE);
        }

        /**
         * STUDENT TYPE AND OBSERVER DEVICE STATE
         */
        TextView studentTypeTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_student_type_textview);

        // deviceId picks both the letter (0 to 5 as A to F) and the LiveData slot to observe, with
        // the fragment as lifecycle owner; any other id sets neither, so no updates reach this
        // screen.
        switch (bleDeviceInfoModel.deviceId) {
            case 0: {
                studentTypeTextView.setText("A");

                bleDeviceViewModel.getBluetoothAdeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);
                break;
            }
            case 1: {
                studentTypeTextView.setText("B");

                bleDeviceViewModel.getBluetoothBdeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);
                break;
            }
            case 2: {
                studentTypeTextView.setText("C");

                bleDeviceViewModel.getBluetoothCdeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);
                break;
            }
            case 3: {
                studentTypeTextView.setText("D");

                bleDeviceViewModel.getBluetoothDdeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);
                break;
            }
            case 4: {
                studentTypeTextView.setText("E");

                bleDeviceViewModel.getBluetoothEdeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);
                break;
            }
            case 5: {
                studentTypeTextView.setText("F");

                bleDeviceViewModel.getBluetoothFdeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);
                break;
            }
        }


        /**
         * color id
         */
        if (bleDeviceInfoModel.colorIdSupport == true) {
            // The color id section is shown only when the device supports it.
            LinearLayout colorIdMainLayout = (LinearLayout) view.findViewById(R.id.fragment_link_device_info_device_color_id_main_layout);
            colorIdMainLayout.setVisibility(View.VISIBLE);

            RelativeLayout colorIdColorLayout = (RelativeLayout) view.findViewById(R.id.fragment_link_device_info_device_color_id_color_layout);
            colorIdColorLayout.setVisibility(View.VISIBLE);
            // color 0 hides the circle but keeps its space; 1 to 6 select round_color_id_0 to
            // round_color_id_5, for example 4 gives round_color_id_3.
            switch (bleDeviceInfoModel.color) {
                case 0: {
                    colorIdColorLayout.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1: {
                    colorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                }
                case 2: {
                    colorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                }
                case 3: {
                    colorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                }
                case 4: {
                    colorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                }
                case 5: {
                    colorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                }
                case 6: {
                    colorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
                }
            }


            TextView colorIdNumberTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_color_id_number_textview);

            // The number label appears only for a nonzero number.
            if (bleDeviceInfoModel.number != 0) {
                colorIdNumberTextView.setVisibility(View.VISIBLE);
                colorIdNumberTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                colorIdNumberTextView.setVisibility(View.INVISIBLE);
            }

            View colorIdButton = view.findViewById(R.id.fragment_link_device_info_device_color_id_button_textview);
            colorIdButton.setOnClickListener(colorIdButtonOnClickListener);
        } else {
            LinearLayout colorIdMainLayout = (LinearLayout) view.findViewById(R.id.fragment_link_device_info_device_color_id_main_layout);
            colorIdMainLayout.setVisibility(View.GONE);
        }


        /**
         * Firmware Setting
         */
        TextView firmwareTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_kit_software_state_textview);
        // The firmware number is shown as given, with no formatting.
        firmwareTextView.setText(bleDeviceInfoModel.firmwareNumber);

        // The update button is wired only for devices with dfuSupport; otherwise it is hidden but
        // keeps its space.
        if (bleDeviceInfoModel.dfuSupport == true) {
            Button firmwareUpdateButton = (Button) view.findViewById(R.id.fragment_link_device_info_device_kit_software_button_textview);
            firmwareUpdateButton.setOnClickListener(fwUpdateButtonOnClickListener);
        } else {
            Button firmwareUpdateButton = (Button) view.findViewById(R.id.fragment_link_device_info_device_kit_software_button_textview);
            firmwareUpdateButton.setVisibility(View.INVISIBLE);
        }


        /**
         * Battery Setting
         */
        ImageView instructorBatteryImageView = (ImageView) view.findViewById(R.id.fragment_link_device_info_device_battery_imageview);
        TextView instructorBatteryTextView = (TextView) view.findViewById(R.id.fragment_link_device_info_device_battery_textview);
        // The percentage is the raw level, so 72 is shown as "72%".
        instructorBatteryTextView.setText(Integer.toString(bleDeviceInfoModel.batteryLevel) + "%");

        /**
         * Geri 건전지
         */
        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Geri)) {
            // For Geri the title, icon and percentage are all hidden together.
            instructorBatteryImageView.setVisibility(View.GONE);
            instructorBatteryTextView.setVisibility(View.GONE);
            instructorBatteryTitleTextView.setVisibility(View.GONE);
        } else {
            instructorBatteryImageView.setVisibility(View.VISIBLE);
            instructorBatteryTextView.setVisibility(View.VISIBLE);
            instructorBatteryTitleTextView.setVisibility(View.VISIBLE);
        }

        // Strict thresholds: above 85 shows battery_100, 51 to 85 battery_75, 16 to 50 battery_25,
        // and 15 or less battery_5; for example 86 gives battery_100.
        if (bleDeviceInfoModel.batteryLevel > 85) {
            instructorBatteryImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_100));
        } else if (bleDeviceInfoModel.batteryLevel > 50) {
            instructorBatteryImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_75));
        } else if (bleDeviceInfoModel.batteryLevel > 15) {
            instructorBatteryImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_25));
        } else {
            instructorBatteryImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_5));
        }

        // ---
        return view;
    }


    // .. listeners
    private View.OnClickListener compCalibrationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored when no host callback was given to newInstance.
            if (iLinkDeviceInfoFragment != null) {
                iLinkDeviceInfoFragment.iLinkDeviceInfoFragment(SYSTEM_ENUMS.LINK_MAIN_BABY_COMP_CALIBRATION, bleDeviceInfoModel);
            }
        }
    };


    // back
    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iLinkDeviceInfoFragment != null) {
                // Back passes null as the model, and the observer does the same on disconnect.
                iLinkDeviceInfoFragment.iLinkDeviceInfoFragment(SYSTEM_ENUMS.LINK_MAIN_FRAGMENT_MAIN, null);
            }
        }
    };


    // manikin change
    private View.OnClickListener mainkinOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iLinkDeviceInfoFragment != null) {
                iLinkDeviceInfoFragment.iLinkDeviceInfoFragment(SYSTEM_ENUMS.LINK_MAIN_REQUEST_MODEL_CHANGE, bleDeviceInfoModel);
            }
        }
    };


    // device name edit
    private View.OnClickListener deviceNameEditOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog gets the model held at click time and is shown under the tag
            // EDIT_DEVICE_NAME through the activity's fragment manager.
            DeviceNameEditDialogFragment.newInstance(bleDeviceInfoModel).show(getActivity().getSupportFragmentManager(), "EDIT_DEVICE_NAME");
        }
    };


    // calibration
    private View.OnClickListener calibrationButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iLinkDeviceInfoFragment != null) {
                iLinkDeviceInfoFragment.iLinkDeviceInfoFragment(SYSTEM_ENUMS.LINK_MAIN_REQUEST_CALIBRATION, bleDeviceInfoModel);
            }
        }
    };


    // software update
    private View.OnClickListener fwUpdateButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    // color id
    private View.OnClickListener colorIdButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iLinkDeviceInfoFragment != null) {
                iLinkDeviceInfoFragment.iLinkDeviceInfoFragment(SYSTEM_ENUMS.LINK_MAIN_REQUEST_COLOR_CHANGE, bleDeviceInfoModel);
            }
        }
    };


    // VIEW MODEL
    private Observer bleDeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            // The Observer is raw, so the value is cast here; anything other than a
            // BleDeviceInfoModel would throw ClassCastException.
            BleDeviceInfoModel connectedBleDeviceInfoModel = (BleDeviceInfoModel) o;

            // This checks the incoming model. A disconnect closes the screen, otherwise the stored
            // model and the name are refreshed.
            if (connectedBleDeviceInfoModel.connectionState == false) {
                if (iLinkDeviceInfoFragment != null) {
                    iLinkDeviceInfoFragment.iLinkDeviceInfoFragment(SYSTEM_ENUMS.LINK_MAIN_FRAGMENT_MAIN, null);
                }
            } else {
                //---
                bleDeviceInfoModel = connectedBleDeviceInfoModel;

                //---
                deviceNameTextview.setText(bleDeviceInfoModel.nickName);
            }
        }
    };


    // --- interface
    public interface ILinkDeviceInfoFragment {
        /**
         * The single callback the host implements: type names the requested action, and the model
         * is the device it concerns, or null when returning to the main screen.
         */
        void iLinkDeviceInfoFragment(SYSTEM_ENUMS type, BleDeviceInfoModel bleDeviceInfoModel);
    }
}
