package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.CompStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRCycle;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRMessages;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;

/**
 * Shows live feedback for one training slot: elapsed compression time, cycle count, correct and
 * total counts, the top feedback message, rate, and depth. It passes the feedback state on to an
 * optional listener.
 */
public class CprTrainingSlotFragment extends Fragment {

    /**
     * Callback interface implemented by the host that receives this slot's feedback state.
     */
    public interface ICprTrainingSlotFragment {

        void iCprTrainingSlotFragment(int deviceId, int checkStroke);

        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int checkStroke);

        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int checkStroke, int checkRelease);

        void iCprTrainingSlotFragment(int correct, int total, int cycleCount, StudentMainDbHelper studentMainDbHelper);
    }

    // number of update ticks that make up one second of compression time
    private int COMPRESS_TIME_COUNT = 10;

    public ICprTrainingSlotFragment iCprTrainingSlotFragment;

    public BleDeviceInfoModel bleDeviceInfoModel;

    private CPR_GUIDELINE cpr_guideline;

    private TextView threeTimeTextView, threeCycleCountTextView, threeCorrectTextView, threeTotalTextView, threeStateMsgTextView;
    private TextView threeCpmTimeValueTextView, threeCpmTimeUnitTextView, threeDepthVolumeValueTextView, threeDepthVolumeUnitTextView;

    /**
     * Depth shown on screen, in the same unit as CompStroke.maxDepth. It persists across calls so
     * non-peak strokes can only raise it.
     */
    private int lastMaxDepth = 0;

    // show compress time
    private int compressTime = 0;
    /**
     * Counts update calls since the last whole second was added to compressTime.
     */
    private int compressTimerCount = 0;
    private boolean compressStartState = false;

    /**
     * Only cleared here while compression is running, so it measures calls since compression last
     * ran.
     */
    private int timeoutTimerCount = 0;

    /**
     * Refreshes the slot views from the latest stroke data. Any of cycle, compStroke or
     * todayCompStroke may be null, and each null skips only its own section. Because it touches
     * views and calls getActivity(), it must run on the UI thread while the fragment is attached.
     */
    private void threeCompressCprTrainingViewUpdate(int correct, int total, HSCPRCycle cycle, CompStroke compStroke, CompStroke todayCompStroke) {
        // The clock only runs once a stroke has been seen, since compressStartState is set further
        // down when compStroke is non-null. The first stroke therefore starts counting on the
        // following call, not the current one.
        if(compressStartState) {
            // The pre-increment plus the strict '>' means a second is added on the 11th call after
            // a reset, not the 10th. The count reaches 11, compressTime is bumped, then the count
            // returns to 0.
            if (++compressTimerCount > COMPRESS_TIME_COUNT) {
                compressTime++;
                String timeText;
                // Formats as m:ss. For example, 7 gives "0:07", 45 gives "0:45" and 125 gives
                // "2:05". Minutes are not padded and have no upper limit.
                if (compressTime < 60)
                    if (compressTime < 10) {
                        timeText = "0:0" + String.valueOf(compressTime);
                    } else {
                        timeText = "0:" + String.valueOf(compressTime);
                    }
                else {
                    int min = compressTime / 60;
                    int sec = compressTime % 60;
                    timeText = String.valueOf(min) + ":";

                    if(sec < 10){
                        timeText += "0";
                    }

                    timeText += String.valueOf(sec);
                }

                threeTimeTextView.setText(String.valueOf(timeText));

                compressTimerCount = 0;
            }

            // Once compression has started, every call clears this counter, whether or not a
            // second ticked.
            this.timeoutTimerCount = 0;
        }

        // The cycle number is only refreshed when a cycle is supplied. Otherwise the previous
        // value stays.
        if (cycle != null) {
            threeCycleCountTextView.setText(String.valueOf(cycle.getCycleNum()));
        }
        // Feedback code for the listener: 0 means no message, 1 means any message other than GOOD,
        // and 2 means GOOD.
        int threeStateBackgroundViewResId = 0;
        // The counts, message and rate are only updated from today's stroke, so a null value
        // freezes them.
        if (todayCompStroke != null) {
            threeCorrectTextView.setText(String.valueOf(correct));
            threeTotalTextView.setText(String.valueOf(total));

            // Only the first message is shown. remove(0) takes it out of the list returned by
            // getMessages, so anything else holding that list sees it shortened.
            ArrayList<HSCPRMessages> hscprMessages = todayCompStroke.getMessages(this.bleDeviceInfoModel.hsManikinAge);

            // With no messages, the text, colour and visibility from the previous call stay on
            // screen, and the listener below receives 0.
            if(!hscprMessages.isEmpty()) {
                threeStateMsgTextView.setVisibility(View.VISIBLE);
                HSCPRMessages message = hscprMessages.remove(0);

                if(message != null) {
                    if (message == HSCPRMessages.GOOD) {
                        threeStateMsgTextView.setText(message.getStringValue(getActivity()));
                        threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));

                        threeStateBackgroundViewResId = 2;
                    } else {
                        threeStateMsgTextView.setText(message.getStringValue(getActivity()));
                        threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));

                        threeStateBackgroundViewResId = 1;
                    }
                }
            }

            // The listener is optional. It is told the feedback code for this device every time
            // todayCompStroke is non-null.
            if (this.iCprTrainingSlotFragment != null) {
                this.iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, threeStateBackgroundViewResId);
            }

            threeCpmTimeValueTextView.setVisibility(View.VISIBLE);
            threeCpmTimeUnitTextView.setVisibility(View.VISIBLE);
            int cpm = todayCompStroke.getCPM();
            // A cpm of 0 or less leaves the old number and colour in place, although the value
            // view was just made visible.
            if(cpm > 0) {
                threeCpmTimeValueTextView.setText(String.valueOf(cpm));
                // 100 to 120 inclusive counts as on target and uses the grey colour. Anything
                // outside that range uses the warning colour.
                if (cpm >= 100 && cpm <= 120) {
                    threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                } else {
                    threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                }


            }
        }

        // A non-null compStroke is what starts the compression clock, and it stays started for the
        // life of this fragment.
        if (compStroke != null) {
            this.compressStartState = true;
            // When the stroke reports its peak, that value replaces the shown depth outright, even
            // if it is smaller than an earlier reading. Between peaks, the else branch keeps a
            // running maximum instead.
            if (compStroke.maxFound) {
                threeDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                threeDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

                this.lastMaxDepth = compStroke.maxDepth;
                Log.i("Max Find","max find");
                // maxDepth is divided by 10 for display. For example, 52 shows as "5.2". Integer
                // values become a float first, so 55 gives 5.5 rather than 5.
                float mmToCm = this.lastMaxDepth / 10f;
                threeDepthVolumeValueTextView.setText(String.valueOf(mmToCm));

                // From here on, bleDeviceInfoModel, its hsManikinAge and cpr_guideline must all be
                // non-null whenever compStroke is non-null. An age or guideline not listed leaves
                // the text colour unchanged from the previous stroke.
                if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {

                    // Adult targets under AHA_2019, KACPR_2015 and ERC_2015 are the same: 5.0 to
                    // 6.0 inclusive. For example, 6.0 is grey and 6.1 uses the warning colour.
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if (mmToCm >= 5 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (mmToCm >= 5 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (mmToCm >= 5 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        // ARC_2016 for adults has only a lower bound, so any depth of 5.0 or more
                        // counts as on target.
                        if (mmToCm >= 5)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // SRFAAC_2018 for adults accepts 4.0 to 6.0, a wider lower bound than the
                        // other guidelines.
                        if (mmToCm >= 4 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    }
                }else if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    // Child targets are lower bounds only, except under SRFAAC_2018. KACPR_2015
                    // uses 4.0, while the others use 5.0.
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if (mmToCm >= 5) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (mmToCm >= 5) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (mmToCm >= 5) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // SRFAAC_2018 for children requires 4.0 to 5.0 inclusive, so 5.1 uses the
                        // warning colour.
                        if(mmToCm >= 4 && mmToCm <= 5)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    }
                }else if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    // Infant targets are a lower bound of 4.0 for every guideline except
                    // SRFAAC_2018.
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // SRFAAC_2018 for infants requires 3.0 to 4.0 inclusive.
                        if (mmToCm >= 3 && mmToCm <= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    }
                }
            }else{
                // Without a peak, the shown depth never goes down. For example, 30, 45 and 41
                // display 3.0, 4.5 and 4.5. The next stroke with maxFound resets the value.
                this.lastMaxDepth = Math.max(this.lastMaxDepth, compStroke.maxDepth);
                float mmToCm = this.lastMaxDepth / 10f;
                threeDepthVolumeValueTextView.setText(String.valueOf(mmToCm));

                // These thresholds must match the maxFound branch above. Both branches are kept
                // separately, so a change to one has to be repeated in the other.
                if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if (mmToCm >= 5 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (mmToCm >= 5 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (mmToCm >= 5 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (mmToCm >= 5)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if (mmToCm >= 4 && mmToCm <= 6)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    }
                }else if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if (mmToCm >= 5) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (mmToCm >= 5) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (mmToCm >= 5) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if(mmToCm >= 4 && mmToCm <= 5)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    }
                }else if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (mmToCm >= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if(mmToCm >= 3 && mmToCm <= 4)
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    }
                }
            }
        }
    }

}
