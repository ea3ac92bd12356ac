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
 * Shows one training slot's live CPR feedback (elapsed time, cycle, counts, rate, depth and a
 * state message) for the manikin described by bleDeviceInfoModel.
 */
public class CprTrainingSlotFragment extends Fragment {

    /**
     * Must be set before any update that carries a rate or a depth stroke, since its hsManikinAge
     * and deviceId are read then.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;


    private TextView sixDepthVolumeValueTextView;
    private TextView sixDepthVolumeUnitTextView;
    private TextView sixTimeTextView;
    private TextView sixCpmValueTimeTextView;

    private TextView sixCycleTextView;
    private TextView sixCorrectCountTextView;
    private TextView sixTotalCountTextView;

    private TextView sixStateMsgTextView;


    private CPR_GUIDELINE cpr_guideline;

    /**
     * Callbacks to the host; the two-argument slot callback is the only one invoked here.
     */
    public interface ICprTrainingSlotFragment {
        public void iCprTrainingSlotFragment(int flag, int pos);
        public void iCprTrainingSlotFragment(int flag, int pos, int role, StudentMainDbHelper dbHelper);
        public void iCprTrainingSlotLedFeedbackFragment(int until, int ledLifeTime);
        public void iCprTrainingSlotLedFeedbackFragment(int until, int ledFeedBackType, int ledLifeTime);
    }
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;

    /**
     * The timer adds one second only after compressTimerCount passes this value, so one displayed
     * second takes 11 update calls.
     */
    private int COMPRESS_TIME_COUNT = 10;
    private int lastMaxDepth = 0;
    private int compressTime = 0;
    private int compressTimerCount = 0;
    private boolean compressStartState = false;
    private int timeoutTimerCount = 0;

    /**
     * Updates the slot view from one batch of results; any of cycle, rate and compMax may be null,
     * and that part of the view then keeps its previous values. Uses getActivity(), so the
     * fragment must be attached when rate or compMax is non-null.
     */
    private void sixCompressCprTrainingViewUpdate(int correct, int total, HSCPRCycle cycle, CompStroke compMax, CompStroke rate) {
        int stateFlag = 0;
        // The clock only runs after the first non-null compMax, and nothing here sets
        // compressStartState back to false, so once started it advances on every call, even calls
        // with no new data.
        if(compressStartState) {
            compressTimerCount++;
            // The counter reaches 11 before the test passes and is then zeroed, so compressTime
            // rises by one on every eleventh call.
            if(compressTimerCount>COMPRESS_TIME_COUNT) {
                compressTime++;
                // Under a minute the time shows as "0:ss". For example, 7 shows as "0:07".
                if(compressTime<60) {
                    StringBuilder time = new StringBuilder("0:");
                    if(compressTime<10) {
                        time.append("0");
                    }
                    time.append(compressTime);
                    sixTimeTextView.setText(time.toString());
                } else {
                    // From 60 on, minutes are unpadded and seconds padded. For example, 75 shows
                    // as "1:15" and 60 shows as "1:00".
                    int minute = compressTime/60;
                    int second = compressTime%60;
                    StringBuilder time = new StringBuilder(minute+":");
                    if(second<10) {
                        time.append("0");
                    }
                    time.append(second);
                    sixTimeTextView.setText(time.toString());
                }
                compressTimerCount = 0;
            }
            // Zeroed on every call once the clock has started.
            timeoutTimerCount = 0;
        }
        if(cycle!=null) {
            this.sixCycleTextView.setText(String.valueOf(cycle.getCycleNum()));
        }
        // Counts, the state message, the host callback and the rate all depend on rate being
        // non-null; without it none of them is refreshed.
        if(rate!=null) {
            this.sixCorrectCountTextView.setText(String.valueOf(correct));
            this.sixTotalCountTextView.setText(String.valueOf(total));

            ArrayList<HSCPRMessages> msgs = rate.getMessages(this.bleDeviceInfoModel.hsManikinAge);
            HSCPRMessages state = null;
            // When there are no messages, the text view keeps its old text and visibility, and
            // stateFlag stays 0.
            if(!msgs.isEmpty()) {

                this.sixStateMsgTextView.setVisibility(View.VISIBLE);

                // Only the first message is shown; the rest are dropped. remove(0) acts on the
                // list returned by getMessages.
                state = msgs.remove(0);
                if(state!=null) {
                    // stateFlag is 1 for GOOD, 2 for any other message, and 0 when nothing was
                    // shown. The host receives this value as its pos argument.
                    if(state==HSCPRMessages.GOOD) {
                        this.sixStateMsgTextView.setText(state.getStringValue(getActivity()));
                        this.sixStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                        stateFlag=1;
                    } else {
                        this.sixStateMsgTextView.setText(state.getStringValue(getActivity()));
                        this.sixStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        stateFlag=2;
                    }
                }
            }
            if(iCprTrainingSlotFragment!=null) {
                // The device id is passed in the flag position and the state flag in the pos
                // position. The call happens for every non-null rate, including when stateFlag is
                // 0.
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,stateFlag);
            }
            int cpm = rate.getCPM();
            // A CPM of zero or less leaves the previous rate text and colour unchanged.
            if(cpm > 0) {
                this.sixCpmValueTimeTextView.setText(String.valueOf(cpm));

                // The range is inclusive: 100 and 120 show grey, while 99 and 121 show the hs_100
                // colour.
                if (cpm >= 100 && cpm <= 120) {
                    this.sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                } else {
                    this.sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                }
            }
        }
        // A non-null compMax starts the clock. Because this runs after the timer block, the first
        // tick is counted on the next call.
        if(compMax!=null) {
            compressStartState = true;
            // When a maximum has been found, the stored depth is replaced by this stroke's depth,
            // even if it is smaller. Otherwise the branch below keeps the running maximum.
            if(compMax.maxFound) {
                this.lastMaxDepth = compMax.maxDepth;
                this.sixDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                this.sixDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
                Log.i("Max Find", "max find");
                int lastMax = this.lastMaxDepth;
                // Stored depth is in tenths of the displayed value. For example, maxDepth 53 shows
                // as 5.3.
                float depth = (float)lastMax/10.0f;
                this.sixDepthVolumeValueTextView.setText(String.valueOf(depth));

                // Each age and guideline pair has its own acceptable band. Inside the band the
                // depth shows grey; outside it, the hs_100 colour. A guideline that matches no
                // branch leaves the colour unchanged.
                if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                    if(this.cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        // Bounds are inclusive float comparisons: 6.0 is in range and 6.1 is not.
                        if(depth>=5 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if(depth>=5 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if(depth>=5 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        // This pair has no upper limit, so any depth of 5.0 or more shows grey.
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // This band starts one unit lower than the other adult guidelines. For
                        // example, 4.5 shows grey here but not under AHA_2019.
                        if(depth>=4 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if(this.cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // The band is bounded on both sides: 5.1 is out of range here, although it
                        // would be in range under the other child guidelines.
                        if(depth>=4 && depth<=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if(this.cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (depth >= 4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // This is the only infant band with an upper bound: 4.2 is out of range
                        // here but in range for every other infant guideline.
                        if(depth>=3 && depth<=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            } else {
                // While no maximum has been found, the shown depth only rises within a stroke. For
                // example, a stored 40 with an incoming 35 still shows 4.0. The value is replaced
                // once a found maximum arrives.
                int lastMax = Math.max(this.lastMaxDepth, compMax.maxDepth);
                this.lastMaxDepth = lastMax;
                float depth = (float)lastMax/10.0f;
                // Unlike the found branch, this branch does not make the depth views visible, so a
                // depth value stays hidden until a stroke with maxFound has been shown.
                this.sixDepthVolumeValueTextView.setText(String.valueOf(depth));

                // These thresholds repeat the found-maximum branch above; a change to a band must
                // be made in both places, or the colour will differ depending on maxFound.
                if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                    if(this.cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if(depth>=5 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if(depth>=5 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if(depth>=5 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if(depth>=4 && depth<=6) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if(this.cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if(depth>=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if(depth>=4 && depth<=5) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if(this.cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if(depth>=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (depth >= 4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if(this.cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if(depth>=3 && depth<=4) {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            this.sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }

            }
        }
    }
}
