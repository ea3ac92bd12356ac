package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.BreathStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRAlgorithmUIResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleVerticalView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

/**
 * Per-manikin training slot that turns breath and hand-off results into arc, bar and text
 * feedback, and reports each outcome to iCprTrainingSlotFragment with the device id.
 */
public class CprTrainingSlotFragment extends Fragment {

    public BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Training views
     */
    private SingleArcCanvasView oneArcCanvasView;
    private SingleVerticalView oneVerticalCanvasView;
    private TextView oneCorrectCountTextView,oneTotalCountTextView;
    private TextView oneDepthVolumeUnitTextView;
    private TextView oneDepthVolumeValueTextView;
    private TextView oneMsgStateTextView;
    private TextView oneVentDisableCalibrationStateTextView;

    /**
     * Assists - Hand-off
     */
    private int compressTime = 0; //hand-off time in seconds
    private int compressTimerCount = 0; //timerX trigger counting number

    /**
     * Assists - Breath
     */
    private int BREATH_TIME_COUNT = 20;//each 20 frames will advance breathTime once
    private int BREATH_DATA_COUNT = 240;//upper limit of breathDataUpdateCount
    private int breathTargetStartAngle = 0;
    private int lastMaxBreath = 0;

    private int breathTime = 0;
    private int breathTimerCount = 0;
    private int breathDataUpdateCount = 0;

    private int breathDrawCount = 0;

    /**
     * Time out
     */
    private int timeoutTimerCount = 0;

    private int HAND_OFF_TIME_COUNT = 10; //10 frames


    /**
     * Called once per result frame, result may be null. Every BREATH_TIME_COUNT (20) frames counts
     * as one breathTime step, so the timeout at 30 steps fires after 600 frames with no stroke.
     */
    public void oneBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult result) {

        breathTimerCount++;

        if (breathTimerCount >= BREATH_TIME_COUNT) {
            breathTime++;
            timeoutTimerCount++;
            // Uses ==, not >=, so the dialog is shown once; after that the counter keeps rising
            // until a stroke sets it back to 0.
            if (timeoutTimerCount == 30) {
                endSlot();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.Title_timeout).setMessage(R.string.Text_timeout)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();
                // endSlot runs before the dialog is built and initOneFinishCPR after it is shown,
                // so the slot is already ended when the user sees the timeout.
                initOneFinishCPR();
            }
            oneArcCanvasView.updateBreathVolumeTime(breathTime);
            breathTimerCount = 0;
        }

        // Volume grading needs a calibrated breath sensor; otherwise the else branch only counts
        // strokes and reports flag 3.
        if (bleDeviceInfoModel.breathSensorCalibrationState) {

            if (result != null) {
                if (result.stroke != null) {

                    BreathStroke stroke = (BreathStroke) result.stroke;
                    // Any stroke, valid or not, resets the no-breath timeout.
                    timeoutTimerCount = 0; //reset time count
                    Log.i("Volume", "Stroke");
                    oneArcCanvasView.updateBreathValidate(true);
                    // 0 means no stroke is in progress: the first stroke frame records the current
                    // timer position as the arc start, and later frames draw from that start up to
                    // the current position.
                    if (breathTargetStartAngle == 0) {
                        breathTargetStartAngle = breathDataUpdateCount;
                    } else {
                        // Target window is 50 to 70 mL inclusive for Infant and 400 to 600 mL
                        // inclusive for every other age; the last argument is 1 inside the window
                        // and 0 outside. The same bounds are repeated at 121, 145 and 187.
                        if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                            if ((stroke.inhale >= 50) && (stroke.inhale <= 70)) {
                                oneArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 1);
                            } else {
                                oneArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 0);
                            }
                        } else {
                            if ((stroke.inhale >= 400) && (stroke.inhale <= 600)) {
                                oneArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 1);
                            } else {
                                oneArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 0);
                            }
                        }
                    }

                    // A valid stroke is a finished breath: it is graded, counted and then ends the
                    // arc segment.
                    if (result.stroke.isValid()) {
                        Log.i("Volume", "Valid");
                        if (stroke != null) {
                            oneMsgStateTextView.setVisibility(View.VISIBLE);
                            oneDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                            oneDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
                            boolean validate = false;
                            if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                                // Below the window gives weak, inside gives good and above gives
                                // strong. The callback flag is 1 for good and 2 for weak or
                                // strong, and only good sets validate for the bar view.
                                if (stroke.inhale < 50) {
                                    oneMsgStateTextView.setText(R.string.Msg_VentWeak);
                                    oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                } else if (stroke.inhale <= 70) {
                                    oneMsgStateTextView.setText(R.string.Msg_Good);
                                    oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    oneDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                    validate = true;
                                } else {
                                    oneMsgStateTextView.setText(R.string.Msg_VentStrong);
                                    oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                }
                            } else {
                                if (stroke.inhale < 400) {
                                    oneMsgStateTextView.setText(R.string.Msg_VentWeak);
                                    oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                } else if (stroke.inhale <= 600) {
                                    oneMsgStateTextView.setText(R.string.Msg_Good);
                                    oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    oneDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                    validate = true;
                                } else {
                                    oneMsgStateTextView.setText(R.string.Msg_VentStrong);
                                    oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    oneDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                }
                            }
                            // cycleCount is looked up three times; "count" and "correct" are cast
                            // to int, so the map values must be Integer.
                            if (result.cycleCount(bleDeviceInfoModel.hsManikinAge) != null) {
                                int totalComply = (int) result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                                int correctBreath = (int) result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                                oneCorrectCountTextView.setText(String.valueOf(correctBreath));
                                oneTotalCountTextView.setText(String.valueOf(totalComply));
                            }

                            lastMaxBreath = stroke.inhale;
                            oneVerticalCanvasView.updateBreathMaxVolume(stroke.inhale, validate);
                            // Resetting the start to 0 and advancing breathDrawCount makes the
                            // next stroke draw a new arc segment instead of extending this one.
                            breathTargetStartAngle = 0;
                            breathDrawCount++;
                        }
                    }else {
                        // While a stroke is still in progress, the bar peak only moves up,
                        // following the largest volume seen. Validity is judged from
                        // stroke.inhale, not from result.volume.
                        if (lastMaxBreath < result.volume) {

                            lastMaxBreath = result.volume;
                            boolean validate = false;
                            if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                                if (stroke.inhale >= 50 && stroke.inhale <= 70) {
                                    validate = true;
                                }
                            } else {
                                if (stroke.inhale >= 400 && stroke.inhale <= 600) {
                                    validate = true;
                                }
                            }
                            oneVerticalCanvasView.updateBreathMaxVolume(result.volume, validate);
                        }
                    }

                }else {
                    oneArcCanvasView.updateBreathValidate(false);
                }
                // The live bar always tracks the current volume, whether or not a stroke is
                // present.
                oneVerticalCanvasView.updateBreathVolume(result.volume);
            }


        } else {
            // Uncalibrated mode: the correct count shows "-" because volumes can't be graded, but
            // the total count is still shown.
            oneCorrectCountTextView.setText("-");
            oneVentDisableCalibrationStateTextView.setVisibility(View.VISIBLE);
            oneVentDisableCalibrationStateTextView.setText(R.string.Msg_calineeded);
            if (result != null) {
                {
                    // Unlike the calibrated branch, this reads cycleCount without a null check.
                    int totalComply = (int) result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                    oneTotalCountTextView.setText(String.valueOf(totalComply));
                    Log.i("Volume", result.volume + " Stroke");
                    if (result.stroke != null) {
                        Log.i("Volume", "Stroke");
                        oneArcCanvasView.updateBreathValidate(true);
                        if (breathTargetStartAngle == 0) {
                            breathTargetStartAngle = breathDataUpdateCount;
                        } else {
                            // State 2 draws the segment as ungraded.
                            oneArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 2);
                        }

                        if (result.stroke.isValid()) {
                            Log.i("Volume", "Valid");
                            BreathStroke stroke = (BreathStroke) result.stroke;
                            if (stroke != null) {
                                Log.i("Volume", stroke.inhale +" mL");

                                // Only a valid stroke resets the timeout here, while the
                                // calibrated branch resets on any stroke.
                                timeoutTimerCount = 0;
                                breathTargetStartAngle = 0;
                                breathDrawCount++;
                            }
                        }
                        // With no calibration the bar shows a fixed full value while a stroke is
                        // present and 0 otherwise, not the measured volume.
                        oneVerticalCanvasView.updateBreathVolume(1000);
                    } else {
                        oneVerticalCanvasView.updateBreathVolume(0);
                        oneArcCanvasView.updateBreathValidate(false);
                    }
                }
            }
            // Flag 3 is sent on every uncalibrated frame, whatever the stroke result.
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 3);
        }

        // The arc timer position is clamped at BREATH_DATA_COUNT (240), so any segment starting
        // after that point has the same start and end.
        breathDataUpdateCount++;
        if(breathDataUpdateCount >= BREATH_DATA_COUNT){
            breathDataUpdateCount = BREATH_DATA_COUNT;
        }
        oneArcCanvasView.updateBreathTimer(breathDataUpdateCount);
    }

    /**
     * One call per hand-off frame. Because the check is >, compressTime advances every
     * HAND_OFF_TIME_COUNT + 1 = 11 calls, so 30 seconds is reached after 330 calls.
     */
    private void oneHandOffTimeCprTrainingViewUpdate(){
        // 當壓胸時間大於handoff頻率參數時，開始計時handoff時間
        compressTimerCount++;
        if (compressTimerCount > HAND_OFF_TIME_COUNT){
            compressTime++;
            compressTimerCount = 0;
        }
        oneArcCanvasView.updateHandOffTime(compressTime);

        // Equality with 30 keeps the dialog to a single showing, unless the caller resets
        // compressTime.
        if(compressTime == 30) {
            endSlot();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Title_timeout).setMessage(R.string.Text_timeout)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
            initOneFinishCPR();
        }
        // Flag 3 is reported on every hand-off frame.
        if (iCprTrainingSlotFragment != null)
            iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,3);
    }


    /**
     * Callbacks to the host. The flag in the two-argument form is 1 for a good breath, 2 for weak
     * or strong, and 3 for hand-off or uncalibrated frames.
     */
    public interface ICprTrainingSlotFragment {
        void iCprTrainingSlotFragment(int deviceId, int flag);
        void iCprTrainingSlotFragment(int deviceId, int cprStatus, int countDownSecond, StudentMainDbHelper db);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int ledStatus);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int ledStatus, int countDownSecond);
    }


    /**
     * Optional listener; every call site checks it for null first.
     */
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;

}
