package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.CompStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRCycle;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRMessages;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.VerticalCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;

public class CprTrainingSlotFragment extends Fragment {

    public BleDeviceInfoModel bleDeviceInfoModel = null;

    private VerticalCanvasView twoVerticalCanvasView = null;
    private ArcCanvasView twoArcCanvasView = null;
    private TextView twoStateMsgTextView = null;
    private ImageView twoRoateImageView = null;

    private TextView twoTimeTextView = null;
    private TextView twoCylceTextView = null;
    private TextView twoCorrectTextView = null;
    private TextView twoTotalTextView = null;
    private TextView twoDepthVolumeValueTextView = null;
    private TextView twoDepthVolumeUnitTextView = null;

    public ICprTrainingSlotFragment iCprTrainingSlotFragment = null;

    private CPR_GUIDELINE cpr_guideline;

    // 압박 타이머 지정
    private int COMPRESS_TIME_COUNT = 10;
    /**
     * Depth is held in raw units, tenths of the displayed value, and shown divided by 10.
     */
    private int lastMaxDepth = 0;

    private int compressTime = 0;
    private int compressTimerCount = 0;
    private boolean compressStartState = false;

    private int timeoutTimerCount = 0;

    /**
     * Refreshes one training slot from a single update. Any of cycle, depthStroke or rateStroke
     * may be null, and each null group leaves its part of the screen unchanged. The view fields
     * must already be bound.
     */
    private void twoCompressCprTrainingViewUpdate(int depth, int correct, int total, HSCPRCycle cycle, CompStroke depthStroke, CompStroke rateStroke){
        String message = null;
        int msgCode = 0;
        boolean recoil = true;

        // The clock runs only after the first depth stroke has set compressStartState. The flag is
        // never cleared in this class, so the clock keeps counting through later pauses as long as
        // updates arrive.
        if ( compressStartState == true ) {
            // Elapsed time advances by one second only after more than COMPRESS_TIME_COUNT
            // updates, so one "second" is COMPRESS_TIME_COUNT + 1 calls. The clock is therefore
            // only right if this method is called at a matching steady rate.
            if ( ++compressTimerCount > COMPRESS_TIME_COUNT ) {
                compressTime = compressTime + 1;
                if ( compressTime < 60 ) {
                    if ( compressTime < 10 ) {
                        message = "0:0" + String.valueOf(compressTime);
                    } else {
                        message = "0:" + String.valueOf(compressTime);
                    }

                }else {
                    // From 60 seconds on, time is shown as m:ss. For example, 75 gives "1:15" and
                    // 125 gives "2:05". Minutes are not zero-padded and do not roll over into
                    // hours.
                    int minute = compressTime / 60;
                    int second = compressTime % 60;

                    message = String.valueOf(minute) + ":";
                    if ( second < 10 ) {
                        message += "0";
                        message += String.valueOf(second);
                    }else {
                        message += String.valueOf(second);
                    }
                }

                twoTimeTextView.setText(String.valueOf(message));

                compressTimerCount = 0;
            }
            // Any update after compression has started resets the timeout counter. No code in this
            // class increments it.
            timeoutTimerCount = 0;
        }

        if ( cycle != null ) {
            twoCylceTextView.setText(String.valueOf(cycle.getCycleNum()));
        }

        if ( rateStroke != null ) {
            twoCorrectTextView.setText(String.valueOf(correct));
            twoTotalTextView.setText(String.valueOf(total));

            // A non-null rate stroke requires bleDeviceInfoModel to be set, because it supplies
            // the manikin age and the device id.
            ArrayList<HSCPRMessages> messages = rateStroke.getMessages(bleDeviceInfoModel.hsManikinAge);
            if ( messages.isEmpty() == false ) {
                HSCPRMessages m = messages.get(0);

                // Recoil is marked incomplete only when the first message is
                // INSUFFICIENCY_OF_RECOILDEPTH. An empty list or a null first message leaves the
                // default of true.
                if ( m == null || m != HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH )
                    recoil = true;
                else
                    recoil = false;

                twoStateMsgTextView.setVisibility(View.VISIBLE);
                if ( m != null ) {
                    if ( m == HSCPRMessages.GOOD) {
                        twoStateMsgTextView.setText(m.getStringValue(getActivity()));
                        twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                        // msgCode is reported to the listener as 0 when there is no message, 1 for
                        // GOOD, and 2 for any other message. Only the first message in the list
                        // decides it.
                        msgCode = 1;
                    }else {
                        twoStateMsgTextView.setText(m.getStringValue(getActivity()));
                        twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        msgCode = 2;
                    }
                }
            }

            // The listener is notified on every rate stroke, even when msgCode stays 0.
            if ( iCprTrainingSlotFragment != null )
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, msgCode);

            twoVerticalCanvasView.updateCompressionRecoil(recoil);

            int cpm = rateStroke.getCPM();
            // A rate of 0 or less leaves the arc and the needle at their last values.
            if ( cpm > 0 ) {
                twoArcCanvasView.updateCompressionCPM(cpm);

                // Maps the rate onto a needle angle: 110 CPM points straight up and every 100 CPM
                // spans 240 degrees. For example, 130 CPM gives (20 * 240) / 100 = 48 degrees, and
                // 90 CPM gives -48 degrees. The cast to int truncates toward zero.
                int rotate = (int)(((double)(rateStroke.getCPM() - 110) * 240) / 100.0);
                // Clamps the angle to ±120 degrees, which the formula reaches at 60 and 160 CPM,
                // so any rate outside that band pins the needle at the end stop.
                if ( rotate < -120 )
                    rotate = -120;
                else if ( rotate > 120 )
                    rotate = 120;

                twoRoateImageView.animate().setDuration(250).rotation(rotate).start();

                // This reads the view's current rotation while the 250 ms animation toward the new
                // angle is still running, so the arrow colour follows the angle from before this
                // update. ±24 degrees corresponds to 100–120 CPM; outside that band the arrow
                // turns red.
                if ( twoRoateImageView.getRotation() < -24 )
                    twoRoateImageView.setImageResource(R.drawable.rate_arrow_red);
                else if ( twoRoateImageView.getRotation() > 24 )
                    twoRoateImageView.setImageResource(R.drawable.rate_arrow_red);
                else
                    twoRoateImageView.setImageResource(R.drawable.rate_arrow_green);
            }
        }

        if ( depthStroke != null ) {
            // The first depth stroke starts the compression clock. Rate strokes alone never start
            // it.
            compressStartState = true;
            twoDepthVolumeValueTextView.setVisibility(View.VISIBLE);
            twoDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

            // When the stroke's maximum is final it replaces the held maximum, even if it is
            // smaller. Otherwise the held value only ratchets upward within the stroke.
            if ( depthStroke.maxFound == true ) {
                lastMaxDepth = depthStroke.maxDepth;
                twoVerticalCanvasView.updateCompressionMaxDepth(lastMaxDepth);

                Log.i("Max Find", "max find");
                // The raw depth is divided by 10 for display. For example, 52 shows as "5.2". The
                // colour bands below compare this scaled value, so the raw units are assumed to be
                // ten times the displayed unit.
                float disd = (float) ((float) lastMaxDepth / 10.0f);
                twoDepthVolumeValueTextView.setText(String.valueOf(disd));
                // The grey colour marks a depth inside the target band for the current manikin age
                // and guideline; hs_100 marks a depth outside it. If the age or guideline matches
                // no branch, the previous colour stays.
                if ( bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult) ) {
                    // cpr_guideline is not assigned in this class and must be set before a depth
                    // stroke arrives, otherwise this call throws.
                    if ( cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ) {
                        // Adult band is 5.0–6.0 inclusive. Because the comparison uses the float,
                        // 6.1 is already out of range.
                        if (disd >= 5.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (disd >= 5.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (disd >= 5.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        // This band has a lower bound only, so any depth of 5.0 or more is grey.
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // Adult band for this guideline is 4.0–6.0.
                        if (disd >= 4.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if ( bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    // Child thresholds are lower bounds only, except SRFAAC_2018, which uses the
                    // 4.0–5.0 band.
                    if ( cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ) {
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if (disd >= 4.0 && disd <= 5.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if ( bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    // Infant thresholds are 4.0 and above, except SRFAAC_2018, which uses the
                    // 3.0–4.0 band.
                    if ( cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if (disd >= 3.0 && disd <= 4.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            } else {
                // The running maximum is not reset between strokes here. It is replaced only by
                // the next stroke whose maxFound flag is set.
                lastMaxDepth = Math.max(lastMaxDepth, depthStroke.maxDepth);
                twoVerticalCanvasView.updateCompressionMaxDepth(lastMaxDepth);

                // The same banding as the final-maximum branch applies, so while a stroke is in
                // progress the colour reflects the running maximum. Keep both copies of the
                // thresholds identical when changing either one.
                float disd = (float)((float)lastMaxDepth /10.0f);
                twoDepthVolumeValueTextView.setText(String.valueOf(disd));
                if ( bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult) ) {
                    if ( cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ) {
                        if (disd >= 5.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (disd >= 5.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (disd >= 5.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if (disd >= 4.0 && disd <= 6.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if ( bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if ( cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ) {
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (disd >= 5.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if (disd >= 4.0 && disd <= 5.0) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if ( bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if ( cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if (disd >= 4.0 ) {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if ( cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if (disd >= 3.0 && disd <= 4.0){
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            }

            // The live depth bar updates only when a depth stroke is present. Without one, the
            // validity indicator below still changes.
            twoVerticalCanvasView.updateCompressionDepth(depth);
        }

        // Validity is judged on the raw depth passed in, strictly above the entry threshold. It is
        // evaluated on every call, whatever strokes are present.
        if ( depth > AoKAlorithm.DEPTH_ABSOLUTE_ENTER_THRESHOLD )
            twoArcCanvasView.updateCompressionValidate(true);
        else
            twoArcCanvasView.updateCompressionValidate(false);
    }

    /**
     * Callback from the slot to its host. Overloads are told apart by parameter count; sequence
     * carries the device id.
     */
    public interface ICprTrainingSlotFragment {
        void iCprTrainingSlotFragment(int sequence, int state);
        void iCprTrainingSlotFragment(int sequence, int correct, int total, StudentMainDbHelper helper);

        /**
         * 시퀀스 번호와 State 값을 전달할때 사용
         * @param sequence  단말 구분 번호(식별 번호)
         * @param led   LED 상태 값
         */
        void iCprTrainingSlotLedFeedbackFragment(int sequence, int led);

        /**
         * @param sequence  단말 구분 번호(식별 번호)
         */
        void iCprTrainingSlotLedFeedbackFragment(int sequence, int value, int state);
    }

}
