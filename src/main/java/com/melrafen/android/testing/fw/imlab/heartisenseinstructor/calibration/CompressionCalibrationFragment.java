/*
 * Counts CPR compression strokes in pressure arrays broadcast from a BLE base, shows progress in
 * seven check icons and a bar, and after seven strokes derives a 20-entry piezo calibration table.
 * Pressure arrays arrive through the broadcast receiver into updatePressureValue, which updates
 * the stroke fields, the icons and the bar, and at the seventh stroke calls updateCalibration
 * once. That table is written into the shared BleDeviceInfoModel, pushed to the activity-scoped
 * BleDeviceViewModel slot chosen by deviceId, and reported to the host through the listener.
 * newInstance must supply a non-null model before onCreateView, because the receiver's filter
 * reads its deviceId.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

public class CompressionCalibrationFragment extends Fragment {

    /**
     * Host callback: receives BABY_COMP_CALIBRATION_OK or BABY_COMP_CALIBRATION_INIT with the
     * updated model, or BABY_COMP_CALIBRATION_CANCEL with null.
     */
    public interface ICompressionCalibrationFragment {
        public void iCompressionCalibrationFragment(SYSTEM_ENUMS commandType, BleDeviceInfoModel dataModel);
    }

    /**
     * Set by newInstance; when null, calibration and init results are neither stored nor reported,
     * and close does nothing.
     */
    public ICompressionCalibrationFragment iCompressionCalibrationFragment = null;

    /**
     * Shared device model: deviceId selects the broadcast action and view model slot, modelNumber
     * selects the reference curve, and userPiezoCalibrationp is overwritten in place.
     */
    public BleDeviceInfoModel bleDeviceInfoModel = null;

    // UI 呈現相關的 View 物件
    // 裝置名稱 TextView
    private TextView deviceNameTextView;

    // 動畫主體
    private RelativeLayout animationMainLayout;
    // 動畫移動主體
    private RelativeLayout pressureMoveMainLayout;

    // 7 格的打勾 icon
    private ImageView check1;
    private ImageView check2;
    private ImageView check3;
    private ImageView check4;
    private ImageView check5;
    private ImageView check6;
    private ImageView check7;

    // BLE 裝置資料元件
    private BleDeviceViewModel bleDeviceViewModel;

    /**
     * Stores the listener and model straight into public fields rather than an arguments bundle.
     */
    public static CompressionCalibrationFragment newInstance(ICompressionCalibrationFragment icompressionCalibrationFragment, BleDeviceInfoModel dataModel) {

        CompressionCalibrationFragment compressionCalibrationFragment = new CompressionCalibrationFragment();

        compressionCalibrationFragment.iCompressionCalibrationFragment = icompressionCalibrationFragment;

        compressionCalibrationFragment.bleDeviceInfoModel = dataModel;

        return compressionCalibrationFragment;
    }

    /**
     * Inflates the layout, binds views and listeners, and registers the receiver on the activity;
     * that registration is undone only in onDestroy. The view model comes from the activity, so
     * other fragments of the same activity see the same instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_compression_calibration, container, false);

        // 取得 BLE DeviceViewModel 物件
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);

        // Close button
        fragmentView.findViewById(R.id.fragment_compression_calibration_close_imagebutton).setOnClickListener(closeButtonOnClickListener);

        // 取得裝置名稱元件
        deviceNameTextView = fragmentView.findViewById(R.id.fragment_compression_calibration_device_name_textview);

        // The outer layout's width is the full-scale reference; the inner layout's width is set to
        // a fraction of it by updatePressure.
        animationMainLayout = fragmentView.findViewById(R.id.fragment_compression_calibration_animation_main_layout);
        pressureMoveMainLayout = fragmentView.findViewById(R.id.fragment_compression_calibration_animation_compress_move_layout);

        // 7 格的 check icon
        check1  = fragmentView.findViewById(R.id.fragment_compression_calibration_check_1_imageview);
        // Icons check1 to check7 show one recorded stroke each, filled left to right.
        check2  = fragmentView.findViewById(R.id.fragment_compression_calibration_check_2_imageview);
        check3  = fragmentView.findViewById(R.id.fragment_compression_calibration_check_3_imageview);
        check4  = fragmentView.findViewById(R.id.fragment_compression_calibration_check_4_imageview);
        check5  = fragmentView.findViewById(R.id.fragment_compression_calibration_check_5_imageview);
        check6  = fragmentView.findViewById(R.id.fragment_compression_calibration_check_6_imageview);
        check7  = fragmentView.findViewById(R.id.fragment_compression_calibration_check_7_imageview);


        // Resset
        (fragmentView.findViewById(R.id.fragment_compression_calibration_reset_textview)).setOnClickListener(ressetOnClickListener);

        // 裝置初始化鈕
        TextView compressionInitTextView = (TextView) fragmentView.findViewById(R.id.fragment_compression_calibration_init_textview);
        compressionInitTextView.setOnClickListener(compressionInitOnClickListener);
        // ORing in the underline flag keeps the paint flags the text view already has.
        compressionInitTextView.setPaintFlags(compressionInitTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // 註冊 BroadcastReceiver
        getActivity().registerReceiver(broadcastReceiver, gattUpdateIntentFilter(bleDeviceInfoModel));

        return fragmentView;
    }


    /**
     * Runs on every notify broadcast; stroke state persists in fields, so a stroke that starts in
     * one array can finish in a later one.
     */
    public void updatePressureValue(int pressure[]) {
        // A missing or empty array leaves stroke state, icons and bar untouched.
        if (pressure == null || pressure.length == 0) {
            return;
        }

        // A stroke starts above 60 and ends below 50; its peak is recorded
        for (int i = 0; i < pressure.length; i++) {
            // Hysteresis: a stroke opens above 60 and closes only below 50, so samples between 50
            // and 60 never start or end one. Example: 40, 70, 90, 55, 45 opens at 70, peaks at 90,
            // and records 90 at 45.
            if (strokeOverThr) {
                strokeMaxValue = Math.max(pressure[i], strokeMaxValue);
                // The peak is tracked before this test, so the closing sample counts toward it
                // but, being below 50, never exceeds an opening value above 60.
                if (pressure[i] < 50) {
                    // Only seven peaks are kept; later strokes are still detected but not stored,
                    // so the index stays at 7.
                    if (strokeArrayIndex < strokeArray.length) {
                        strokeArray[strokeArrayIndex] = strokeMaxValue;
                        strokeArrayIndex++;
                    }
                    strokeOverThr = false;
                    strokeMaxValue = 0;
                }
            } else {
                // The peak includes the opening sample, because strokeMaxValue is 0 here after the
                // previous close or a reset.
                if (pressure[i] > 60) {
                    strokeOverThr = true;
                    strokeMaxValue = Math.max(pressure[i], strokeMaxValue);
                }
            }
        }

        // Icons are redrawn on every call from the count alone: the first strokeArrayIndex icons
        // are checked and the rest unchecked.
        switch (strokeArrayIndex) {

            case 0: {
                check1.setImageResource(R.drawable.vent_unchecked_icon);
                check2.setImageResource(R.drawable.vent_unchecked_icon);
                check3.setImageResource(R.drawable.vent_unchecked_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
            }
            break;

            case 1: {
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_unchecked_icon);
                check3.setImageResource(R.drawable.vent_unchecked_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
            }
            break;

            case 2: {
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_unchecked_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
            }
            break;

            case 3: {
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
            }
            break;

            case 4: {
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
            }
            break;

            case 5: {
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_check_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
            }
            break;

            case 6: {
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_check_icon);
                check6.setImageResource(R.drawable.vent_check_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
            }
            break;

            // Reached only at a count of 7, the cap set by the length check above.
            default: {
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_check_icon);
                check6.setImageResource(R.drawable.vent_check_icon);
                check7.setImageResource(R.drawable.vent_check_icon);
            }
        }

        // calibrationDone makes the calibration run once per series, even though every later array
        // still sees a count of 7; it is set even when the model number matches neither branch.
        if (strokeArrayIndex == 7 && !calibrationDone) {
            updateCalibration();
            calibrationDone = true;
        }

        // Only the first sample of the array drives the bar. Example: 256 gives 0.5, so an
        // 800-pixel main layout yields a 400-pixel bar.
        double ratio = (double)pressure[0] / 512;
        updatePressure(ratio);
    }

    /**
     * There is no clamping, so a ratio above 1 makes the moving layout wider than the main layout.
     */
    private void updatePressure(double ratio){
        if(animationMainLayout != null){

            // getWidth is 0 before the first layout pass, which gives a zero-width bar.
            int mainWidth = animationMainLayout.getWidth();
            Log.i("Breath", mainWidth + " width");
            RelativeLayout.LayoutParams lp  = (RelativeLayout.LayoutParams) pressureMoveMainLayout.getLayoutParams();

            lp.width = (int) (mainWidth * ratio);
            pressureMoveMainLayout.setLayoutParams(lp);
        }
    }

    /**
     * Stroke detector state: whether a stroke is open, its running peak, how many peaks are
     * stored, and the first seven peaks.
     */
    private boolean strokeOverThr = false;
    private int strokeMaxValue = 0;
    private int strokeArrayIndex = 0;
    /**
     * Entries are not cleared on reset; each is overwritten as new strokes are counted.
     */
    private int[] strokeArray = new int[7];

    /**
     * Guards updateCalibration so it runs once per seven-stroke series until reset.
     */
    private boolean calibrationDone = false;

    /**
     * Twenty-point reference curves: the prompt curve is used for NIP200 and the buddy curve for
     * NIB200.
     */
    int[] promptStandardCalibration = { 6, 40, 42, 39, 36, 32, 27, 22, 19, 16, 14, 13, 12, 11, 10, 9, 9, 8, 8, 6};
    int[] buddyStandardCalibration = { 3, 19, 26, 26, 27, 27, 27, 26, 25, 23, 20, 18, 16, 14, 13, 11, 10, 9, 8, 6};

    /**
     * Scales the reference curve by the seventh stroke's peak only, strokeArray[6]; the first six
     * peaks are not used.
     */
    private void updateCalibration() {
        if (bleDeviceInfoModel != null) {
            // Other model numbers, and a null modelNumber, produce no table and no callback.
            if (bleDeviceInfoModel.modelNumber.equals("NIB200")) {
                int[] newCalibration = new int[20];

                for (int i = 0; i < 20; i++) {
                    // Factor is peak / 206 × 1.03, truncated by the int cast. Example: peak 206
                    // gives 1.03, so entry 19 becomes 19.57 and is stored as 19.
                    float _newCalibration = (float)buddyStandardCalibration[i] * (float)strokeArray[6] / (float)206 * 1.03F;
                    newCalibration[i] = (int)_newCalibration;
                }

                // Without a listener, the table is computed but neither stored in the model nor
                // published.
                if (iCompressionCalibrationFragment != null) {
                    for (int i = 0; i < 20; i++)
                        bleDeviceInfoModel.userPiezoCalibrationp[i] = newCalibration[i];

                    setCalibrationData();

                    iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_OK, bleDeviceInfoModel);
                }
            }else if (bleDeviceInfoModel.modelNumber.equals("NIP200")) {
                int[] newCalibration = new int[20];

                for (int i = 0; i < 20; i++) {
                    // Factor is peak / 263 × 1.05. Example: peak 263 turns the first entry 6 into
                    // 6.3, stored as 6.
                    float _newCalibration = (float)promptStandardCalibration[i] * (float)strokeArray[6] / (float)263 * 1.05F;
                    newCalibration[i] = (int)_newCalibration;
                }

                if (iCompressionCalibrationFragment != null) {
                    for (int i = 0; i < 20; i++)
                        bleDeviceInfoModel.userPiezoCalibrationp[i] = newCalibration[i];

                    setCalibrationData();

                    // The same OK code is reported for both model branches.
                    iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_OK, bleDeviceInfoModel);
                }
            }
        }
    }


    // 註冊 BROADCAST RECEIVER, 用來接收訊息
    // INTENT FILTER
    private static IntentFilter gattUpdateIntentFilter(BleDeviceInfoModel bleDeviceInfoModel) {
        // deviceId 0 to 5 adds exactly one notify action from A to F; any other id adds none, so
        // no pressure data is processed.
        final IntentFilter intentFilter = new IntentFilter();

        // 基座訊號
        switch (bleDeviceInfoModel.deviceId)
        {
            // The receiver reacts only to these notify actions; the compress and breath array
            // actions added below fall through its switch unhandled.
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

        // 按壓訊號
        intentFilter.addAction("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");

        // 通氣訊號
        intentFilter.addAction("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");


        return intentFilter;
    }

    /**
     * Publishes the model to the view model slot for deviceId 0 to 5; other ids leave the view
     * model unchanged.
     */
    private void setCalibrationData() {
        switch (bleDeviceInfoModel.deviceId)
        {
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


    // BROADCAST RECEIVER
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Runs on the main thread, so touching the views and stroke fields here needs no
        // synchronization.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action)
            {
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_A":
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_B":
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_C":
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_D":
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_E":
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_F":
                {

                    // The array is carried in an extra keyed by the compress-array action string;
                    // if it is absent, a null array is passed, which updatePressureValue ignores.
                    int[] data = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    updatePressureValue(data);
                }
                break;
            }
        }
    };


    
    
    /////////////////
    // Listener /////
    ////////////////


    // 關閉鈕事件
    private View.OnClickListener closeButtonOnClickListener = new View.OnClickListener() {
        // Sends cancel with a null model and changes no calibration data.
        @Override
        public void onClick(View v) {
            if(iCompressionCalibrationFragment != null) {
                iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_CANCEL, null);
            }
        }
    };

    /**
     * Restarts counting: index, peak and done flag are cleared, but strokeOverThr and the stored
     * peaks are not, and the icons refresh only when the next pressure array arrives.
     */
    private View.OnClickListener ressetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset
            strokeArrayIndex = 0;
            strokeMaxValue = 0;
            calibrationDone = false;
        }
    };

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or an outside tap, so one
     * of the two buttons must be chosen.
     */
    private View.OnClickListener compressionInitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 訊息
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
            mAlertDialog.setTitle(R.string.Compression_Calibration_Init)
                    .setMessage(R.string.Initialize_sensor_popup)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Initialize_sensor_Action, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (iCompressionCalibrationFragment != null) {

                                        // Zeroes all 20 calibration entries, publishes the model
                                        // to the view model, and reports INIT; nothing happens
                                        // without a listener.
                                        for (int i = 0; i < 20; i++)
                                            bleDeviceInfoModel.userPiezoCalibrationp[i] = 0;

                                        setCalibrationData();

                                        iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_INIT, bleDeviceInfoModel);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.Action_cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancelling reports BABY_COMP_CALIBRATION_CANCEL with a null
                                // model and leaves the table as it was.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled the dialog
                                    if (iCompressionCalibrationFragment != null) {
                                        iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_CANCEL, null);
                                    }
                                }
                            }
                    );
            mAlertDialog.show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver is not registered, for example when no view
        // was ever created; any exception here is swallowed.
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
        }catch (Exception exception) {}
    }
}
