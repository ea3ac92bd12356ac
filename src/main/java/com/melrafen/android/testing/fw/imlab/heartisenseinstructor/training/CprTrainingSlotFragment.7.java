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
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.VerticalCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

/**
 * CPR training slot UI process
 */
public class CprTrainingSlotFragment extends Fragment {
    /*** MVVM Pattern Model Object ***/
    public BleDeviceInfoModel bleDeviceInfoModel;
    /*** Fragment Slot Control Feedback Interface ***/
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;

    /**
     * Views of the slot layout that these update methods write to. They must be assigned before
     * either update method runs.
     */
    private TextView twoTimeTextView;
    private TextView twoStateMsgTextView;
    private TextView twoDepthVolumeValueTextView;
    private TextView twoDepthVolumeUnitTextView;
    private TextView twoCorrectTextView;
    private TextView twoTotalTextView;
    private VerticalCanvasView twoVerticalCanvasView;
    private ArcCanvasView twoArcCanvasView;
    private TextView twoCalibrationOrBreathNotUseTextView;

    /**
     * Callbacks to the host for each slot update. The int overloads carry the device id with
     * either a feedback index or depth and LED values.
     */
    public interface ICprTrainingSlotFragment {
        void iCprTrainingSlotFragment(int deviceId, int index);

        void iCprTrainingSlotFragment(
                int deviceId, int age, int index, StudentMainDbHelper studentMainDbHelper);

        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int index);

        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int bestDepth, int led);
    }

    /**
     * HAND_OFF_TIME_COUNT sets the number of calls per hand-off second; one second is counted
     * after HAND_OFF_TIME_COUNT + 1 calls.
     */
    private int HAND_OFF_TIME_COUNT = 10;
    private int compressTime = 0;
    private int compressTimerCount = 0;

    /**
     * Advances the hand-off clock by one second each time the call counter exceeds
     * HAND_OFF_TIME_COUNT. The counter is reset to 0 and compared with >, so that is every 11
     * calls. Each second is also reported to the listener with index 0.
     */
    private void twoHandOffTimeCprTrainingViewUpdate() {
        ++compressTimerCount;
        if (compressTimerCount > HAND_OFF_TIME_COUNT) {
            compressTime++;
            // Same m:ss formatting as the breath clock. For example, 9 becomes "0:09" and 125
            // becomes "2:05".
            if (compressTime < 60) {
                String minText;
                if (compressTime < 10) {
                    minText = "0:0" + String.valueOf(compressTime);
                } else {
                    minText = "0:" + String.valueOf(compressTime);
                }
                twoTimeTextView.setText(String.valueOf(minText));
            } else {
                int min = compressTime / 60;
                int sec = compressTime % 60;
                String minText = String.valueOf(min) + ":";
                if (sec < 10) minText = minText + "0" + String.valueOf(sec);
                else minText = minText + String.valueOf(sec);

                twoTimeTextView.setText(String.valueOf(minText));
            }
            twoArcCanvasView.updateHandOffTime(compressTime);
            // Reaching 30 seconds without compressions ends the slot first, then shows a
            // non-cancelable timeout notice, then calls initOneFinishCPR. The dialog's OK handler
            // does nothing, so all cleanup has already happened by then.
            if (compressTime == 30) {
                endSlot();

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.Title_timeout)
                        .setMessage(R.string.Text_timeout)
                        .setCancelable(false)
                        .setPositiveButton(
                                getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                dialog.show();
                initOneFinishCPR();
            }

            // The counter is reset only after a second has elapsed, so calls between seconds only
            // increment it.
            compressTimerCount = 0;

            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0);
        }
    }

    /**
     * BREATH_TIME_COUNT is the number of calls per breath-clock second. BREATH_DATA_COUNT is the
     * upper bound of the arc data position.
     */
    private int BREATH_TIME_COUNT = 20;
    private int BREATH_DATA_COUNT = 240;

    /**
     * Largest volume drawn on the max bar since the last graded stroke.
     */
    private int lastMaxBreath = 0;

    private int breathTime = 0;
    private int breathTimerCount = 0;
    private int breathDataUpdateCount = 0;
    private int breathTargetStartAngle = 0;
    private int breathDrawCount = 0;
    private int timeoutTimerCount = 0;

    /**
     * Handles one breath data update: advances the breath clock, grades strokes against the
     * manikin's target range, and updates the arc and vertical views. hsCprAlgorithmUIResult may
     * be null; the timers and the arc timer still advance in that case.
     */
    public void twoBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult hsCprAlgorithmUIResult) {
        ++breathTimerCount;
        // The breath clock advances once every BREATH_TIME_COUNT (20) calls, because the counter
        // is reset to 0 and compared with >=.
        if (breathTimerCount >= BREATH_TIME_COUNT) {
            breathTime++;
            timeoutTimerCount++;
            // The timeout counts clock ticks without a stroke reset. At exactly 30 the slot ends
            // and the timeout dialog is shown, the same as the hand-off timeout.
            if (timeoutTimerCount == 30) {
                endSlot();

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.Title_timeout)
                        .setMessage(R.string.Text_timeout)
                        .setCancelable(false)
                        .setPositiveButton(
                                getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                dialog.show();
                initOneFinishCPR();
            }

            // Formats seconds as m:ss. For example, 7 becomes "0:07" and 75 becomes "1:15".
            if (breathTime < 60) {
                String minText;
                if (breathTime < 10) {
                    minText = "0:0" + String.valueOf(breathTime);
                } else {
                    minText = "0:" + String.valueOf(breathTime);
                }
                twoTimeTextView.setText(String.valueOf(minText));
            } else {
                int min = breathTime / 60;
                int sec = breathTime % 60;
                String minText = String.valueOf(min) + ":";
                if (sec < 10) minText = minText + "0" + String.valueOf(sec);
                else minText = minText + String.valueOf(sec);

                twoTimeTextView.setText(String.valueOf(minText));
            }
            twoArcCanvasView.updateBreathVolumeTime(breathTime);
            breathTimerCount = 0;
        }

        if (bleDeviceInfoModel.breathSensorCalibrationState == true) {
            if (hsCprAlgorithmUIResult != null) {
                if (hsCprAlgorithmUIResult.stroke != null) {
                    BreathStroke stroke = (BreathStroke) hsCprAlgorithmUIResult.stroke;
                    // In the calibrated path, any stroke record resets the 30-tick idle timeout,
                    // valid or not. In the uncalibrated path, only a valid stroke resets it.
                    timeoutTimerCount = 0;
                    Log.i("Volume", "Stroke");
                    twoArcCanvasView.updateBreathValidate(true);

                    // breathTargetStartAngle of 0 means no breath segment is open. The first
                    // stroke record stores the current data position as the segment start, and a
                    // later stroke record draws the arc from that start to the current position. A
                    // start recorded while breathDataUpdateCount is still 0 is indistinguishable
                    // from "none", so the next stroke record opens the segment again.
                    if (breathTargetStartAngle == 0) {
                        breathTargetStartAngle = breathDataUpdateCount;
                    } else {
                        // Target inhale volume: 50-70 mL for infants, 400-600 mL otherwise
                        if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                            if (stroke.inhale >= 50 && stroke.inhale <= 70)
                                twoArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 1);
                            else
                                twoArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 0);
                        } else {
                            if (stroke.inhale >= 400 && stroke.inhale <= 600)
                                twoArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 1);
                            else
                                twoArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 0);
                        }
                    }

                    // Listener index 1 reports an inhale out of range, 2 reports a good inhale,
                    // and 0 reports a plain timer update. Both range bounds are inclusive.
                    if (hsCprAlgorithmUIResult.stroke.isValid()) {
                        Log.i("Volume", "Valid");
                        if (stroke == null) {

                        } else {
                            twoStateMsgTextView.setVisibility(View.VISIBLE);
                            twoDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                            twoDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
                            boolean isCorrect = false;
                            if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                                // For an infant, inhale 49 is weak, 50 through 70 is good, and 71
                                // is strong.
                                if (stroke.inhale < 50) {
                                    twoStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                } else if (stroke.inhale <= 70) {
                                    twoStateMsgTextView.setText(R.string.Msg_Good);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = true;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                } else {
                                    twoStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                }
                            } else {
                                // For other ages, inhale 399 is weak, 400 through 600 is good, and
                                // 601 is strong.
                                if (stroke.inhale < 400) {
                                    twoStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                } else if (stroke.inhale <= 600) {
                                    twoStateMsgTextView.setText(R.string.Msg_Good);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = true;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                } else {
                                    twoStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                }
                            }

                            // cycleCount returns a map whose "count" and "correct" entries are
                            // unboxed to int, so each entry must be present and an Integer.
                            if (hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge) != null) {
                                int count = (Integer) hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                                int correct = (Integer) hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                                twoCorrectTextView.setText(String.valueOf(correct));
                                twoTotalTextView.setText(String.valueOf(count));
                            }
                            // Storing the graded inhale makes later live volumes start a new peak
                            // only once they exceed this stroke.
                            lastMaxBreath = stroke.inhale;
                            twoVerticalCanvasView.updateBreathMaxVolume(stroke.inhale, isCorrect);
                            // Closing the segment here lets the next stroke record open a new arc,
                            // and breathDrawCount gives that arc its own index.
                            breathTargetStartAngle = 0;
                            breathDrawCount++;
                        }
                    }
                    else if (lastMaxBreath < hsCprAlgorithmUIResult.volume) {
                        lastMaxBreath = hsCprAlgorithmUIResult.volume;
                        boolean isCorrect = false;
                        if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                            if (stroke.inhale >= 50 && stroke.inhale <= 70)
                                isCorrect = true;
                            else
                                isCorrect = false;
                        } else {
                            if (stroke.inhale >= 400 && stroke.inhale <= 600)
                                isCorrect = true;
                            else
                                isCorrect = false;
                        }
                        twoVerticalCanvasView.updateBreathMaxVolume(hsCprAlgorithmUIResult.volume, isCorrect);
                    }
                } else {
                    twoArcCanvasView.updateBreathValidate(false);
                }
                twoVerticalCanvasView.updateBreathVolume(hsCprAlgorithmUIResult.volume);
            }
        } else {
            // Without breath calibration, no correctness is shown: the correct count shows "-" and
            // only the total count is updated.
            twoCorrectTextView.setText("-");
            twoCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE);
            twoCalibrationOrBreathNotUseTextView.setText(R.string.Msg_calineededShort);
            if (hsCprAlgorithmUIResult != null) {
                int count = (Integer) hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                twoTotalTextView.setText(String.valueOf(count));
                Log.i("Volume", hsCprAlgorithmUIResult.volume + " Stroke");
                if (hsCprAlgorithmUIResult.stroke != null) {
                    Log.i("Volume", "Stroke");
                    twoArcCanvasView.updateBreathValidate(true);
                    if (breathTargetStartAngle == 0) {
                        breathTargetStartAngle = breathDataUpdateCount;
                    } else {
                        // State 2 marks a breath segment drawn without grading, since volumes are
                        // not calibrated.
                        twoArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 2);
                    }
                    if (hsCprAlgorithmUIResult.stroke.isValid()) {
                        Log.i("Volume", "Valid");
                        BreathStroke stroke = (BreathStroke) hsCprAlgorithmUIResult.stroke;
                        if (stroke == null) {

                        } else {
                            Log.i("Volume", stroke.inhale + " mL");
                            timeoutTimerCount = 0;
                            breathTargetStartAngle = 0;
                            breathDrawCount++;
                        }
                    }
                    // Without calibration the vertical bar is driven to full scale whenever a
                    // stroke is present: 100 for an infant, 1000 otherwise. It is driven to 0 when
                    // no stroke is present.
                    if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                        twoVerticalCanvasView.updateBreathVolume(100);
                    } else {
                        twoVerticalCanvasView.updateBreathVolume(1000);
                    }

                } else {
                    twoVerticalCanvasView.updateBreathVolume(0);
                    twoArcCanvasView.updateBreathValidate(false);
                }
            }
            // Without calibration the listener is always told index 0, so no good or bad feedback
            // is sent.
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0);
        }
        // breathDataUpdateCount saturates at BREATH_DATA_COUNT (240) instead of wrapping. After
        // 240 updates every new segment start and end is 240.
        breathDataUpdateCount++;
        if (breathDataUpdateCount >= BREATH_DATA_COUNT)
            breathDataUpdateCount = BREATH_DATA_COUNT;

        twoArcCanvasView.updateBreathTimer(breathDataUpdateCount);
    }
}
