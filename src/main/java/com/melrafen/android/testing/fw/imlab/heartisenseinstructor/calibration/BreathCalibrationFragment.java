/*
 * Runs the breath-sensor calibration screen for one of six BLE devices, chosen by deviceId. A
 * broadcast receiver passes raw pressure samples to a BreathCalibrator. The calibrator's vent
 * count and volume fraction drive five vent check icons and a progress bar. After the fifth vent,
 * and once the calibrator reports a base and a max, the screen draws a calibrated band and offers
 * reset or save. Save stores max minus base on the device model and publishes it to the
 * activity-scoped view model and the host activity. Back, skip and save each call deleteMemory
 * before reporting a SYSTEM_ENUMS event through IBreatchCalibration; onDestroyView calls it when
 * none of them did.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

import java.util.HashMap;

/**
 * Created through newInstance, which sets the public fields directly instead of using arguments.
 * onCreateView dereferences bleDeviceInfoModel, so that field must be set before the view is
 * created.
 */
public class BreathCalibrationFragment extends Fragment {

    /*********************
    Calibration Layout Field
     **********************/

    public IBreatchCalibration iBreatchCalibration;

    /**
     * Device being calibrated. Its deviceId (0 to 5) selects the broadcast action, the letter
     * label and the view-model setter. Save writes the calibration result back into this same
     * object.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;

    /**
     * Not read here except to pass it unchanged to every IBreatchCalibration callback.
     */
    public boolean firstConnection = false;

    /**
     * Obtained with the activity as owner, so it is the same instance the activity and its other
     * fragments see.
     */
    private BleDeviceViewModel bleDeviceViewModel;

    //Vent
    private ImageView vent0ImageView;
    /**
     * The five vent icons, 0 to 4, are checked left to right, one per vent counted by the
     * calibrator.
     */
    private ImageView vent1ImageView;
    private ImageView vent2ImageView;
    private ImageView vent3ImageView;
    private ImageView vent4ImageView;

    private TextView breathCalibrationStateTextview;
    private ImageView breathAnimationImageview;
    /**
     * Holds the skip link. It is shown only while the device has no saved breath calibration, and
     * it is hidden once all five vents are counted.
     */
    private RelativeLayout bottomSkipLayout;

    /**
     * Contains the vent icons. It is hidden at the fifth vent and shown again by
     * resetVentImageView.
     */
    private RelativeLayout breathVentLayout;

    /**
     * Inner bar whose width is set to a fraction of breathProgressMainLayout's width on every
     * sample.
     */
    private RelativeLayout breathProgressLayout;
    private RelativeLayout breathProgressMainLayout;
    /**
     * Band drawn over the bar once calibration finishes, sized by
     * updateBreathCalibreationDoneLayout.
     */
    private RelativeLayout breathDoneLayout;

    /**
     * Reset and save buttons. They become visible only when the fifth vent is counted.
     */
    private LinearLayout bottomResetSaveLayout;

    /**
     * base and max are copied from the calibrator on each sample before calibration finishes. The
     * calibrator reports -1 while a value is not yet known. Save stores max - base, for example
     * 480 - 120 = 360.
     */
    private int base;
    private int max;
    private BreathCalibrator breathCalibrator;

    /**
     * Once true, incoming samples only move the progress bar and no longer reach the calibrator's
     * add. resetVentImageView and onCreateView set it back to false.
     */
    private boolean carlibrationFinish = false;

    /**
     * Index of the next animation frame, 0 to 9. The handler advances it, and the animation thread
     * sets it back to 0 when it stops.
     */
    int animationState = 0;
    /**
     * Set by deleteMemory to end AnimationThread's loop. onDestroyView also reads it as a marker
     * that cleanup has already run.
     */
    boolean killAnimationThread = false;
    /**
     * Builds the filter for this device. Ids 0 to 5 each add their own ACTION_DATA_NOTIFY action,
     * and any other id adds none. The two shared array-data actions are always added, but the
     * receiver's switch has no case for them, so such broadcasts do nothing.
     */
    private static IntentFilter gattUpdateIntentFilter(BleDeviceInfoModel bleDeviceInfoModel) {
        final IntentFilter intentFilter = new IntentFilter();

        switch (bleDeviceInfoModel.deviceId) {
            case 0:
                intentFilter.addAction("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_A");
                break;
            case 1:
                intentFilter.addAction("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_B");
                break;
            case 2:
                intentFilter.addAction("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_C");
                break;
            case 3:
                intentFilter.addAction("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_D");
                break;
            case 4:
                intentFilter.addAction("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_E");
                break;
            case 5:
                intentFilter.addAction("com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_F");
                break;
        }
        intentFilter.addAction("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
        intentFilter.addAction("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");

        return intentFilter;
    }

    // Receives breath data notifications from the connected device and feeds the first sample to the calibrator.
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_A": {
                    int[] sensorRawData = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");

                    setBreathCalibrationSensorData(sensorRawData[0]);

                    break;
                }
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_B": {
                    int[] sensorRawData = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    setBreathCalibrationSensorData(sensorRawData[0]);
                    break;
                }
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_C": {
                    int[] sensorRawData = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    setBreathCalibrationSensorData(sensorRawData[0]);
                    break;
                }
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_D": {
                    int[] sensorRawData = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    setBreathCalibrationSensorData(sensorRawData[0]);
                    break;
                }
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_E": {
                    int[] sensorRawData = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    setBreathCalibrationSensorData(sensorRawData[0]);
                    break;
                }
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_F": {
                    int[] sensorRawData = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    setBreathCalibrationSensorData(sensorRawData[0]);
                    break;
                }
            }
        }
    };

    /**
     * Sets the three public fields on a fresh instance. The callback may be null, because every
     * exit path checks it before calling.
     */
    public static BreathCalibrationFragment newInstance(boolean firstConnection, BleDeviceInfoModel bleDeviceInfoModel, IBreatchCalibration iBreatchCalibration) {
        BreathCalibrationFragment fragment = new BreathCalibrationFragment();
        fragment.firstConnection = firstConnection;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        fragment.iBreatchCalibration = iBreatchCalibration;
        return fragment;
    }

    public BreathCalibrationFragment() {
    }

    /*
        This method receives breath data and inputs it to BreathCalibrator,
        and it decides the UI's state. BreathCalibrationLayout's progressbar is also controlled by this method.
     */


    public void setBreathCalibrationSensorData(int sensorRawData) {

        if (carlibrationFinish != true) {
            HashMap<String, Object> data = breathCalibrator.add(sensorRawData);

            // Number of vents the calibrator has counted so far. It selects how many icons are
            // checked below.
            int atmCount = Integer.parseInt((String) data.get("countAtm"));

            double volumePercent = Double.parseDouble((String) data.get("percent"));
            updateBreathCalibrationLayout(volumePercent);

            base = breathCalibrator.getRange_base();
            max = breathCalibrator.getRange_max();

            // Each case checks the first atmCount icons and unchecks the rest. For example, 3
            // checks icons 0 to 2 and unchecks 3 and 4.
            switch (atmCount) {
                case 1:
                    vent0ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent1ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    vent2ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    vent3ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    vent4ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                case 2:
                    vent0ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent1ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent2ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    vent3ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    vent4ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                case 3:
                    vent0ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent1ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent2ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent3ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    vent4ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                case 4:
                    vent0ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent1ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent2ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent3ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent4ImageView.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                // The fifth vent always switches the UI to the reset and save state. Calibration
                // is marked finished only when both base and max are known; otherwise later
                // samples keep going to the calibrator and this case runs again.
                case 5:
                    breathCalibrationStateTextview.setText(R.string.CaliConfirm);
                    vent0ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent1ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent2ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent3ImageView.setImageResource(R.drawable.vent_check_icon);
                    vent4ImageView.setImageResource(R.drawable.vent_check_icon);

                    breathVentLayout.setVisibility(View.INVISIBLE);
                    bottomSkipLayout.setVisibility(View.INVISIBLE);
                    bottomResetSaveLayout.setVisibility(View.VISIBLE);

                    if (base != -1 && max != -1) {
                        carlibrationFinish = true;


                        // These percents are only logged. The band below is drawn at the fixed
                        // fractions 0.5 and 0.7.
                        float basePercent = breathCalibrator.getPercent(base);
                        float maxPercent = breathCalibrator.getPercent(max);

                        updateBreathCalibreationDoneLayout(0.5f, 0.7f);

                        Log.e("BreathCalibration", "basePercent : " + basePercent + "maxPercent : " + maxPercent);
                    }

                    break;
            }
        } else {
            // After calibration, each raw sample is converted by the calibrator's PressureToVolume
            // and shown on the bar only. Vent counts and base/max stay as they were at completion.
            updateBreathCalibrationLayout(breathCalibrator.PressureToVolume(sensorRawData));
        }
    }

    //BreathCalibrationLayout 업데이트 메소드
    private void updateBreathCalibrationLayout(double percent) {

        int breathWidth = breathProgressMainLayout.getWidth();
        Log.i("Breath", breathWidth + " width");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) breathProgressLayout.getLayoutParams();
        params.width = (int) (breathWidth * percent);
        breathProgressLayout.setLayoutParams(params);
    }

    /**
     * Width is the span between the two fractions scaled by 1.5, and the left margin is the start
     * fraction of the width. With a 1000 px container, 0.5 and 0.7 give width 0.2 × 1000 × 1.5 =
     * 300 and margin 500, so the band covers 500 to 800 px.
     */
    private void updateBreathCalibreationDoneLayout(float minPercent, float maxPercent) {
        float layoutWidth = breathProgressMainLayout.getWidth();
        float calibrationLength = (maxPercent - minPercent) * layoutWidth * 1.5f;
        float distanceFromStart = layoutWidth * minPercent;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) breathDoneLayout.getLayoutParams();
        params.width = (int) calibrationLength;
        params.leftMargin = (int) distanceFromStart;
        breathDoneLayout.setLayoutParams(params);

        breathDoneLayout.setVisibility(View.VISIBLE);
        Log.i("Calibration", minPercent + " " + maxPercent + " " + calibrationLength + " " + distanceFromStart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breath_calibration, container, false);

        // Needs the fragment to be attached, because getActivity() supplies the owner.
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);

        view.findViewById(R.id.fragment_breath_calibration_back_imagebutton).setOnClickListener(buttonOnClickListener);

        // Shows the device letter A to F for deviceId 0 to 5. Any other id leaves the label as the
        // layout defines it.
        switch (bleDeviceInfoModel.deviceId) {
            case 0:
                ((TextView) view.findViewById(R.id.fragment_breath_calibration_student_type_textview)).setText("A");
                break;
            case 1:
                ((TextView) view.findViewById(R.id.fragment_breath_calibration_student_type_textview)).setText("B");
                break;
            case 2:
                ((TextView) view.findViewById(R.id.fragment_breath_calibration_student_type_textview)).setText("C");
                break;
            case 3:
                ((TextView) view.findViewById(R.id.fragment_breath_calibration_student_type_textview)).setText("D");
                break;
            case 4:
                ((TextView) view.findViewById(R.id.fragment_breath_calibration_student_type_textview)).setText("E");
                break;
            case 5:
                ((TextView) view.findViewById(R.id.fragment_breath_calibration_student_type_textview)).setText("F");
                break;
        }

        ((TextView) view.findViewById(R.id.fragment_breath_calibration_device_nick_name_textview)).setText(bleDeviceInfoModel.nickName);
        // Needs serialNumber to have at least 9 characters; a shorter string throws
        // StringIndexOutOfBoundsException. It splits the serial into characters 0 to 3 and 4 to 8,
        // separated by a space, after the model number.
        String modelNumberString = bleDeviceInfoModel.modelNumber + " " + bleDeviceInfoModel.serialNumber.substring(0, 4) + " " + bleDeviceInfoModel.serialNumber.substring(4, 9);
        ((TextView) view.findViewById(R.id.fragment_breath_calibration_device_model_number_textview)).setText(modelNumberString);

        breathCalibrationStateTextview = (TextView) view.findViewById(R.id.fragment_breath_calibrationb_breath_state_textview);
        breathVentLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_vent_layout);

        vent0ImageView = (ImageView) view.findViewById(R.id.fragment_breath_calibration_vent_check_0_imageview);
        vent1ImageView = (ImageView) view.findViewById(R.id.fragment_breath_calibration_vent_check_1_imageview);
        vent2ImageView = (ImageView) view.findViewById(R.id.fragment_breath_calibration_vent_check_2_imageview);
        vent3ImageView = (ImageView) view.findViewById(R.id.fragment_breath_calibration_vent_check_3_imageview);
        vent4ImageView = (ImageView) view.findViewById(R.id.fragment_breath_calibration_vent_check_4_imageview);

        // The reset link beside the vent icons and the reset button below both return the screen
        // to its uncalibrated state.
        view.findViewById(R.id.fragment_breath_calibration_vent_check_right_reset_textview).setOnClickListener(ventResetOnClickListener);

        breathAnimationImageview = (ImageView) view.findViewById(R.id.fragment_breath_calibration_breath_animation_imageview);
        breathProgressMainLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_breath_progress_main_layout);
        breathDoneLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_calibration_done_layout);
        breathProgressLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_calibration_breath_preogress_layout);


        bottomSkipLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_bottom_skip_layout);


        TextView skipTextView = (TextView) view.findViewById(R.id.fragment_breath_calibration_skip_calibration_textview);
        skipTextView.setOnClickListener(skipTextViewOnClickListener);
        skipTextView.setPaintFlags(skipTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        bottomResetSaveLayout = (LinearLayout) view.findViewById(R.id.fragment_breath_calibration_bottom_button_layout);

        view.findViewById(R.id.fragment_breath_calibration_reset_button).setOnClickListener(buttonOnClickListener);
        view.findViewById(R.id.fragment_breath_calibration_save_button).setOnClickListener(buttonOnClickListener);


        // A device that already has a saved calibration keeps the skip layout at the visibility
        // the layout defines.
        if (!bleDeviceInfoModel.breathSensorCalibrationState) {
            bottomSkipLayout.setVisibility(View.VISIBLE);
        }


        // A new view always starts a fresh calibration: the finished flag is cleared and a new
        // calibrator replaces any earlier one with its samples.
        carlibrationFinish = false;
        breathCalibrator = new BreathCalibrator();


        RelativeLayout colorIdLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_color_id_layout);

        // Color 0 hides the badge and then falls through to case 1, so it also receives the first
        // color background. Colors 1 to 6 map to round_color_id_0 to round_color_id_5. Other
        // values keep the default background.
        if (bleDeviceInfoModel.colorIdSupport) {
            colorIdLayout.setVisibility(View.VISIBLE);
            switch (bleDeviceInfoModel.color) {
                case 0:
                    colorIdLayout.setVisibility(View.INVISIBLE);
                case 1:
                    colorIdLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                case 2:
                    colorIdLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                case 3:
                    colorIdLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                case 4:
                    colorIdLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                case 5:
                    colorIdLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                case 6:
                    colorIdLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
            }

            // A number of 0 removes the number label from the layout with GONE instead of only
            // hiding it.
            if (bleDeviceInfoModel.number != 0) {
                TextView number = (TextView) view.findViewById(R.id.fragment_breath_calibration_color_id_number_textview);
                number.setVisibility(View.VISIBLE);
                number.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                ((TextView) view.findViewById(R.id.fragment_breath_calibration_color_id_number_textview)).setVisibility(View.GONE);
            }

        } else {
            colorIdLayout.setVisibility(View.INVISIBLE);
        }


        /**********************
        Bluetooth Management
         **********************/

        killAnimationThread = false;
        // The flag is cleared first so that a thread started after an earlier deleteMemory does
        // not stop at once.
        new AnimationThread(animationHandler).start();
        // Registered here and unregistered only in deleteMemory, which the exit paths call and
        // onDestroyView calls when none did. A second call throws because the receiver is no
        // longer registered.
        getActivity().registerReceiver(broadcastReceiver, gattUpdateIntentFilter(bleDeviceInfoModel));

        return view;
    }

    /**
     * Hands the updated model to the view-model setter for this deviceId. An id outside 0 to 5
     * publishes nothing.
     */
    private void setCalibrationData() {
        switch (bleDeviceInfoModel.deviceId) {
            case 0:
                bleDeviceViewModel.setBluetootAhdeviceMutableLiveData(bleDeviceInfoModel);
                break;
            case 1:
                bleDeviceViewModel.setBluetootBhdeviceMutableLiveData(bleDeviceInfoModel);
                break;
            case 2:
                bleDeviceViewModel.setBluetootChdeviceMutableLiveData(bleDeviceInfoModel);
                break;
            case 3:
                bleDeviceViewModel.setBluetootDhdeviceMutableLiveData(bleDeviceInfoModel);
                break;
            case 4:
                bleDeviceViewModel.setBluetootEhdeviceMutableLiveData(bleDeviceInfoModel);
                break;
            case 5:
                bleDeviceViewModel.setBluetootFhdeviceMutableLiveData(bleDeviceInfoModel);
                break;
        }
    }

    /**
     * Clears the calibrator's state and restores the vent icons, text and band to the start. It
     * does not change the bottom skip, reset or save layouts; its callers set those first.
     */
    private void resetVentImageView() {
        breathCalibrator.restart();

        breathVentLayout.setVisibility(View.VISIBLE);
        vent0ImageView.setImageResource(R.drawable.vent_unchecked_icon);
        vent1ImageView.setImageResource(R.drawable.vent_unchecked_icon);
        vent2ImageView.setImageResource(R.drawable.vent_unchecked_icon);
        vent3ImageView.setImageResource(R.drawable.vent_unchecked_icon);
        vent4ImageView.setImageResource(R.drawable.vent_unchecked_icon);
        breathDoneLayout.setVisibility(View.INVISIBLE);
        breathCalibrationStateTextview.setText(R.string.TakeBreath);

        // Cleared last, so the next sample goes to the restarted calibrator again.
        carlibrationFinish = false;
    }

    /**
     * Asks for confirmation before skipping. The dialog cannot be dismissed by tapping outside it,
     * so the user must pick Skip or cancel. Skip cleans up before reporting SKIP; cancel leaves
     * the calibration running.
     */
    private View.OnClickListener skipTextViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.Title_SkipCali)
                    .setMessage(R.string.Text_SkipCali)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Skip, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteMemory();
                            if (iBreatchCalibration != null) {
                                iBreatchCalibration.iBreathCalibration(firstConnection,SYSTEM_ENUMS.BREATH_CALIBRATION_SKIP,bleDeviceInfoModel);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }
    };

    /**
     * Handles back, reset and save by view id. Back and save each call deleteMemory before
     * reporting; reset only changes the UI.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fragment_breath_calibration_back_imagebutton:
                    deleteMemory();
                    if (iBreatchCalibration != null) {
                        iBreatchCalibration.iBreathCalibration(firstConnection,SYSTEM_ENUMS.BREATH_CALIBRATION_CANCEL,bleDeviceInfoModel);
                    }
                    break;
                case R.id.fragment_breath_calibration_reset_button:
                    // A device with a saved calibration hides both bottom layouts. An uncalibrated
                    // one shows skip again.
                    if (bleDeviceInfoModel.breathSensorCalibrationState) {
                        bottomSkipLayout.setVisibility(View.INVISIBLE);
                        bottomResetSaveLayout.setVisibility(View.INVISIBLE);
                    } else {
                        bottomSkipLayout.setVisibility(View.VISIBLE);
                        bottomResetSaveLayout.setVisibility(View.INVISIBLE);
                    }
                    resetVentImageView();
                    break;
                case R.id.fragment_breath_calibration_save_button:
                    // Cleanup runs before the result is stored, so no sample can reach the
                    // calibrator while the model is being updated.
                    deleteMemory();

                    bleDeviceInfoModel.breathSensorCalibrationState = true;
                    // Stores the range the calibrator found, using the base and max copied during
                    // the last sample before calibration finished.
                    bleDeviceInfoModel.breathCalibration = max - base;

                    setCalibrationData();

                    ((MainActivity) getActivity()).setBreathCalibration(bleDeviceInfoModel);

                    if (iBreatchCalibration != null) {
                        iBreatchCalibration.iBreathCalibration(firstConnection,SYSTEM_ENUMS.BREATH_CALIBRATION_SAVE,bleDeviceInfoModel);
                    }
                    break;
            }
        }
    };

    /**
     * Same bottom-layout rule and reset as the reset button, used by the link next to the vent
     * icons.
     */
    private View.OnClickListener ventResetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (bleDeviceInfoModel.breathSensorCalibrationState == true) {
                bottomSkipLayout.setVisibility(View.INVISIBLE);
                bottomResetSaveLayout.setVisibility(View.INVISIBLE);
            } else {
                bottomSkipLayout.setVisibility(View.VISIBLE);
                bottomResetSaveLayout.setVisibility(View.INVISIBLE);
            }
            resetVentImageView();
        }
    };


    /**
     * Public entry for a back action. A device that already has a calibration leaves at once with
     * CANCEL. An uncalibrated one gets the same skip confirmation as the skip link.
     */
    public void onBackButtonOnClickListener() {
        if (bleDeviceInfoModel.breathSensorCalibrationState == true) {
            deleteMemory();

            if (iBreatchCalibration != null) {
                iBreatchCalibration.iBreathCalibration(firstConnection,SYSTEM_ENUMS.BREATH_CALIBRATION_CANCEL,bleDeviceInfoModel);
            }
        } else {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.Title_SkipCali)
                    .setMessage(R.string.Text_SkipCali)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Skip, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteMemory();
                            if (iBreatchCalibration != null) {
                                iBreatchCalibration.iBreathCalibration(firstConnection,SYSTEM_ENUMS.BREATH_CALIBRATION_SKIP,bleDeviceInfoModel);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Used on every exit path. It stops the animation thread through the flag and unregisters the
     * receiver. Calling it twice makes unregisterReceiver throw, so the flag also guards
     * onDestroyView.
     */
    private void deleteMemory() {
        killAnimationThread = true;
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("Calibration", "OnPause");
    }

    @Override
    public void onDestroyView() {
        // Cleans up only when no exit path has already done so, for example when the fragment is
        // removed without back, skip or save.
        if (!killAnimationThread) {
            deleteMemory();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Calibration", "OnDestory");
    }

    /**
     * Reports how the screen ended (CANCEL, SKIP or SAVE) together with the device model. On SAVE,
     * the model already holds the new calibration.
     */
    public interface IBreatchCalibration {
        void iBreathCalibration(boolean firstConnection, SYSTEM_ENUMS event, BleDeviceInfoModel bleDeviceInfoModel);
    }

    /**
     * Created with Handler(), so it runs on the looper of the thread that creates the fragment. It
     * ignores the message contents and shows the frame chosen by animationState. That state steps
     * through 10 frames, 0 to 9, and then wraps to 0.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (animationState) {
                case 0:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breathbreath_0_00);
                    break;
                case 1:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_03);
                    break;
                case 2:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_06);
                    break;
                case 3:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_09);
                    break;
                case 4:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_12);
                    break;
                case 5:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_15);
                    break;
                case 6:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_18);
                    break;
                case 7:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_21);
                    break;
                case 8:
                    animationState++;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_24);
                    break;
                case 9:
                    animationState = 0;
                    breathAnimationImageview.setImageResource(R.drawable.breath0_27);
                    break;
            }
        }
    };

    /**
     * Sends one frame message every 100 ms, so a full 10-frame cycle takes about one second.
     * Exceptions, including interruption of the sleep, are swallowed and the loop continues.
     */
    class AnimationThread extends Thread {
        private Handler animationHandler;

        public AnimationThread(Handler animationHandler) {
            this.animationHandler = animationHandler;
        }

        @Override
        public void run() {
            super.run();

            while (true) {
                try {
                    if (killAnimationThread != true) {
                        animationHandler.sendEmptyMessage(0);
                        Thread.sleep(100);
                    } else {
                        // On stop, the state is reset and one last message is posted, so the
                        // handler shows the first frame, breathbreath_0_00, before the thread
                        // ends.
                        animationState = 0;
                        animationHandler.sendEmptyMessage(0);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
