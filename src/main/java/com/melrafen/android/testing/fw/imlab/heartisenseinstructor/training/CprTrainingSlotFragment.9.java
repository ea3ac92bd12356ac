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
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

/**
 * Shows the live state of one CPR training slot: elapsed time, ventilation volume feedback, and
 * correct/total cycle counts. Events are reported to the host through ICprTrainingSlotFragment.
 * bleDeviceInfoModel must be set before any update method is called, because it is read without a
 * null check.
 */
public class CprTrainingSlotFragment extends Fragment {

    public BleDeviceInfoModel bleDeviceInfoModel;

    private TextView threeTimeTextView;
    private TextView threeCpmTimeValueTextView;
    private TextView threeCpmTimeUnitTextView;
    private TextView threeDepthVolumeValueTextView;
    private TextView threeDepthVolumeUnitTextView;
    private TextView threeCalibrationOrBreathNotUseTextView;
    private TextView threeStateMsgTextView;
    private TextView threeCorrectTextView;
    private TextView threeTotalTextView;

    public ICprTrainingSlotFragment iCprTrainingSlotFragment;

    /**
     * These are tick thresholds that convert update calls into one displayed time step.
     */
    private int BREATH_TIME_COUNT = 20;
    private int HAND_OFF_TIME_COUNT = 10;
    private int compressTime = 0;
    private int compressTimerCount = 0;
    private int breathTime = 0;
    private int breathTimerCount = 0;
    private int timeoutTimerCount = 0;

    /**
     * Implemented by the host to receive per-device events keyed by deviceId. The two-argument
     * form carries the feedback code described at the volume checks.
     */
    public interface ICprTrainingSlotFragment{

        void iCprTrainingSlotFragment(int id, int value);
        void iCprTrainingSlotFragment(int id, int isHandOff, int values, StudentMainDbHelper studentMainDbHelper);
        void iCprTrainingSlotLedFeedbackFragment(int id, int value);
        void iCprTrainingSlotLedFeedbackFragment(int id, int value, int state);

    }

    /**
     * Called once per algorithm update for the breath phase. It advances the breath timer, applies
     * the timeout, and then shows volume feedback for any valid stroke. A null result still
     * advances the timer and the timeout.
     */
    public void threeBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult result) {
        this.breathTimerCount += 1;
        // The tick counter is reset to 0 after reaching 20, so breathTime advances once every 20
        // calls. The timeout below therefore fires after 30 × 20 = 600 calls with no stroke.
        if (this.breathTimerCount >= this.BREATH_TIME_COUNT) {
            this.breathTime += 1;

            // Time out when no breath stroke arrives for 30 ticks
            this.timeoutTimerCount++;
            // This uses == rather than >=, so the timeout block runs only on the tick where the
            // count reaches exactly 30, not on every later tick.
            if (this.timeoutTimerCount == 3*10) {
                // The slot is ended before the dialog is built. The dialog only informs the user:
                // its OK handler does nothing and it cannot be cancelled.
                endSlot();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(R.string.Title_timeout)
                        .setMessage(R.string.Text_timeout)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }


                        });
                alertDialog.show();

                initOneFinishCPR();

            }

            // The time is formatted as m:ss. For example, 7 gives "0:07", 42 gives "0:42", 65
            // gives "1:05" and 135 gives "2:15".
            int totalTime_second = this.breathTime;
            if (totalTime_second < 60) {
                String time = "";
                if (totalTime_second < 10) {
                    time = "0:0" + String.valueOf(totalTime_second);
                } else {
                    time = "0:" + String.valueOf(totalTime_second);
                }
                this.threeTimeTextView.setText(String.valueOf(time));
            } else {
                int totalTime_minute = totalTime_second / 60;
                int remainder_second = totalTime_second % 60;
                String time = String.valueOf(totalTime_minute) + ":";
                if (remainder_second < 10) {
                    time = time + "0";
                    time = time + String.valueOf(remainder_second);
                } else {
                    time = time + String.valueOf(remainder_second);
                }
                this.threeTimeTextView.setText(String.valueOf(time));
            }

            this.threeCpmTimeValueTextView.setVisibility(View.VISIBLE);
            this.threeCpmTimeUnitTextView.setVisibility(View.VISIBLE);

            this.threeCpmTimeValueTextView.setText(String.valueOf(this.breathTime));

            // The elapsed value is drawn grey below 10 and in the hs_100 colour from 10 onward.
            if (this.breathTime < 10) {
                this.threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
            } else {
                this.threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
            }
            this.breathTimerCount = 0;
        }

        if (this.bleDeviceInfoModel.breathSensorCalibrationState) {
            if (result != null) {
                if (result.stroke != null) {
                    // The stroke is cast to BreathStroke as soon as it is non-null, before
                    // validity is checked. This relies on breath results carrying that type.
                    BreathStroke breathStroke = (BreathStroke) result.stroke;

                    // Any stroke resets the timeout, whether or not it is valid. Only a complete
                    // absence of strokes ends the slot.
                    this.timeoutTimerCount = 0;
                    if (result.stroke.isValid()) {
                        Log.i("Volume", "Valid");
                        if (breathStroke != null) {
                            this.threeStateMsgTextView.setVisibility(View.VISIBLE);
                            this.threeDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                            this.threeDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

                            // Good-volume bands differ by manikin age. Infant is 50 to 70
                            // inclusive, and every other age is 400 to 600 inclusive. Below the
                            // band is reported as weak and above it as strong.
                            if (this.bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                                // <50
                                if (breathStroke.inhale < 50) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        // Callback value codes used in this class: 1 means the
                                        // volume is outside the band, 2 means good, and 0 means no
                                        // calibration or a hand-off tick.
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 1);
                                    }
                                } else if (breathStroke.inhale > 70) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 1);
                                    }
                                } else {
                                    this.threeStateMsgTextView.setText(R.string.Msg_Good);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 2);
                                    }
                                }
                            } else {
                                if (breathStroke.inhale < 400) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 1);
                                    }
                                } else if (breathStroke.inhale > 600) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 1);
                                    }
                                } else {
                                    this.threeStateMsgTextView.setText(R.string.Msg_Good);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 2);
                                    }
                                }
                            }
                            // The counts are read only when the result supplies a cycle-count map.
                            // Its "count" and "correct" entries are shown as total and correct.
                            if (result.cycleCount(this.bleDeviceInfoModel.hsManikinAge) != null) {
                                int totalCount = result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                                int correctCount = result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                                this.threeCorrectTextView.setText(String.valueOf(correctCount));
                                this.threeTotalTextView.setText(String.valueOf(totalCount));
                            }
                        }
                    }
                }
            }
        } else {
            // Without breath-sensor calibration, volume and correct count cannot be judged, so
            // both show "-". The total cycle count from the result is still shown.
            this.threeCorrectTextView.setText("-");
            this.threeCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE);

            threeCalibrationOrBreathNotUseTextView.setText(R.string.Msg_calineededShort);
            if (result != null) {
                int totalCount = result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                this.threeTotalTextView.setText(String.valueOf(totalCount));
                Log.i("Volume", result.volume+" Stroke");
                threeDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                threeDepthVolumeValueTextView.setText("-");
                this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                this.threeDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
            }
            if (iCprTrainingSlotFragment != null) {
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 0);
            }
        }
    }

    /**
     * Called per tick during hand-off. It advances the hand-off timer, ends the slot after 30 time
     * steps, and reports code 0 on each time step.
     */
    private void threeHandOffTimeCprTrainingViewUpdate() {
        this.compressTimerCount += 1;

        // This is a strict > against a counter reset to 0, so compressTime advances on every 11th
        // call. The breath timer advances on every 20th call.
        if (this.compressTimerCount > this.HAND_OFF_TIME_COUNT) {
            this.compressTime += 1;

            // This uses the same m:ss formatting as the breath timer. For example, 9 gives "0:09"
            // and 61 gives "1:01".
            int totalTime_second = this.compressTime;
            if (totalTime_second < 60) {
                String time = "";
                if (totalTime_second < 10) {
                    time = "0:0" + String.valueOf(totalTime_second);
                } else {
                    time = "0:" + String.valueOf(totalTime_second);
                }
                this.threeTimeTextView.setText(String.valueOf(time));
            } else {
                int totalTime_minute = totalTime_second / 60;
                int remainder_second = totalTime_second % 60;
                String time = String.valueOf(totalTime_minute) + ":";
                if (remainder_second < 10) {
                    time = time + "0";
                    time = time + String.valueOf(remainder_second);
                } else {
                    time = time + String.valueOf(remainder_second);
                }
                this.threeTimeTextView.setText(String.valueOf(time));
            }
            this.threeCpmTimeValueTextView.setText(String.valueOf(this.compressTime));

            // This fires once, when the hand-off time reaches exactly 30. The slot ends and a
            // non-cancellable timeout dialog is shown.
            if (this.compressTime == 3*10) {
                endSlot();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(R.string.Title_timeout)
                        .setMessage(R.string.Text_timeout)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }


                        });
                alertDialog.show();
            }
            this.compressTimerCount = 0;
            // The callback is reported only when the timer actually advances, not on every call.
            if (iCprTrainingSlotFragment != null) {
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 0);
            }
        }
    }
}
