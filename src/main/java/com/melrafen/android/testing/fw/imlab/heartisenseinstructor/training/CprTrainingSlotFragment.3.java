package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.CompStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRAlgorithmUIResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRCycle;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

public class CprTrainingSlotFragment extends Fragment {
    public int cprTrainingViewType;

    // algorithm base
    private AoKAlorithm aoKAlorithm;
    private boolean showStudentDetail = false;
    public BleDeviceInfoModel bleDeviceInfoModel;
    public boolean useBreath;

    //1 compress view param
    private SingleArcCanvasView oneArcCanvasView;
    private int compressTime = 0;
    private int compressTimerCount = 0;
    private int breathTime = 0;
    private int breathTimerCount = 0;
    private int breathDataUpdateCount = 0;
    private int breathTargetStartAngle = 0;
    private int breathDrawCount = 0;

    // 3 view param
    private TextView threeCalibrationOrBreathNotUseTextView;
    private TextView threeCorrectTextView;
    private TextView threeCpmTimeUnitTextView;
    private TextView threeCpmTimeValueTextView;
    private TextView threeDepthVolumeUnitTextView;
    private TextView threeDepthVolumeValueTextView;
    private TextView threeStateMsgTextView;
    private TextView threeTimeTextView;
    private TextView threeTotalTextView;
    private ImageView threeTrainingTypeImageView;

    // 6 view param
    private TextView sixCalibrationOrBreathNotUseTextView;
    private TextView sixCorrectCountTextView;
    private TextView sixCpmTimeUnitTextView;
    private TextView sixCpmValueTimeTextView;
    private TextView sixDepthVolumeUnitTextView;
    private TextView sixDepthVolumeValueTextView;
    private TextView sixStateMsgTextView;
    private TextView sixTimeTextView;
    private TextView sixTotalCountTextView;
    private ImageView sixTrainingTypeImageView;

    // LedFeedback
    private boolean ledFeedBackInit = false;

    /**
     * Callback to the host for slot counts and LED feedback, identified by deviceId; the one with
     * cpm and depth is used for compressions, the one with cpm alone sends 0 outside pressing.
     */
    public interface ICprTrainingSlotFragment{
        void iCprTrainingSlotFragment(int deviceId, int count);
        void iCprTrainingSlotFragment(int deviceId, int count, int step, StudentMainDbHelper studentMainDbHelper);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int cpm);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int cpm, int depth);
    }

    public ICprTrainingSlotFragment iCprTrainingSlotFragment;
    /**
     * Cached copy of the algorithm state that picks the branch for each packet; it starts at
     * PRESS.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    /******
     * Initialize Setting
     ******/
    private void initThreeHandOffTime(){
        compressTime = 0;
        compressTimerCount = 0;
        // The breath icon is dimmed to show breathing is not the active phase during hands-off
        // time.
        threeTrainingTypeImageView.setAlpha((float)0.25);
        threeTrainingTypeImageView.setImageResource(R.drawable.breath);
        threeTimeTextView.setText("0:00");
        threeStateMsgTextView.setVisibility(View.INVISIBLE);
        threeCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE);
        // The message tells whether the breath sensor is connected but breath is off, or no breath
        // module is present.
        if(bleDeviceInfoModel.breathSensorConnection){
            threeCalibrationOrBreathNotUseTextView.setText(R.string.Msg_breathoffShort);
        } else {
            threeCalibrationOrBreathNotUseTextView.setText(R.string.Msg_nomoduleShort);
        }
        threeCpmTimeValueTextView.setText("-");
        threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        threeCpmTimeUnitTextView.setText(R.string.Feed_timeUnit);
        // Depth or volume has no meaning during hands-off time, so its value and unit are hidden.
        threeDepthVolumeValueTextView.setVisibility(View.INVISIBLE);
        threeDepthVolumeValueTextView.setText("-");
        threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        threeDepthVolumeUnitTextView.setVisibility(View.INVISIBLE);
        threeDepthVolumeUnitTextView.setText(R.string.Feed_depthUnit);
        threeCorrectTextView.setText("-");
        threeTotalTextView.setText("-");
        // The cached state is synced from the algorithm here as well as after each transition in
        // updateAokAlforithm.
        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    private void initSixCompressCPM(){
        compressTime = 0;
        compressTimerCount = 0;
        sixStateMsgTextView.setVisibility(View.INVISIBLE);
        sixCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
        sixTrainingTypeImageView.setAlpha((float)1.0);
        sixTrainingTypeImageView.setImageResource(R.drawable.compressions_temp);
        sixTimeTextView.setText("0:00");
        sixCpmValueTimeTextView.setText("-");
        sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        sixCpmTimeUnitTextView.setText(R.string.Feed_CPM);
        sixDepthVolumeValueTextView.setText("-");
        sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        sixDepthVolumeUnitTextView.setText(R.string.Feed_depthUnit);
        sixCorrectCountTextView.setText("-");
        sixTotalCountTextView.setText("-");
    }

    private void initSixBreathCPM(){
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;
        sixStateMsgTextView.setVisibility(View.INVISIBLE);
        sixCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
        // The breath icon is full strength only when breath sensing is in use, otherwise dimmed.
        if(useBreath){
            sixTrainingTypeImageView.setAlpha(1.0f);
        } else {
            sixTrainingTypeImageView.setAlpha((float)0.25);
        }
        sixTrainingTypeImageView.setImageResource(R.drawable.breath);
        sixTimeTextView.setText("0:00");
        sixCpmValueTimeTextView.setText("-");
        sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        sixCpmTimeUnitTextView.setText(R.string.Feed_timeUnit);
        sixDepthVolumeValueTextView.setText("-");
        sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        sixDepthVolumeUnitTextView.setText(R.string.Feed_volumeUnit);
        sixCorrectCountTextView.setText("-");
        sixTotalCountTextView.setText("-");
    }

    private void initSixHandOffTime(){
        compressTime = 0;
        compressTimerCount = 0;
        sixStateMsgTextView.setVisibility(View.INVISIBLE);
        sixCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE);
        if(bleDeviceInfoModel.breathSensorConnection){
            sixCalibrationOrBreathNotUseTextView.setText(R.string.Msg_breathoffShort);
        } else {
            sixCalibrationOrBreathNotUseTextView.setText(R.string.Msg_nomoduleShort);
        }
        sixTrainingTypeImageView.setAlpha((float)1.0);
        sixTrainingTypeImageView.setImageResource(R.drawable.compressions_temp);
        sixTimeTextView.setText("0:00");
        sixCpmValueTimeTextView.setText("-");
        sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        sixCpmTimeUnitTextView.setText(R.string.Feed_timeUnit);
        sixDepthVolumeValueTextView.setVisibility(View.INVISIBLE);
        sixDepthVolumeValueTextView.setText("-");
        sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        sixDepthVolumeUnitTextView.setVisibility(View.INVISIBLE);
        sixDepthVolumeUnitTextView.setText(R.string.Feed_depthUnit);
        sixCorrectCountTextView.setText("-");
        sixTotalCountTextView.setText("-");
    }

    /**
     * The one-slot view is always reset; the second view depends on the layout type, where 1 means
     * the one-slot view alone and any value outside 1..3 means the six-slot layout.
     */
    private void initCompressCPM(){
        initOneCompressCPR();
        if(cprTrainingViewType == 2){
            initTwoCompressCPR();
        } else if(cprTrainingViewType == 3){
            initThreeCompressCPM();
        } else if(cprTrainingViewType != 1) {
            initSixCompressCPM();
        }
    }

    private void initBreathCPM(){
        initOneBreathCPR();
        if(cprTrainingViewType == 2){
            initTwoBreathCPR();
        } else if(cprTrainingViewType == 3){
            initThreeBreathCPM();
        } else if(cprTrainingViewType != 1) {
            initSixBreathCPM();
        }
    }

    private void initHandOffTime(){
        initOneHandOffTime();
        if(cprTrainingViewType == 2){
            initTwoHandOffTime();
        } else if(cprTrainingViewType == 3){
            initThreeHandOffTime();
        } else if(cprTrainingViewType != 1) {
            initSixHandOffTime();
        }
    }
    /*******
     *  Update Algorithm Result
     ******/

    private void updateAokAlforithm(int dataAmount, int[] depthArray, int[] breathArray){
        Log.i("State", hscprAlgorithmFocusingState + " state");
        if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)){
            HSCPRAlgorithmUIResult result = null;
            CompStroke stroke = null;
            CompStroke edStroke = null;
            int correct = 0, total = 0;
            int depth = 0;
            HSCPRCycle curCycle = null;
            for(int i = 0; i<4; i++){
                // Each packet carries 4 depth samples, so the sample index is dataAmount*4+i; e.g.
                // packet 10 gives indices 40..43, keeping indices unique and increasing across
                // packets.
                result = aoKAlorithm.addDistance(depthArray[i], dataAmount*4 +i);
                // The state is checked after every single sample, so a transition stops processing
                // at once and the rest of the packet's samples are dropped rather than fed to the
                // old view.
                if(HSCPRAlgorithmFocusingState.BREATH.equals(aoKAlorithm.getState())){
                    initBreathCPM();
                    oneArcCanvasView.initUpdateBreathHandOffState(true);
                    // The breath timers are preset to a nonzero start right after initBreathCPM
                    // zeroed them, so the order matters: setting them first would be overwritten
                    // by the init call.
                    breathTime = 2;
                    breathTimerCount = 10;
                    breathDataUpdateCount = 50;
                    // The cached state is updated last so the next packet is routed to the branch
                    // for the new state; every early return on a transition keeps this rule.
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                } else if (HSCPRAlgorithmFocusingState.HANDSOFFTIME.equals(aoKAlorithm.getState())){
                    initHandOffTime();
                    // As with breath, these values must be set after initHandOffTime, which resets
                    // compressTime and compressTimerCount to 0.
                    compressTime = 2;
                    compressTimerCount = 5;
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                } else if (HSCPRAlgorithmFocusingState.FINISH.equals(aoKAlorithm.getState())){
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                }

                // Values are taken only while still pressing and when the algorithm returned a
                // result; null result fields keep the last non-null stroke and cycle seen in this
                // packet.
                if(HSCPRAlgorithmFocusingState.PRESS.equals(aoKAlorithm.getState()) && result != null) {
                    depth = result.depth;
                    HSCPRCycle resultCycle = (HSCPRCycle) result.curCycle;
                    CompStroke compStroke = (CompStroke) result.stroke;
                    CompStroke compStroke1 = (CompStroke) result.completeStroke;
                    if(resultCycle != null){
                        curCycle = resultCycle;
                    }
                    if(compStroke != null){
                        stroke = compStroke;
                    }

                    if(compStroke1 != null){
                        Log.i("Correct", "Get " + i);
                        edStroke = compStroke1;
                    }
                    // Total and correct are overwritten by each result, so after the loop they
                    // hold the counts from the last sample that produced one.
                    total = (int)result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                    correct = (int)result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                }
            }


            // LED feedback is sent only for a completed stroke; the CPM is capped at 200 before
            // sending, e.g. 230 is sent as 200.
            if(bleDeviceInfoModel.ledFeedBackControl && HSCPRAlgorithmFocusingState.PRESS.equals(aoKAlorithm.getState())) {
                Integer setValue = 0;
                if (edStroke != null) {
                    setValue = edStroke.getCPM();
                    Integer depthValue = edStroke.maxDepth;
                    if (iCprTrainingSlotFragment != null) {
                        if (setValue > 200) {
                            setValue = 200;
                        }
                        iCprTrainingSlotFragment.iCprTrainingSlotLedFeedbackFragment(bleDeviceInfoModel.deviceId, setValue, depthValue);
                    }
                    // Clearing this flag lets the breath or hands-off branches send a single zero
                    // to the LEDs the next time the state leaves PRESS.
                    ledFeedBackInit = false;
                }
            }

            if(useBreath){
                for(int i = 0; i< 2; i++){
                    // Breath samples come 2 per packet, so their index is dataAmount*2+i; e.g.
                    // packet 10 gives 20 and 21, on a separate scale from the depth indices.
                    aoKAlorithm.addPress(breathArray[i],dataAmount*2+i);
                    if(HSCPRAlgorithmFocusingState.BREATH.equals(aoKAlorithm.getState())) {
                        initBreathCPM();
                        // curCycle is only set when a PRESS result carried a cycle during this
                        // packet; the arc view is reset only on the first cycle.
                        if(curCycle.getCycleNum() == 1){
                            oneArcCanvasView.initUpdateBreathHandOffState(true);
                        }
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    }
                }
            }

            // The detail flag forces the single-slot layout regardless of cprTrainingViewType.
            if(showStudentDetail){
                oneCompressCprTrainingViewUpdate(depth, correct, total,curCycle, stroke, edStroke);
            } else if(cprTrainingViewType==1){
                oneCompressCprTrainingViewUpdate(depth, correct, total,curCycle, stroke, edStroke);
            } else if(cprTrainingViewType == 2){
                twoCompressCprTrainingViewUpdate(depth, correct, total,curCycle, stroke, edStroke);
            } else if(cprTrainingViewType == 3){
                threeCompressCprTrainingViewUpdate(correct, total,curCycle, stroke, edStroke);
            } else {
                sixCompressCprTrainingViewUpdate(correct, total,curCycle, stroke, edStroke);
            }
        } else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)){
            for(int i = 0; i < 4; i++){
                aoKAlorithm.addDistance(depthArray[i], dataAmount*4+i);
                // On return to PRESS the compression views are reset, but the cached state is not
                // updated here, so the next packet still takes the BREATH branch.
                if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.PRESS)){
                    initCompressCPM();
                    return;
                } else if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.FINISH)){
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                }
            }
            // Breath samples are fed only after all 4 depth samples left the state in BREATH;
            // every breath result goes to the view, including null ones.
            for(int i = 0; i < 2; i++){
                HSCPRAlgorithmUIResult result = aoKAlorithm.addPress(breathArray[i], dataAmount*2+i);
                if(showStudentDetail){
                    oneBreathCprTrainingViewUpdate(result);
                } else if(cprTrainingViewType==1){
                    oneBreathCprTrainingViewUpdate(result);
                } else if(cprTrainingViewType == 2){
                    twoBreathCprTrainingViewUpdate(result);
                } else if(cprTrainingViewType == 3){
                    threeBreathCprTrainingViewUpdate(result);
                } else {
                    sixBreathCprTrainingViewUpdate(result);
                }
            }

            if(bleDeviceInfoModel.ledFeedBackControl) {
                // The zero LED value is sent once per non-press phase; ledFeedBackInit stays true
                // until a completed stroke clears it in the PRESS branch.
                if(!ledFeedBackInit){
                    if(iCprTrainingSlotFragment != null){
                        iCprTrainingSlotFragment.iCprTrainingSlotLedFeedbackFragment(bleDeviceInfoModel.deviceId, 0);
                        Log.i("Led", "Set Zero");
                    }
                    ledFeedBackInit = true;
                }
            }
        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)){
            for(int i = 0; i < 4; i++){
                aoKAlorithm.addDistance(depthArray[i], dataAmount*4+i);
                if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.PRESS)){
                    initCompressCPM();
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                } else if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.FINISH)){
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                }
            }

            // The hands-off view is refreshed once per packet, after all its depth samples have
            // been fed without a state change.
            if(showStudentDetail){
                oneHandOffTimeCprTrainingViewUpdate();
            } else if(cprTrainingViewType==1){
                oneHandOffTimeCprTrainingViewUpdate();
            } else if(cprTrainingViewType == 2){
                twoHandOffTimeCprTrainingViewUpdate();
            } else if(cprTrainingViewType == 3){
                threeHandOffTimeCprTrainingViewUpdate();
            } else {
                sixHandOffTimeCprTrainingViewUpdate();
            }

            if(bleDeviceInfoModel.ledFeedBackControl) {
                if(!ledFeedBackInit){
                    if(iCprTrainingSlotFragment != null){
                        iCprTrainingSlotFragment.iCprTrainingSlotLedFeedbackFragment(bleDeviceInfoModel.deviceId, 0);
                        Log.i("Led", "Set Zero");
                    }
                    ledFeedBackInit = true;
                }
            }
        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)){
            // Once FINISH is cached, every later packet only calls endSlot and the algorithm gets
            // no more samples.
            endSlot();
        }
    }
}
