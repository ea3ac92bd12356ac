/*
 * Runs one CPR training slot, which shows live feedback for the single manikin named by
 * bleDeviceInfoModel.deviceId. A broadcast receiver takes this device's packets and passes them to
 * updateAokAlforithm. That method feeds the depth and breath samples into an AoKAlorithm and reads
 * back its state. The state decides whether the views of the chosen layout are refreshed or the
 * whole slot switches between compression, breath, hands-off and finished. A ViewFlipper holds a
 * detailed single layout, compact two-, three- and six-slot layouts, a done page and a pause page;
 * every layout shares the timer, counter and cached-state fields. When training ends, endSlot
 * stores the results on a background task, and the host hears about each step through
 * ICprTrainingSlotFragment.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.BreathStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.CompStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRAlgorithmUIResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRCycle;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.StudentResultCycleDataModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRMessages;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleVerticalView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.VerticalCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Create instances through newInstance so that the public fields are set before onCreateView reads
 * them.
 */
public class CprTrainingSlotFragment extends Fragment {
    /**
     * Selects the layout. Value 1 is the detailed single layout at flipper child 0, 2 is child 1,
     * 3 is child 2, and any other value is the six-slot layout at child 3. Update routing and the
     * composite init helpers branch on the same values, and setCprTrainingViewType can change the
     * value after the view exists.
     */
    public int cprTrainingViewType;
    // ViewModel
    /*** MVVM Pattern Model Object ***/
    /**
     * Must be set before the view is built. Both slot init methods read hsManikinAge,
     * hsModelIdentifier, colorIdSupport, color, number, deviceId and studentName from it without
     * null checks.
     * Must be assigned before any of the init methods run, because each of them reads deviceId and
     * other fields from it without a null check.
     * Must be set before any update that carries a rate or a depth stroke, since its hsManikinAge
     * and deviceId are read then.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;

    //////////////////////////////           interface            /////////////////////////////////////////
    /*** Fragment Slot Control Feedback Interface ***/
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;
    /**
     * onCreateView forces this to false when the device reports no breath sensor, then passes it
     * to the algorithm with setUseBreath. While it is false, compression packets do not feed their
     * breath samples, and the breath icons in the breath init helpers are drawn at 0.25 alpha.
     */
    public boolean   useBreath; // breath 데이터 사용할지 안할지 결정

    /**
     * Callbacks to the host. Each one is optional, since every call site checks the listener for
     * null. The four-argument form carries a page request: 1 when the slot has finished, 2 when
     * the detailed page is opened, 3 when restart is pressed. The two-argument forms carry a
     * status for this device.
     */
    public interface ICprTrainingSlotFragment {
        /**
         * mainDbKey is the stored main record key after a save, -1 when the slot finished without
         * a stored result, and 0 for page requests 2 and 3; the helper is non-null only after a
         * save.
         */
        void iCprTrainingSlotFragment(int viewFlipperPageFlag, int deviceId, int mainDbKey, StudentMainDbHelper studentMainDbHelper);
        /**
         * Status values sent from this class are 0 for a neutral state or timer step, 1 for a good
         * stroke or breath, 2 for a stroke or breath that has any other message, and 3 from
         * endSlot. The single layout also sends 3 on each hands-off update and on each
         * uncalibrated breath update.
         */
        void iCprTrainingSlotFragment(int deviceId, int status);
        /**
         * Sent once with 0 on the first breath or hands-off packet after a completed compression
         * stroke, and only while ledFeedBackControl is on; ledFeedBackInit keeps it from
         * repeating.
         */
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int status);
        /**
         * Sent after a compression stroke completes while ledFeedBackControl is on. The status is
         * that stroke's rate capped at 200, and the last argument is its maxDepth.
         */
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int status,int feedbackPatternId);
    }

    ////////////////////////////////         연산에 필요한 변수들        ////////////////////////////////////////////////
    // Model
    // algorithm base
    private AoKAlorithm aoKAlorithm;
    /**
     * Read once in onCreateView through AokSenseLib. It selects the depth bands used to color
     * depth values and whether the performer counts as a bystander for the vertical canvases.
     */
    private CPR_GUIDELINE cpr_guideline;

    /**
     * Canvases of the two-slot layout. The arc also holds the breath target nodes, which are
     * copied to the single arc when the detailed page opens and copied back in recoverSlot.
     */
    private VerticalCanvasView twoVerticalCanvasView;
    private ArcCanvasView twoArcCanvasView;

    /**
     * Canvases of the single layout. Every composite init helper resets them first, and they
     * receive updates for any layout type while showStudentDetail is set.
     */
    private SingleVerticalView oneVerticalCanvasView;
    private SingleArcCanvasView oneArcCanvasView;
    // 압박 타이머 지정
    // number of update ticks that make up one second of compression time
    private int COMPRESS_TIME_COUNT = 10;
    /**
     * These are tick thresholds that convert update calls into one displayed time step.
     * BREATH_TIME_COUNT is the number of calls per breath-clock second. BREATH_DATA_COUNT is the
     * upper bound of the arc data position.
     */
    private int BREATH_TIME_COUNT = 20;//each 20 frames will advance breathTime once
    /**
     * With the default BREATH_TIME_COUNT this is 20 * 12 = 240, so breathDataUpdateCount, and with
     * it the arc timer position, never goes past 240.
     */
    private int BREATH_DATA_COUNT = BREATH_TIME_COUNT*12; // 240
    /**
     * The check uses ">", so one hands-off step takes 11 calls: the counter reaches 11, the time
     * rises and the counter resets. COMPRESS_TIME_COUNT follows the same 11-call rule. The breath
     * clock steps every 20 calls because its check is ">=".
     */
    private int HAND_OFF_TIME_COUNT = 10; //10 frames

    /**
     * True while broadcastReceiver is registered. onCreateView and onResume register only when it
     * is false, and onPause unregisters only when it is true, so the receiver is never registered
     * twice.
     */
    private boolean broadCast = false;
    private boolean dataSaveState = false;
    // Default Value
    private boolean isBystandard = false;
    // true 이면 수신한 데이터를 무시
    private boolean blockDataInput = false;
    /**
     * restartSlotChoose sets this, and the next onViewCreated reads it once and clears it, opening
     * the detailed page.
     */
    private boolean restartShowDetail = false;
    /**
     * True while the detailed single page is shown. It routes every update to the single layout's
     * methods whatever the type, keeps pause and endSlot from flipping away from child 0, and
     * makes the resume button skip recoverSlot.
     */
    private boolean showStudentDetail = false;
    // LedFeedback
    private boolean ledFeedBackInit = false;
    // view finding value
    /**
     * Training views
     */
    private ViewFlipper viewFlipper;

    //VIEW FLIPPER ONE
    private TextView oneCycleAndDoneTextView;

    /**
     * Training icon of the single layout. The compression and breath init helpers change its
     * drawable and alpha, and initOneFinishCPR hides it.
     */
    private ImageView oneTrainingTypeImageView;
    /**
     * Correct and total counts for the current phase. Each state init resets them to "-", and the
     * update methods fill them in when a stroke completes or a breath is graded.
     */
    private TextView oneCorrectCountTextView;
    private LinearLayout oneCorrectTotalLayout;
    private TextView oneTotalCountTextView;
    /**
     * Pause button of the single layout. It is wired to pauseOnClickListener and hidden by
     * initOneFinishCPR.
     */
    private ImageView onePauseImageView;
    /**
     * Rate arrow. Its rotation follows the completed stroke's CPM, it is reset to 0 on compression
     * and hands-off init, and it is hidden during breath and at the end.
     */
    private ImageView oneCompressArrowImageView;
    /**
     * Status line for the single layout. It reads breath off or no module during hands-off,
     * calibration needed while the breath sensor is uncalibrated, and done at the end.
     */
    private TextView oneVentDisableCalibrationStateTextView;
    /**
     * Per-stroke message. Every state init hides it, and it reappears when a stroke arrives with a
     * message or a breath is graded.
     */
    private TextView oneMsgStateTextView;
    /**
     * Container of the live training widgets. initOneFinishCPR swaps it for oneDoneTrainingLayout.
     */
    private LinearLayout oneOnTrainingLayout;

    /**
     * Rate row. It is visible for compression and hands-off and hidden for breath.
     */
    private TextView oneRateTitleTextView;
    private TextView oneRateValueTextView;
    private TextView oneRateUnitTextView;
    private TextView oneCpmMeansTextView;
    /**
     * This row shows depth during compression and hands-off and volume during breath; the init
     * helpers change its title and unit text.
     */
    private TextView oneDepthVolumeTitleTextView;
    private TextView oneDepthVolumeValueTextView;
    private TextView oneDepthVolumeUnitTextView;
    private TextView oneCalculatedTextView;
    /**
     * Done layout holding the disconnect and restart controls. It becomes visible only in
     * initOneFinishCPR.
     */
    private LinearLayout oneDoneTrainingLayout;

    /**
     * Tapping either layout disconnects the device or sends restart page request 3 through the
     * shared listeners.
     */
    private LinearLayout oneDoneDisconnectLayout;
    private LinearLayout oneDoneRestartLayout;

    //Pause
    private RelativeLayout oneSlotPauseMainLayout;
    /**
     * Buttons on the single layout's pause overlay. One ends the slot through endSlot and the
     * other resumes input.
     */
    private ImageView oneSlotEndSlotImageView;
    private ImageView oneSlotResumeImageView;

    //VIEW FLIPPER TWO
    private LinearLayout twoMainLayout;
    /**
     * Per-stroke message of the two-slot layout. It is shown when a completed stroke has a message
     * or a breath is graded.
     */
    private TextView twoStateMsgTextView;
    /**
     * Shows the short breath-off, no-module or calibration-needed text for the two-slot layout.
     */
    private TextView twoCalibrationOrBreathNotUseTextView;
    /**
     * Cycle number of the two-slot layout, taken from the algorithm's current cycle.
     */
    private TextView twoCylceTextView;

    /**
     * Training icon of the two-slot layout. It is drawn at full alpha for compression and at 0.25
     * alpha for hands-off, and for breath when breath is unused.
     */
    private ImageView twoTrainingTypeImageView;
    /**
     * Clock text in m:ss form. Compression and hands-off write compressTime here, and breath
     * writes breathTime.
     */
    private TextView twoTimeTextView;
    private TextView twoDepthVolumeValueTextView;
    private TextView twoDepthVolumeUnitTextView;
    private TextView twoCorrectTextView;
    private TextView twoTotalTextView;
    /**
     * Rate arrow of the two-slot layout. It uses the same rotation formula and color rule as the
     * single layout's arrow.
     */
    private ImageView twoRoateImageView;
    private ImageView twoPauseImageView;

    /**
     * Done page container. A tap on it opens the detailed page through
     * slotMainLayoutOnClickListener.
     */
    private RelativeLayout slotDoneMainLayout;

    //Color Id
    private RelativeLayout twoColorIdLayout;
    /**
     * Color id badges. The view init helpers set them from bleDeviceInfoModel.color and number.
     */
    private TextView twoColorIdNumbderTextView;
    private RelativeLayout oneColorIdLayout;
    private TextView oneColorIdNumberTextView;

    /**
     * Root layouts of the three- and six-slot pages. A tap on either opens the detailed page.
     */
    private LinearLayout threeMainLayout;
    private LinearLayout sixMainLayout;
    /**
     * Pause page at flipper child 5 for compact layouts. A tap on its background opens the
     * detailed page, and its buttons end the slot or resume it.
     */
    private RelativeLayout slotPauseMainLayout;

    // 3 view param
    private TextView threeStateMsgTextView;
    /**
     * Short status text of the three-slot page: breath off, no module, or calibration needed.
     */
    private TextView threeCalibrationOrBreathNotUseTextView;
    private TextView threeCycleCountTextView;
    private TextView threeTimeTextView;
    /**
     * During compression this field shows the CPM. During breath and hands-off it shows elapsed
     * seconds, as the unit text changes to the time unit.
     */
    private TextView threeCpmTimeValueTextView;
    private TextView threeCpmTimeUnitTextView;
    /**
     * Depth or volume text. The hands-off init hides it and the compression update shows it again
     * on a found peak.
     */
    private TextView threeDepthVolumeValueTextView;
    private TextView threeDepthVolumeUnitTextView;
    /**
     * Correct and total counts of the three-slot page.
     */
    private TextView threeCorrectTextView;
    private TextView threeTotalTextView;

    // 6 view param
    private TextView sixStateMsgTextView;
    /**
     * Six-slot counterpart of the three-slot fields, with the same roles: state and calibration
     * text, cycle, clock, CPM or seconds, depth or volume, counts.
     */
    private TextView sixCalibrationOrBreathNotUseTextView;
    private TextView sixCycleTextView;
    private TextView sixTimeTextView;
    /**
     * Shows the CPM during compression and the elapsed seconds during breath and hands-off.
     */
    private TextView sixCpmValueTimeTextView;
    private TextView sixCpmTimeUnitTextView;
    private TextView sixDepthVolumeValueTextView;
    private TextView sixDepthVolumeUnitTextView;
    private TextView sixCorrectCountTextView;
    private TextView sixTotalCountTextView;

    /**
     * Letter A to F for deviceId 0 to 5, set in slotPauseInit.
     */
    private TextView slotPauseStudentTypeTextView;
    /**
     * Color id badges of the compact pages, filled in by slotThreeViewInit and slotSixViewInit.
     */
    private RelativeLayout threeColorIdLayout;
    private RelativeLayout sixColorIdLayout;
    private TextView threeColorIdTextView;
    private TextView sixColorIdTextView;
    /**
     * Training icons of the three- and six-slot pages. Their drawable and alpha change with the
     * phase.
     */
    private ImageView threeTrainingTypeImageView;
    private ImageView sixTrainingTypeImageView;

    /**
     * The pause page's left button is wired to slotEndOnClickListener, so it ends the slot; the
     * right button resumes.
     */
    private ImageButton slotPauseImageButton;
    private ImageButton slotResumeImageButton;
    /**
     * Pause buttons of the compact pages, all wired to pauseOnClickListener.
     */
    private ImageView threePauseImageView;
    private ImageView sixPauseImageView;

    // FocusingMode
    //TODO CPR 훈련 현재 상태 값
    /**
     * Cached copy of the algorithm state that picks the branch for each packet; it starts at
     * PRESS.
     * Starts at PRESS, so a rebuild before any state change sets up the compression display.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    /**
     * Depth is held in raw units, tenths of the displayed value, and shown divided by 10.
     * Depth shown on screen, in the same unit as CompStroke.maxDepth. It persists across calls so
     * non-peak strokes can only raise it.
     */
    private int lastMaxDepth = 0;

    /**
     * Assists - Hand-off
     */
    // show compress time
    private int compressTime = 0; //hand-off time in seconds
    /**
     * Calls counted toward the next compressTime step. It resets at each step and in every
     * compression or hands-off init helper.
     */
    private int compressTimerCount = 0; //timerX trigger counting number
    /**
     * Becomes true on the first tracked compression stroke and is never cleared. Until then the
     * compression clock of every layout stays still and the timeout is not reset by compression.
     */
    private boolean compressStartState = false;

    /**
     * Assists - Breath
     * Largest volume drawn on the max bar since the last graded stroke.
     */
   private int lastMaxBreath = 0;
   /**
    * Index of the next breath segment drawn on the arc. It rises by one for each valid breath and
    * resets to 0 on each breath init.
    */
   private int breathDrawCount = 0;

    /**
     * Breath clock in displayed seconds. It rises once per BREATH_TIME_COUNT calls and the compact
     * pages also show it in their CPM field.
     */
    private int breathTime = 0;
    /**
     * Calls counted toward the next breathTime step, reset at each step.
     */
    private int breathTimerCount = 0;
    /**
     * Position along the arc timer. It rises by one per breath update and stops at
     * BREATH_DATA_COUNT; a breath segment runs from breathTargetStartAngle to this value.
     */
    private int breathDataUpdateCount = 0;
    /**
     * Zero means no segment is open. The first stroke stores breathDataUpdateCount here, later
     * strokes draw the segment from it, and a valid breath clears it again.
     */
    private int breathTargetStartAngle = 0;

    ////////////////// timeout  //////////////////
    /**
     * Time out
     * Only cleared here while compression is running, so it measures calls since compression last
     * ran.
     */
    private int timeoutTimerCount = 0;

    /**
     * Set at the end of onCreateView. setCprTrainingViewType and recoverSlot do nothing before it
     * is set, because the view fields have not yet been found.
     */
    private boolean viewInitState = false;

    /**
     * The four values are assigned straight onto the new instance; no argument Bundle is set.
     */
    public static CprTrainingSlotFragment newInstance(int slotType, boolean useBreath, BleDeviceInfoModel bleDeviceInfoModel, ICprTrainingSlotFragment iCprTrainingSlotFragment) {
        CprTrainingSlotFragment cprTrainingSlotFragment = new CprTrainingSlotFragment();
        cprTrainingSlotFragment.cprTrainingViewType = slotType;
        cprTrainingSlotFragment.useBreath = useBreath;
        cprTrainingSlotFragment.bleDeviceInfoModel = bleDeviceInfoModel;
        cprTrainingSlotFragment.iCprTrainingSlotFragment = iCprTrainingSlotFragment;

        return cprTrainingSlotFragment;
    }

    /**
     * Works out the guideline and the manikin age, creates the algorithm in PRESS, finds the views
     * of every layout, picks the page for cprTrainingViewType and registers the data receiver. A
     * new AoKAlorithm is built each time this method runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpr_training_slot, container, false);

        AokSenseLib aokSenseLib = new AokSenseLib();

        // getGuideLine returns a raw int that CPR_GUIDELINE maps to an enum. A bystander guideline
        // sets isBystandard, which the vertical canvases receive on every compression init.
        cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(getActivity()));

        if(cpr_guideline.iSPerformerBystander()) isBystandard = true;
        else isBystandard = false;

        //TODO 호흡 센서가 연결되지 않았으면 호흡 사용 안 함
        if(!bleDeviceInfoModel.breathSensorConnection) useBreath = false;

        // The comparisons below handle "NULL", "A", "C" and "I". Any other string leaves
        // hsManikinAge as it already was.
        String strPatientType = aokSenseLib.getMultipleTypePatient(getActivity(), bleDeviceInfoModel.modelNumber);

        //TODO 마네킹 연령 설정
        HSManikin hsManikin = HSManikin.getIEnumFromString(bleDeviceInfoModel.modelNumber.substring(1, 3));
        // Characters 1 and 2 of modelNumber select the manikin, so modelNumber needs at least
        // three characters.
        HashMap<String, Boolean> enableMap = hsManikin.getEnableManikinAge();

        // Each get is unboxed to boolean, so the map has to hold the adult, child and infant keys.
        boolean enableAdult = enableMap.get("adult");
        boolean enableChild = enableMap.get("child");
        boolean enableInfact = enableMap.get("infant");

        // With no stored choice the checks run infant, then child, then adult, and each one
        // overwrites the one before. The last enabled age in that order wins: child and infant
        // enabled gives Child, and all three gives Adult. With none enabled the age does not
        // change.
        if (strPatientType.compareTo("NULL") == 0) {
            //TODO Infant가 연령 선택가능한 마네킹이면 자동으로 Infant 적용
            if (enableInfact) {
                bleDeviceInfoModel.hsManikinAge = HSManikinAge.Infant;
            }

            if (enableChild) {
                bleDeviceInfoModel.hsManikinAge = HSManikinAge.Child;
            }

            if (enableAdult) {
                bleDeviceInfoModel.hsManikinAge = HSManikinAge.Adult;
            }

        } else if (strPatientType.compareTo("A") == 0) {
            bleDeviceInfoModel.hsManikinAge = HSManikinAge.Adult;
        } else if (strPatientType.compareTo("C") == 0) {
            bleDeviceInfoModel.hsManikinAge = HSManikinAge.Child;
        } else if (strPatientType.compareTo("I") == 0) {

            bleDeviceInfoModel.hsManikinAge = HSManikinAge.Infant;
        }

        //BabyBuddy, PromptBaby는 항상 Infant
        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BabyBuddy) || bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.PromptBaby)) {
            // This runs after the stored choice, so these two manikins are Infant whatever type
            // was stored.
            bleDeviceInfoModel.hsManikinAge = HSManikinAge.Infant;
        }

        // The cache and the algorithm both start in PRESS. A rebuilt view therefore begins with
        // the compression display.
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

        // Built only after the age is settled, and given the same model object the views read.
        aoKAlorithm = new AoKAlorithm(getActivity(), bleDeviceInfoModel);
        aoKAlorithm.setState(hscprAlgorithmFocusingState);

        //TODO 호흡 센서 사용 여부를 Algorithm에 전달함
        aoKAlorithm.setUseBreath(useBreath);

        // The flipper children hold, in order, the single, two-, three- and six-slot layouts, the
        // done page and the pause page, as the setDisplayedChild calls in this class use them.
        viewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_cpr_training_slot_view_flipper);

        //TODO CPR 종료 처리
        view.findViewById(R.id.fragment_cpr_training_slot_done_disconnect_imagebutton).setOnClickListener(disconnectOnClickListener);
        // Both the image button and the layout around it disconnect the device. slotOneViewInit
        // later sets the same listener on that layout again through its own field.
        view.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_disconnect_layout).setOnClickListener(disconnectOnClickListener);

        //TODO CPR 반복 처리
        view.findViewById(R.id.fragment_cpr_training_slot_done_restart_imagebutton).setOnClickListener(restartOnClickListener);
        // Restart controls send page request 3 and leave the training state alone.
        view.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_restart_layout).setOnClickListener(restartOnClickListener);


        //TODO SLOT-01
        slotOneViewInit(view);
        //TODO SLOT-02
        slotTwoViewInit(view);
        //TODO SLOT-03
        slotThreeViewInit(view);
        //TODO SLOT-06
        slotSixViewInit(view);
        //TODO 일시정지 뷰
        slotPauseInit(view);

        // Type 1 counts as the detailed view from the start, so showStudentDetail is set and all
        // updates go to the single layout.
        if(cprTrainingViewType == 1) {
            showStudentDetail = true;
            viewFlipper.setDisplayedChild(0);
        }
        else if(cprTrainingViewType == 2) {
            viewFlipper.setDisplayedChild(1);
        }
        else if(cprTrainingViewType == 3) {
            viewFlipper.setDisplayedChild(2);
        }
        else {
            // Any type other than 1, 2 or 3 shows the six-slot page.
            viewFlipper.setDisplayedChild(3);
        }

        if(!broadCast) {
            // The filter depends on deviceId, so this slot's receiver admits only its own notify
            // action.
            getActivity().registerReceiver(broadcastReceiver, gattUpdateIntentFilter(bleDeviceInfoModel));
            broadCast = true;
        }

        viewInitState = true;

        return view;
    }

    //TODO onCreateView 후 동작 함
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView. When restartSlotChoose was called earlier, the rebuilt view
        // opens straight on the detailed page and the host gets page request 2.
        super.onViewCreated(view, savedInstanceState);

        //TODO 재실행 시 학생 세부정보 화면 표시
        if(restartShowDetail) {
            if(iCprTrainingSlotFragment != null) {
                showStudentDetail = true;
                viewFlipper.setDisplayedChild(0);

                //TODO REPEAT 눌럿을때 Target 값 복사 해놔야 함
                if(cprTrainingViewType == 2) {
                    // For the two-slot type the breath target nodes drawn so far are copied from
                    // the two-slot arc to the single arc. The detailed page then shows the same
                    // breath history.
                    oneArcCanvasView.setArcTargetBreathNodeArrayList(twoArcCanvasView.getArcTargetBreathNodeArrayList());
                }

                iCprTrainingSlotFragment.iCprTrainingSlotFragment(2,bleDeviceInfoModel.deviceId,0, null);
            }

            // The flag is cleared even when there is no listener, so the request is then dropped.
            restartShowDetail = false;
        }
    }

    /**
     * Rebuilds the layout in place after a configuration change, without recreating the fragment.
     * The views are re-inflated into the current root, every view field is found again and the
     * display for the cached state is redrawn. The algorithm, the counters and the cached state
     * stay the same.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.fragment_cpr_training_slot, null);
        ViewGroup viewGroup = (ViewGroup) getView();
        // The shown page and the timers are saved first, because the view init and the state init
        // helpers below reset them.
        int shownChild = viewFlipper.getDisplayedChild();
        int[] savedTimers = {compressTime, compressTimerCount, breathTime, breathTimerCount, breathDataUpdateCount};

        // The old hierarchy is dropped, so the view fields point into the new layout only once the
        // init calls below have run.
        viewGroup.removeAllViews();


        viewGroup.addView(layoutView);

        // The new hierarchy starts on its default child; the child shown before is restored below.
        viewFlipper = (ViewFlipper) viewGroup.findViewById(R.id.fragment_cpr_training_slot_view_flipper);

        //Done disconnect var.
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_done_disconnect_imagebutton).setOnClickListener(disconnectOnClickListener);
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_disconnect_layout).setOnClickListener(disconnectOnClickListener);
        //Done restart var.
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_done_restart_imagebutton).setOnClickListener(restartOnClickListener);
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_restart_layout).setOnClickListener(restartOnClickListener);


        // These run in the same order as in onCreateView, so every field points into the new
        // hierarchy before the state init below uses it.
        slotOneViewInit(viewGroup);
        slotTwoViewInit(viewGroup);
        slotThreeViewInit(viewGroup);
        slotSixViewInit(viewGroup);
        slotPauseInit(viewGroup);
        // Restores the display for the current focusing state onto the fresh views. FINISH shows
        // the done layout.
        if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
            initCompressCPM();
        } else if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
            initBreathCPM();
        } else if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
            initHandOffTime();
        } else if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
            initOneFinishCPR();
        }
        // A slot that is paused but not finished gets its single-layout overlay back.
        if (blockDataInput && !this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
            oneSlotPauseMainLayout.setVisibility(View.VISIBLE);
        }
        // Restored after the init calls zeroed them, so the next clock step continues from the
        // saved value: a compressTime of 42 steps to 43 rather than to 1.
        compressTime = savedTimers[0];
        compressTimerCount = savedTimers[1];
        breathTime = savedTimers[2];
        breathTimerCount = savedTimers[3];
        breathDataUpdateCount = savedTimers[4];
        // Shown last, because the init calls above do not change the flipper page.
        viewFlipper.setDisplayedChild(shownChild);
    }

    /**
     * Registers the receiver again after onPause. The broadCast flag skips this when onCreateView
     * has already registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!broadCast) {
            getActivity().registerReceiver(broadcastReceiver, gattUpdateIntentFilter(bleDeviceInfoModel));
            broadCast = true;
        }
    }

    /**
     * Unregisters on every pause, so packets that arrive before the next onResume are not
     * processed at all.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (broadCast) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadCast = false;
        }
    }

    ///////////////////////////////          ble broadcast receiver 관련 처리          //////////////////////////////////////////////
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Maps the six notify actions to indices 0 to 5 and passes each packet's time step,
        // compression array and breath array to updateAokAlforithm unless input is blocked. Every
        // index does the same work. Other actions, including the two data actions in the filter,
        // leave receiverNo at -1 and nothing happens.
        @Override public void onReceive(Context context, Intent intent) {
            // -1 matches no case of the second switch, so an unknown action falls through both
            // switches with no effect.
            int receiverNo = -1;
            switch (intent.getAction()) {
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_A":
                    receiverNo = 0;
                    break;
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_B":
                    receiverNo = 1;
                    break;
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_C":
                    receiverNo = 2;
                    break;
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_D":
                    receiverNo = 3;
                    break;
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_E":
                    receiverNo = 4;
                    break;
                case "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_F":
                    receiverNo = 5;
                    break;
            }

            switch (receiverNo) {
                case 0:
                    // The time step defaults to 0 when the extra is missing. updateAokAlforithm
                    // multiplies it by 4 and by 2 to index the samples.
                    int timeStepA = intent.getIntExtra("com.melrafen.bluetooth.le.TIME_STEP", 0);
                    int[] compressArrayA = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    int[] breathArrayA = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    // While blockDataInput is set by pause or endSlot, packets are dropped, not
                    // queued, so resuming continues from whatever arrives next.
                    if (!blockDataInput) { updateAokAlforithm(timeStepA, compressArrayA, breathArrayA); }
                    break;
                case 1:
                    int timeStepB = intent.getIntExtra("com.melrafen.bluetooth.le.TIME_STEP", 0);
                    int[] compressArrayB = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    int[] breathArrayB = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    if (!blockDataInput) { updateAokAlforithm(timeStepB, compressArrayB, breathArrayB); }
                    break;
                case 2:
                    int timeStepC = intent.getIntExtra("com.melrafen.bluetooth.le.TIME_STEP", 0);
                    int[] compressArrayC = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    int[] breathArrayC = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    if (!blockDataInput) { updateAokAlforithm(timeStepC, compressArrayC, breathArrayC); }
                    break;
                case 3:
                    int timeStepD = intent.getIntExtra("com.melrafen.bluetooth.le.TIME_STEP", 0);
                    int[] compressArrayD = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    int[] breathArrayD = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    if (!blockDataInput) { updateAokAlforithm(timeStepD, compressArrayD, breathArrayD); }
                    break;
                case 4:
                    int timeStepE = intent.getIntExtra("com.melrafen.bluetooth.le.TIME_STEP", 0);
                    int[] compressArrayE = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    int[] breathArrayE = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    if (!blockDataInput) { updateAokAlforithm(timeStepE, compressArrayE, breathArrayE); }
                    break;
                case 5:
                    int timeStepF = intent.getIntExtra("com.melrafen.bluetooth.le.TIME_STEP", 0);
                    int[] compressArrayF = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    int[] breathArrayF = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    if (!blockDataInput) { updateAokAlforithm(timeStepF, compressArrayF, breathArrayF); }
                    break;
            }
        }
    };

    // deviceId 에 맞는 notify action 과 데이터 action 을 등록
    private static IntentFilter gattUpdateIntentFilter(BleDeviceInfoModel bleDeviceInfoModel) {

        // One notify action per deviceId from 0 to 5. Any other deviceId gets only the two data
        // actions, which onReceive ignores.
        IntentFilter intentFilter = new IntentFilter();
        switch (bleDeviceInfoModel.deviceId){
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

        // These two actions share the names of the array extras; onReceive maps neither of them to
        // an index.
        intentFilter.addAction("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
        intentFilter.addAction("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");

        return intentFilter;
    }

    //////////////////////////////////////      뷰 설정 및 init     //////////////////////////////////////////////////////////////
    private View.OnClickListener slotMainLayoutOnClickListener = new View.OnClickListener() {
        // Opens the detailed single page for this slot and sends page request 2. Without a
        // listener the tap does nothing.
        @Override
        public void onClick(View view) {
            if (iCprTrainingSlotFragment != null) {
                showStudentDetail = true;
                viewFlipper.setDisplayedChild(0);
                // Copies the two-slot breath targets so the detailed arc starts with the same
                // segments.
                if (cprTrainingViewType == 2){
                   oneArcCanvasView.setArcTargetBreathNodeArrayList(twoArcCanvasView.getArcTargetBreathNodeArrayList());
                }
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(2, bleDeviceInfoModel.deviceId,0, null);
            }
        }
    };

    /**
     * Pauses the slot. It blocks packets, shows the single layout's overlay and, for compact types
     * outside the detailed page, shows the pause page at child 5; it then sends status 0.
     */
    private View.OnClickListener pauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            blockDataInput = true;
            oneSlotPauseMainLayout.setVisibility(View.VISIBLE);
            // Type 1 has no compact page, so it keeps child 0 with the overlay on top.
            if (!(cprTrainingViewType == 1)) {
                if (!showStudentDetail) { viewFlipper.setDisplayedChild(5); }
            }
            if (iCprTrainingSlotFragment != null) { iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0); }
        }
    };

    /**
     * Ends training at once through endSlot, which saves whatever the algorithm holds.
     */
    private View.OnClickListener slotEndOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            endSlot();
        }
    };

    /**
     * Resumes the slot. It unblocks packets and hides the overlay, and outside the detailed page
     * it goes back to the page for the current type through recoverSlot; it then sends status 0.
     */
    private View.OnClickListener slotRestartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            blockDataInput = false;
            oneSlotPauseMainLayout.setVisibility(View.INVISIBLE);
            if (!showStudentDetail) { recoverSlot(); }
            if (iCprTrainingSlotFragment != null) { iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0); }
        }
    };

    /**
     * The empty listener makes the overlay clickable, so taps on it stop there and do not reach
     * the views beneath.
     */
    private View.OnClickListener slotOnePauseMainLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * The cast requires the host activity to be MainActivity.
     */
    private View.OnClickListener disconnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity)getActivity()).disconnectDevice(bleDeviceInfoModel);
        }
    };

    /**
     * Sends page request 3 with key 0 and no helper; the training state is not changed here.
     */
    private View.OnClickListener restartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iCprTrainingSlotFragment != null) {
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(3, bleDeviceInfoModel.deviceId, 0, null);
            }
        }
    };


    /**
     * Resets the compression clock and turns the single layout to compression: rate and depth go
     * back to "-" in cigrey, the arrow to 0, and the canvases are set up for the manikin age. It
     * ends by copying the algorithm's state into the cache, which is how a change back to PRESS
     * updates it.
     */
    private void initOneCompressCPR() {
        compressTime = 0;
        compressTimerCount = 0;
        oneMsgStateTextView.setVisibility(View.INVISIBLE);
        oneVentDisableCalibrationStateTextView.setVisibility(View.INVISIBLE);
        oneTrainingTypeImageView.setAlpha((float) 1.0);
        oneTrainingTypeImageView.setBackgroundResource(R.drawable.compressions_temp);
        oneCorrectCountTextView.setText("-");
        oneTotalCountTextView.setText("-");
        oneRateTitleTextView.setVisibility(View.VISIBLE);
        oneRateValueTextView.setVisibility(View.VISIBLE);
        oneRateValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        oneRateValueTextView.setText("-");
        oneRateUnitTextView.setVisibility(View.VISIBLE);
        oneRateUnitTextView.setText(R.string.Feed_CPM);
        oneCpmMeansTextView.setVisibility(View.VISIBLE);
        oneDepthVolumeTitleTextView.setVisibility(View.VISIBLE);
        oneDepthVolumeTitleTextView.setText(R.string.Feed_depth);
        oneDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        oneDepthVolumeValueTextView.setText("-");
        oneDepthVolumeUnitTextView.setText(getString(R.string.Feed_depthUnit));
        oneCalculatedTextView.setVisibility(View.VISIBLE);
        // The arc is set up for the age, and the vertical canvas also gets the bystander flag and
        // the guideline.
        oneArcCanvasView.initUpdateCompressionCPM(bleDeviceInfoModel.hsManikinAge);
        oneCompressArrowImageView.setRotation(0);
        oneCompressArrowImageView.setVisibility(View.VISIBLE);


        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, true);
        } else {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, false);
        }

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }


    /**
     * Resets the breath clock, the arc position, the segment index and any open segment, then
     * turns the single layout to volume. The rate fields are hidden, the title becomes volume, and
     * the icon is dimmed when breath is unused.
     */
    private void initOneBreathCPR() {
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;
        oneMsgStateTextView.setVisibility(View.INVISIBLE);
        oneVentDisableCalibrationStateTextView.setVisibility(View.INVISIBLE);

        if (useBreath) {
            oneTrainingTypeImageView.setAlpha((float) 1.0);
        } else {
            oneTrainingTypeImageView.setAlpha((float) 0.25);
        }

        oneTrainingTypeImageView.setBackgroundResource(R.drawable.breath);
        oneCorrectCountTextView.setText("-");
        oneTotalCountTextView.setText("-");
        oneCpmMeansTextView.setVisibility(View.INVISIBLE);
        oneRateTitleTextView.setVisibility(View.INVISIBLE);
        oneRateUnitTextView.setVisibility(View.INVISIBLE);
        oneRateValueTextView.setVisibility(View.INVISIBLE);
        oneCpmMeansTextView.setVisibility(View.INVISIBLE);
        oneDepthVolumeTitleTextView.setText(R.string.Feed_volume);
        oneDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        oneDepthVolumeValueTextView.setText("-");
        oneDepthVolumeUnitTextView.setText(getString(R.string.Feed_volumeUnit));
        oneCalculatedTextView.setVisibility(View.INVISIBLE);
        oneArcCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
        // The hand-off state starts false. The PRESS branch sets it true right after this call on
        // its depth path, and on its breath path only in cycle 1.
        oneArcCanvasView.initUpdateBreathHandOffState(false);
        oneCompressArrowImageView.setVisibility(View.INVISIBLE);
        oneVerticalCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);


        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Hands-off reuses the compression clock fields. The breath icon is dimmed to 0.3 with a
     * message saying whether breath is off or the module is missing, and the arrow is hidden while
     * the rate fields stay.
     */
    private void initOneHandOffTime() {
        compressTime = 0;
        compressTimerCount = 0;
        oneMsgStateTextView.setVisibility(View.INVISIBLE);
        oneVentDisableCalibrationStateTextView.setVisibility(View.VISIBLE);
        // Connection, not the useBreath flag, picks the message, so a connected sensor with breath
        // turned off shows the breath-off text.
        if (bleDeviceInfoModel.breathSensorConnection) {
            oneVentDisableCalibrationStateTextView.setText(R.string.Msg_breathoff);
        } else {
            oneVentDisableCalibrationStateTextView.setText(R.string.Msg_nomodule);
        }
        oneTrainingTypeImageView.setAlpha((float) 0.3);
        oneTrainingTypeImageView.setBackgroundResource(R.drawable.breath);
        oneCorrectCountTextView.setText("-");
        oneTotalCountTextView.setText("-");
        oneRateTitleTextView.setVisibility(View.VISIBLE);
        oneRateValueTextView.setVisibility(View.VISIBLE);
        oneRateValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        oneRateValueTextView.setText("-");
        oneRateUnitTextView.setVisibility(View.VISIBLE);
        oneRateUnitTextView.setText(R.string.Feed_CPM);
        oneCpmMeansTextView.setVisibility(View.VISIBLE);
        oneDepthVolumeTitleTextView.setVisibility(View.VISIBLE);
        oneDepthVolumeTitleTextView.setText(R.string.Feed_depth);
        oneDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        oneDepthVolumeValueTextView.setText("-");
        oneDepthVolumeUnitTextView.setText(getString(R.string.Feed_depthUnit));
        oneCalculatedTextView.setVisibility(View.VISIBLE);
        oneArcCanvasView.initUpdateHandOffTime(bleDeviceInfoModel.hsManikinAge);
        oneCompressArrowImageView.setRotation(0);
        oneCompressArrowImageView.setVisibility(View.INVISIBLE);

        // The last argument is true for Cube and Cube_pro manikins.
        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube) || bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, true);
        } else {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, false);
        }

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }


    /**
     * Switches the single layout to its done state. The title becomes done, the training widgets
     * and pause button are hidden, and the done layout appears while the overlay is hidden.
     * Counters and the cache are not touched.
     */
    private void initOneFinishCPR() {
        oneCycleAndDoneTextView.setText(R.string.done);
        oneTrainingTypeImageView.setVisibility(View.INVISIBLE);
        oneCorrectTotalLayout.setVisibility(View.INVISIBLE);
        oneOnTrainingLayout.setVisibility(View.INVISIBLE);
        oneDoneTrainingLayout.setVisibility(View.VISIBLE);
        onePauseImageView.setVisibility(View.INVISIBLE);
        oneCompressArrowImageView.setVisibility(View.INVISIBLE);
        oneArcCanvasView.initUpdateFinsh();
        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube) || bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, true);
        } else {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, false);
        }
        oneMsgStateTextView.setVisibility(View.INVISIBLE);
        oneVentDisableCalibrationStateTextView.setVisibility(View.VISIBLE);
        oneVentDisableCalibrationStateTextView.setText(R.string.Msg_done);
        oneSlotPauseMainLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Two-slot compression start: clock text 0:00, counts and depth "-", arrow green at 0,
     * canvases set up for the age; the cache is then synced.
     */
    private void initTwoCompressCPR() {
        compressTime = 0;
        compressTimerCount = 0;
        twoStateMsgTextView.setVisibility(View.INVISIBLE);
        twoCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
        twoTrainingTypeImageView.setAlpha((float) 1.0);
        twoTrainingTypeImageView.setImageResource(R.drawable.compressions_temp);
        twoTimeTextView.setText("0:00");
        twoCorrectTextView.setText("-");
        twoTotalTextView.setText("-");
        twoDepthVolumeValueTextView.setText("-");
        twoDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        twoDepthVolumeUnitTextView.setText(getString(R.string.Feed_depthUnit));
        twoRoateImageView.setVisibility(View.VISIBLE);
        twoRoateImageView.setImageResource(R.drawable.rate_arrow_green);
        twoRoateImageView.setRotation(0);
        twoArcCanvasView.initUpdateCompressionCPM(bleDeviceInfoModel.hsManikinAge);
        twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Two-slot breath start. It resets the same breath counters as the single layout, hides the
     * arrow and switches the unit to volume.
     */
    private void initTwoBreathCPR() {
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;

        twoRoateImageView.setVisibility(View.INVISIBLE);
        twoStateMsgTextView.setVisibility(View.INVISIBLE);
        twoCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
        if (useBreath) {
            twoTrainingTypeImageView.setAlpha((float) 1.0);
        } else {
            twoTrainingTypeImageView.setAlpha((float) 0.25);
        }

        twoTrainingTypeImageView.setImageResource(R.drawable.breath);
        twoTimeTextView.setText("0:00");
        twoCorrectTextView.setText("-");
        twoTotalTextView.setText("-");
        twoDepthVolumeValueTextView.setText("-");
        twoDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        twoDepthVolumeUnitTextView.setText(getString(R.string.Feed_volumeUnit));
        twoArcCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
        twoVerticalCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Two-slot hands-off start. It shows the short breath-off or no-module text, dims the breath
     * icon and hides the arrow, and the vertical canvas is set up for compression.
     */
    private void initTwoHandOffTime() {
        compressTime = 0;
        compressTimerCount = 0;

        twoStateMsgTextView.setVisibility(View.INVISIBLE);
        twoCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE);

        if (bleDeviceInfoModel.breathSensorConnection) {
            twoCalibrationOrBreathNotUseTextView.setText(R.string.Msg_breathoffShort);
        } else {
            twoCalibrationOrBreathNotUseTextView.setText(R.string.Msg_nomoduleShort);
        }
        twoTrainingTypeImageView.setAlpha((float) 0.25);
        twoTrainingTypeImageView.setImageResource(R.drawable.breath);
        twoTimeTextView.setText("0:00");
        twoCorrectTextView.setText("-");
        twoTotalTextView.setText("-");
        twoDepthVolumeValueTextView.setText("-");
        twoDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        twoDepthVolumeUnitTextView.setText(getString(R.string.Feed_depthUnit));
        twoRoateImageView.setVisibility(View.INVISIBLE);
        twoRoateImageView.setBackgroundResource(R.drawable.rate_arrow_green);
        twoRoateImageView.setRotation(0);
        twoArcCanvasView.initUpdateHandOffTime(bleDeviceInfoModel.hsManikinAge);
        twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);


        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    // Three
    private void initThreeCompressCPM() {
        // Three-slot compression start. It resets the compression clock and sets the CPM and depth
        // fields to "-" in cigrey with their units.
        compressTime = 0;
        compressTimerCount = 0;
        threeTrainingTypeImageView.setAlpha((float) 1.0);
        threeTrainingTypeImageView.setImageResource(R.drawable.compressions_temp);
        threeTimeTextView.setText("0:00");
        threeStateMsgTextView.setVisibility(View.INVISIBLE);
        threeCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
        threeCpmTimeValueTextView.setText("-");
        threeCpmTimeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        threeCpmTimeUnitTextView.setText(R.string.Feed_CPM);
        threeDepthVolumeValueTextView.setText("-");
        threeDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        threeDepthVolumeUnitTextView.setText(R.string.Feed_depthUnit);
        threeCorrectTextView.setText("-");
        threeTotalTextView.setText("-");

        hscprAlgorithmFocusingState = aoKAlorithm.getState();

    }

    /**
     * Three-slot breath start. The CPM field's unit becomes the time unit, because breath shows
     * elapsed seconds there.
     */
    private void initThreeBreathCPM() {
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;

        if (useBreath) {
            threeTrainingTypeImageView.setAlpha((float) 1.0);
        } else {
            threeTrainingTypeImageView.setAlpha((float) 0.25);
        }
        threeTrainingTypeImageView.setImageResource(R.drawable.breath);
        threeTimeTextView.setText("0:00");
        threeStateMsgTextView.setVisibility(View.INVISIBLE);
        threeCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
        threeCpmTimeValueTextView.setText("-");
        threeCpmTimeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        threeCpmTimeUnitTextView.setText(R.string.Feed_timeUnit);
        threeDepthVolumeValueTextView.setText("-");
        threeDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        threeDepthVolumeUnitTextView.setText(R.string.Feed_volumeUnit);
        threeCorrectTextView.setText("-");
        threeTotalTextView.setText("-");

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /******
     * Initialize Setting
     ******/
    private void initThreeHandOffTime(){
        // Three-slot hands-off start. The depth fields are hidden, the CPM field shows seconds,
        // and the status text explains why breath is not used.
        compressTime = 0;
        compressTimerCount = 0;
        threeTrainingTypeImageView.setAlpha((float)0.25);
        threeTrainingTypeImageView.setImageResource(R.drawable.breath);
        threeTimeTextView.setText("0:00");
        threeStateMsgTextView.setVisibility(View.INVISIBLE);
        threeCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE);
        if(bleDeviceInfoModel.breathSensorConnection){
            threeCalibrationOrBreathNotUseTextView.setText(R.string.Msg_breathoffShort);
        } else {
            threeCalibrationOrBreathNotUseTextView.setText(R.string.Msg_nomoduleShort);
        }
        threeCpmTimeValueTextView.setText("-");
        threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        threeCpmTimeUnitTextView.setText(R.string.Feed_timeUnit);
        threeDepthVolumeValueTextView.setVisibility(View.INVISIBLE);
        threeDepthVolumeValueTextView.setText("-");
        threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        threeDepthVolumeUnitTextView.setVisibility(View.INVISIBLE);
        threeDepthVolumeUnitTextView.setText(R.string.Feed_depthUnit);
        threeCorrectTextView.setText("-");
        threeTotalTextView.setText("-");
        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Unlike the other layouts' init helpers, the six-slot ones leave the cached state alone. The
     * composite helpers always run the single layout's init first, and that sets it.
     */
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

    /**
     * Six-slot breath start. It resets the breath counters and switches the CPM field to seconds
     * and the depth field to volume.
     */
    private void initSixBreathCPM(){
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;
        sixStateMsgTextView.setVisibility(View.INVISIBLE);
        sixCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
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

    /**
     * Six-slot hands-off start. The depth fields are hidden and the CPM field shows seconds, while
     * the icon stays on compression at full alpha.
     */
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
     * Composite used on every change to compression. The single layout is always reset, since the
     * detailed page can be shown for any type, and then the page for the current type. Type 1 has
     * only the single layout.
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

    /**
     * Composite for a change to breath: the single layout first, then the page for the current
     * type.
     */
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

    /**
     * Composite for a change to hands-off, in the same order as the other composites.
     */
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
        // Handles one packet. dataAmount is the packet's time step, depthArray needs four samples
        // and breathArray two. The cached state picks the branch, and the samples go into the
        // algorithm one at a time. Once the algorithm's state changes, the matching init runs and
        // the rest of the packet is dropped.
        Log.i("State", hscprAlgorithmFocusingState + " state");
        if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)){
            HSCPRAlgorithmUIResult result = null;
            CompStroke stroke = null;
            CompStroke edStroke = null;
            int correct = 0, total = 0;
            int depth = 0;
            HSCPRCycle curCycle = null;
            // Sample index is the time step times 4 plus the position, so step 7 gives 28 to 31
            // and the algorithm sees a running sample count.
            for(int i = 0; i<4; i++){
                result = aoKAlorithm.addDistance(depthArray[i], dataAmount*4 +i);
                // On a change to breath, the breath clock starts at 2 with 10 calls counted and
                // the arc position at 50, so the display does not start from zero.
                if(HSCPRAlgorithmFocusingState.BREATH.equals(aoKAlorithm.getState())){
                    initBreathCPM();
                    oneArcCanvasView.initUpdateBreathHandOffState(true);
                    breathTime = 2;
                    breathTimerCount = 10;
                    breathDataUpdateCount = 50;
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                } else if (HSCPRAlgorithmFocusingState.HANDSOFFTIME.equals(aoKAlorithm.getState())){
                    // On a change to hands-off, the clock starts at 2 with 5 calls counted toward
                    // the next step.
                    initHandOffTime();
                    compressTime = 2;
                    compressTimerCount = 5;
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                } else if (HSCPRAlgorithmFocusingState.FINISH.equals(aoKAlorithm.getState())){
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                }

                // For each sample the latest non-null cycle, tracked stroke and completed stroke
                // are kept, while depth and counts come from the last non-null result. Four
                // samples therefore lead to one view update.
                if(HSCPRAlgorithmFocusingState.PRESS.equals(aoKAlorithm.getState()) && result != null) {
                    depth = result.depth;
                    HSCPRCycle resultCycle = result.curCycle;
                    CompStroke compStroke = (CompStroke) result.stroke;
                    CompStroke compStroke1 = result.completeStroke;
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
                    // total is the map's count and correct is the number graded correct for the
                    // manikin age.
                    total = (int)result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                    correct = (int)result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                }
            }


            // LED feedback goes out only when a stroke completed in this packet. The rate is
            // capped, so 230 is sent as 200, and clearing ledFeedBackInit lets the next breath or
            // hands-off packet send a zero once.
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
                    ledFeedBackInit = false;
                }
            }

            // With breath in use, the two breath samples also go in during compression, at index
            // time step times 2 plus position. A breath detected here switches to breath straight
            // away, before any compression view update.
            if(useBreath){
                for(int i = 0; i< 2; i++){
                    aoKAlorithm.addPress(breathArray[i],dataAmount*2+i);
                    if(HSCPRAlgorithmFocusingState.BREATH.equals(aoKAlorithm.getState())) {
                        initBreathCPM();
                        // On this path the hand-off state is set only in cycle 1; a null cycle
                        // leaves it false.
                        if(curCycle != null && curCycle.getCycleNum() == 1){
                            oneArcCanvasView.initUpdateBreathHandOffState(true);
                        }
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    }
                }
            }

            // The detailed page wins: with showStudentDetail set, the single layout is updated for
            // any type.
            if(showStudentDetail){
                oneCompressCprTrainingViewUpdate(depth, correct, total,curCycle, stroke, edStroke);
            } else if(cprTrainingViewType==1){
                oneCompressCprTrainingViewUpdate(depth, correct, total,curCycle, stroke, edStroke);
            } else if(cprTrainingViewType == 2){
                twoCompressCprTrainingViewUpdate(depth, correct, total,curCycle, stroke, edStroke);
            } else if(cprTrainingViewType == 3){
                // The three- and six-slot updates take no depth sample, since those pages have no
                // depth canvas.
                threeCompressCprTrainingViewUpdate(correct, total,curCycle, stroke, edStroke);
            } else {
                sixCompressCprTrainingViewUpdate(correct, total,curCycle, stroke, edStroke);
            }
        } else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)){
            for(int i = 0; i < 4; i++){
                aoKAlorithm.addDistance(depthArray[i], dataAmount*4+i);
                if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.PRESS)){
                    initCompressCPM();
                    return;
                } else if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.FINISH)){
                    hscprAlgorithmFocusingState = aoKAlorithm.getState();
                    return;
                }
            }
            // Each breath sample gets its own view update, so the breath clock counts twice per
            // packet and one breath second takes 10 packets.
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

            // Only the first breath packet after a compression stroke sends the zero, because
            // ledFeedBackInit then stays true.
            if(bleDeviceInfoModel.ledFeedBackControl) {
                if(!ledFeedBackInit){
                    if(iCprTrainingSlotFragment != null){
                        iCprTrainingSlotFragment.iCprTrainingSlotLedFeedbackFragment(bleDeviceInfoModel.deviceId, 0);
                        Log.i("Led", "Set Zero");
                    }
                    ledFeedBackInit = true;
                }
            }
        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)){
            // Hands-off watches the depth samples only. A return to PRESS or a FINISH ends it, and
            // breath samples are not fed in this state.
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

            // One view update per packet, so one hands-off step takes 11 packets.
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
            // Reached on the packet after the algorithm reported FINISH; endSlot then blocks
            // further input.
            endSlot();
        }
    }


    /**
     * Updates the single layout for one compression packet. compression is the current depth
     * sample, compStroke the stroke being tracked and rateStroke a completed stroke; a null skips
     * only its own section. The clock and the validity mark run only after the first tracked
     * stroke.
     */
    private void oneCompressCprTrainingViewUpdate(int compression, int correctCount,
                                                  int totalCount, HSCPRCycle cprInfo,
                                                  CompStroke compStroke, CompStroke rateStroke) {
        if (cprInfo != null) {
            int cycle = cprInfo.getCycleNum();
            // The cycle text is the Set_cycle string followed by the number, e.g. the prefix plus
            // "3".
            String setText = getActivity().getResources().getString(R.string.Set_cycle) + String.valueOf(cycle);
            oneCycleAndDoneTextView.setText(setText);
        }

        // Counts, message, recoil and rate change only when a stroke has completed.
        if (rateStroke != null) {
            oneCorrectCountTextView.setText(String.valueOf(correctCount));
            oneTotalCountTextView.setText(String.valueOf(totalCount));

            ArrayList<HSCPRMessages> hsCPRMessages = rateStroke.getMessages(bleDeviceInfoModel.hsManikinAge);
            // The recoil fill resets unless the first message reports insufficient recoil.
            boolean resetRecoilScroll = true;
            if (!hsCPRMessages.isEmpty()) {
                HSCPRMessages strokeMessage = hsCPRMessages.get(0);

                if (strokeMessage != null) {
                    Log.i("Correct", strokeMessage.getStringValue(getActivity()));

                    if (strokeMessage == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                        resetRecoilScroll = false;
                    }
                }

                // Status for the host starts at 2 for any message, becomes 1 for GOOD and 0 when
                // the first message is null. It is sent only when the message list is not empty.
                int ledCompressionFeedbackState = 2;

                oneMsgStateTextView.setVisibility(View.VISIBLE);

                if (strokeMessage != null) {
                    if (strokeMessage == HSCPRMessages.GOOD) {
                        Log.i("Correct", "Good Message");
                        oneMsgStateTextView.setText(strokeMessage.getStringValue(getActivity()));
                        oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                        ledCompressionFeedbackState = 1;
                    } else {
                        if (strokeMessage == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                            // Insufficient recoil shows the fixed recoil text, not the message's
                            // own string.
                            oneMsgStateTextView.setText(R.string.Msg_RecoilNeeded);
                            oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        } else {
                            oneMsgStateTextView.setText(strokeMessage.getStringValue(getActivity()));
                            oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else {
                    ledCompressionFeedbackState = 0;
                }

                if (iCprTrainingSlotFragment != null) {
                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, ledCompressionFeedbackState);
                }
            }

            oneVerticalCanvasView.updateCompressionRecoil(resetRecoilScroll);

            // Arrow rotation is (cpm - 110) * 240 / 100, cut to an int and clamped to -120..120.
            // So 105 gives -12, 111 gives 2, 100 gives -24, 120 gives 24, and 170 gives 144, which
            // becomes 120. The arrow image is green while the view's rotation is within -24..24
            // and red outside.
            int compressionRate = rateStroke.getCPM();
            // A rate of 0 or less leaves the arrow and the rate text as they were.
            if (compressionRate > 0) {
                int targetRotation = (int) (((compressionRate - 110) * 240.0) / 100.0);
                if (targetRotation < -120) {
                    targetRotation = -120;
                } else if (targetRotation > 120) {
                    targetRotation = 120;
                }
                oneCompressArrowImageView.animate()
                        .setDuration(250)
                        .rotation(targetRotation)
                        .start();
                if (oneCompressArrowImageView.getRotation() < -24) {
                    oneCompressArrowImageView.setImageResource(R.drawable.rate_arrow_red);
                } else if (oneCompressArrowImageView.getRotation() > 24) {
                    oneCompressArrowImageView.setImageResource(R.drawable.rate_arrow_red);
                } else {
                    oneCompressArrowImageView.setImageResource(R.drawable.rate_arrow_green);
                }
                // The rate text is highlighted outside 100..120 inclusive, so 99 and 121 are
                // highlighted and 100 and 120 are cigrey.
                if (compressionRate < 100 || compressionRate > 120) {
                    oneRateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                } else {
                    oneRateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                }
                oneRateValueTextView.setText(String.valueOf(compressionRate));
            }
        }

        // A tracked stroke starts the compression clock for good and makes the depth fields
        // visible.
        if (compStroke != null) {
            compressStartState = true;
            oneDepthVolumeValueTextView.setVisibility(View.VISIBLE);
            oneDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

            int maxDepth;
            // At a found peak the shown depth becomes that peak, even when it is smaller than
            // before. The text is the raw value divided by 10, so 57 shows 5.7.
            if (compStroke.maxFound) {
                lastMaxDepth = compStroke.maxDepth;
                maxDepth = compStroke.maxDepth;

                oneVerticalCanvasView.updateCompressionMaxDepth(maxDepth);

                Log.i("Max Find", "max find");

                float cm = lastMaxDepth / 10.0f;
                oneDepthVolumeValueTextView.setText(String.valueOf(cm));
                // Depth bands, inclusive, by age and guideline: inside the band the text is
                // cigrey, outside hs_100. Adult: 5 to 6 for AHA_2019, KACPR_2015 and ERC_2015, at
                // least 5 for ARC_2016, 4 to 6 for SRFAAC_2018. Child: at least 5, except at least
                // 4 for KACPR_2015 and 4 to 5 for SRFAAC_2018. Infant: at least 4, except 3 to 4
                // for SRFAAC_2018. Any other guideline leaves the color as it was.
                if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        // 60 becomes exactly 6.0 and is inside the band, while 61 gives 6.1 and is
                        // outside.
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    // For a child under AHA_2019 any value from 5.0 up is cigrey; there is no
                    // upper bound.
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    // Infant bands are lower: 3.9 is highlighted under AHA_2019, while under
                    // SRFAAC_2018 only 3.0 to 4.0 count.
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 3) && (cm <= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            } else {
                // Without a found peak the running maximum is shown, so a last value of 52 and a
                // stroke at 48 keep 5.2 on screen.
                lastMaxDepth = Math.max(lastMaxDepth, compStroke.maxDepth);
                maxDepth = Math.max(lastMaxDepth, compStroke.maxDepth);

                oneVerticalCanvasView.updateCompressionMaxDepth(maxDepth);

                float cm = lastMaxDepth / 10.0f;
                oneDepthVolumeValueTextView.setText(String.valueOf(cm));
                // Same bands as in the found-peak case, now applied to the running maximum.
                if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 3) && (cm <= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            }
            // The vertical canvas gets the current sample on every packet that has a tracked
            // stroke.
            oneVerticalCanvasView.updateCompressionDepth(compression);
        }

        // The counter has to pass 10, so compressTime rises once per 11 packets. Each packet with
        // the clock running also clears the breath timeout counter.
        if (compressStartState) {
            if (++compressTimerCount > COMPRESS_TIME_COUNT) {
                compressTime++;
                compressTimerCount = 0;
            }
            // The arc marks compression valid while the current sample is above the algorithm's
            // entry threshold.
            if (compression > AoKAlorithm.DEPTH_ABSOLUTE_ENTER_THRESHOLD) {
                oneArcCanvasView.updateCompressValidate(true);
            } else {
                oneArcCanvasView.updateCompressValidate(false);
            }
            timeoutTimerCount = 0;
        }
        // The arc time is redrawn every packet, even before the first stroke, when it stays at its
        // current value.
        oneArcCanvasView.updateCompressionTime(compressTime);
    }


    /**
     * Updates the single layout for one breath sample and runs twice per packet. It steps the
     * breath clock and checks the timeout, then follows the calibrated or uncalibrated path, and
     * finally moves the arc timer position.
     */
    public void oneBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult result) {

        breathTimerCount++;

        // Twenty calls make one breath second. Every breath second without a breath stroke raises
        // timeoutTimerCount, and the thirtieth such second ends the slot, which is 600 calls or
        // 300 packets.
        if (breathTimerCount >= BREATH_TIME_COUNT) {
            breathTime++;
            timeoutTimerCount++;
            if (timeoutTimerCount == 30) {
                endSlot();
                // The dialog cannot be cancelled, and its only button just closes it.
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
            // The arc time is redrawn only when the clock steps.
            oneArcCanvasView.updateBreathVolumeTime(breathTime);
            breathTimerCount = 0;
        }

        // Calibrated path: volumes are graded against the age band and the bars show real volumes.
        if (bleDeviceInfoModel.breathSensorCalibrationState) {

            if (result != null) {
                if (result.stroke != null) {

                    // Every stroke, valid or not, resets the timeout, so breaths in progress keep
                    // the slot alive.
                    BreathStroke stroke = (BreathStroke) result.stroke;
                    timeoutTimerCount = 0; //reset time count
                    Log.i("Volume", "Stroke");
                    oneArcCanvasView.updateBreathValidate(true);
                    // Opens a segment at the current arc position, or else redraws the open
                    // segment up to that position colored by the band.
                    if (breathTargetStartAngle == 0) {
                        breathTargetStartAngle = breathDataUpdateCount;
                    } else {
                        // Target window is 50 to 70 mL inclusive for Infant and 400 to 600 mL
                        // inclusive for every other age; the last argument is 1 inside the window
                        // and 0 outside.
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

                    // A valid breath is graded on its inhale: below the band is weak, above it
                    // strong, inside it good. An adult inhale of 350 is weak with status 2, 500
                    // good with status 1 and 650 strong with status 2; the infant band is 50 to
                    // 70.
                    if (result.stroke.isValid()) {
                        Log.i("Volume", "Valid");
                        if (stroke != null) {
                            oneMsgStateTextView.setVisibility(View.VISIBLE);
                            oneDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                            oneDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
                            boolean validate = false;
                            if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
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
                            // The counts are filled in only when the result returns a count map.
                            if (result.cycleCount(bleDeviceInfoModel.hsManikinAge) != null) {
                                int totalComply = (int) result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                                int correctBreath = (int) result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                                oneCorrectCountTextView.setText(String.valueOf(correctBreath));
                                oneTotalCountTextView.setText(String.valueOf(totalComply));
                            }

                            // Closes the segment. The max bar shows this inhale, the open segment
                            // is cleared and the next breath gets a new index.
                            lastMaxBreath = stroke.inhale;
                            oneVerticalCanvasView.updateBreathMaxVolume(stroke.inhale, validate);
                            breathTargetStartAngle = 0;
                            breathDrawCount++;
                        }
                    }else {
                        // An invalid stroke only raises the max bar while the volume climbs. Its
                        // band check uses the stroke's inhale at that moment.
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
                    // A result without a stroke marks the arc invalid.
                    oneArcCanvasView.updateBreathValidate(false);
                }
                // The live bar follows the result's volume on every calibrated result.
                oneVerticalCanvasView.updateBreathVolume(result.volume);
            }


        } else {
            // Uncalibrated path. No volume is graded: correct stays "-" and total still counts.
            // The arc draws segments with state 2, and the bar shows 1000 during a stroke and 0
            // without one. The host gets status 3 on every call.
            oneCorrectCountTextView.setText("-");
            oneVentDisableCalibrationStateTextView.setVisibility(View.VISIBLE);
            oneVentDisableCalibrationStateTextView.setText(R.string.Msg_calineeded);
            if (result != null) {
                {
                    int totalComply = (int) result.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                    oneTotalCountTextView.setText(String.valueOf(totalComply));
                    Log.i("Volume", result.volume + " Stroke");
                    if (result.stroke != null) {
                        Log.i("Volume", "Stroke");
                        oneArcCanvasView.updateBreathValidate(true);
                        if (breathTargetStartAngle == 0) {
                            breathTargetStartAngle = breathDataUpdateCount;
                        } else {
                            oneArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 2);
                        }

                        if (result.stroke.isValid()) {
                            Log.i("Volume", "Valid");
                            BreathStroke stroke = (BreathStroke) result.stroke;
                            if (stroke != null) {
                                Log.i("Volume", stroke.inhale +" mL");

                                // Only a valid stroke resets the timeout here and closes the open
                                // segment.
                                timeoutTimerCount = 0;
                                breathTargetStartAngle = 0;
                                breathDrawCount++;
                            }
                        }
                        oneVerticalCanvasView.updateBreathVolume(1000);
                    } else {
                        oneVerticalCanvasView.updateBreathVolume(0);
                        oneArcCanvasView.updateBreathValidate(false);
                    }
                }
            }
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 3);
        }

        // The arc position rises once per call and stays at 240, so after 250 calls it is still
        // 240.
        breathDataUpdateCount++;
        if(breathDataUpdateCount >= BREATH_DATA_COUNT){
            breathDataUpdateCount = BREATH_DATA_COUNT;
        }
        oneArcCanvasView.updateBreathTimer(breathDataUpdateCount);
    }

    /**
     * Hands-off update for the single layout, run once per packet. The counter must pass 10, so
     * compressTime rises every 11 calls; at 30 the slot ends with a timeout dialog. Status 3 is
     * sent on every call.
     */
    private void oneHandOffTimeCprTrainingViewUpdate(){
        // 當壓胸時間大於handoff頻率參數時，開始計時handoff時間
        compressTimerCount++;
        if (compressTimerCount > HAND_OFF_TIME_COUNT){
            compressTime++;
            compressTimerCount = 0;
        }
        // The arc gets the hands-off time on every call, not only when it steps.
        oneArcCanvasView.updateHandOffTime(compressTime);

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
        if (iCprTrainingSlotFragment != null)
            iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,3);
    }

    /**
     * Two-slot update for one compression packet. The clock text is written only when it steps, in
     * m:ss form, so 7 shows 0:07 and 75 shows 1:15.
     */
    private void twoCompressCprTrainingViewUpdate(int depth, int correct, int total, HSCPRCycle cycle, CompStroke depthStroke, CompStroke rateStroke){
        String message = null;
        int msgCode = 0;
        boolean recoil = true;

        // The clock and the timeout reset only run after the first tracked stroke.
        if ( compressStartState == true ) {
            if ( ++compressTimerCount > COMPRESS_TIME_COUNT ) {
                compressTime = compressTime + 1;
                if ( compressTime < 60 ) {
                    if ( compressTime < 10 ) {
                        message = "0:0" + String.valueOf(compressTime);
                    } else {
                        message = "0:" + String.valueOf(compressTime);
                    }

                }else {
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
            timeoutTimerCount = 0;
        }

        // The cycle text is the bare number, without the prefix the single layout uses.
        if ( cycle != null ) {
            twoCylceTextView.setText(String.valueOf(cycle.getCycleNum()));
        }

        // msgCode stays 0 unless there is a message: 1 for GOOD and 2 otherwise. The host is told
        // on every completed stroke, even when the list is empty.
        if ( rateStroke != null ) {
            twoCorrectTextView.setText(String.valueOf(correct));
            twoTotalTextView.setText(String.valueOf(total));

            ArrayList<HSCPRMessages> messages = rateStroke.getMessages(bleDeviceInfoModel.hsManikinAge);
            if ( messages.isEmpty() == false ) {
                HSCPRMessages m = messages.get(0);

                // Recoil is false only for insufficient recoil; a null message counts as recoil.
                if ( m == null || m != HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH )
                    recoil = true;
                else
                    recoil = false;

                twoStateMsgTextView.setVisibility(View.VISIBLE);
                if ( m != null ) {
                    if ( m == HSCPRMessages.GOOD) {
                        twoStateMsgTextView.setText(m.getStringValue(getActivity()));
                        twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                        msgCode = 1;
                    }else {
                        twoStateMsgTextView.setText(m.getStringValue(getActivity()));
                        twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        msgCode = 2;
                    }
                }
            }

            if ( iCprTrainingSlotFragment != null )
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, msgCode);

            twoVerticalCanvasView.updateCompressionRecoil(recoil);

            // The arc shows the rate, and the arrow uses the single layout's formula: (cpm - 110)
            // * 240 / 100 clamped to ±120, e.g. 130 gives 48.
            int cpm = rateStroke.getCPM();
            if ( cpm > 0 ) {
                twoArcCanvasView.updateCompressionCPM(cpm);

                int rotate = (int)(((double)(rateStroke.getCPM() - 110) * 240) / 100.0);
                if ( rotate < -120 )
                    rotate = -120;
                else if ( rotate > 120 )
                    rotate = 120;

                twoRoateImageView.animate().setDuration(250).rotation(rotate).start();

                // Green while the rotation is within ±24, which with this formula is roughly 100
                // to 120 CPM.
                if ( twoRoateImageView.getRotation() < -24 )
                    twoRoateImageView.setImageResource(R.drawable.rate_arrow_red);
                else if ( twoRoateImageView.getRotation() > 24 )
                    twoRoateImageView.setImageResource(R.drawable.rate_arrow_red);
                else
                    twoRoateImageView.setImageResource(R.drawable.rate_arrow_green);
            }
        }

        // A tracked stroke starts the clock and shows the depth fields.
        if ( depthStroke != null ) {
            compressStartState = true;
            twoDepthVolumeValueTextView.setVisibility(View.VISIBLE);
            twoDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

            // A found peak replaces the shown depth; otherwise the running maximum rises, e.g. 49
            // then 55 shows 5.5.
            if ( depthStroke.maxFound == true ) {
                lastMaxDepth = depthStroke.maxDepth;
                twoVerticalCanvasView.updateCompressionMaxDepth(lastMaxDepth);

                Log.i("Max Find", "max find");
                float disd = (float) lastMaxDepth / 10.0f;
                twoDepthVolumeValueTextView.setText(String.valueOf(disd));
                // Same depth bands as the single layout, e.g. an adult under ARC_2016 at 7.2 is
                // still cigrey since that band has no upper bound.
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
                        if (disd >= 4.0 && disd <= 5.0){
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
            } else {
                // The running maximum only rises until the next found peak replaces it.
                lastMaxDepth = Math.max(lastMaxDepth, depthStroke.maxDepth);
                twoVerticalCanvasView.updateCompressionMaxDepth(lastMaxDepth);

                float disd = (float)lastMaxDepth /10.0f;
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

            // The vertical canvas receives the packet's depth sample whenever a stroke is tracked.
            twoVerticalCanvasView.updateCompressionDepth(depth);
        }

        // Validity follows the depth sample on every packet, not only after the first stroke.
        if ( depth > AoKAlorithm.DEPTH_ABSOLUTE_ENTER_THRESHOLD )
            twoArcCanvasView.updateCompressionValidate(true);
        else
            twoArcCanvasView.updateCompressionValidate(false);
    }

    /*
     * CPR training slot UI process
     *
     * Views of the slot layout that these update methods write to. They must be assigned before
     * either update method runs.
     */

    private void twoHandOffTimeCprTrainingViewUpdate() {
        // Two-slot hands-off. Every 11 calls the clock steps, the time text and the arc update and
        // status 0 is sent; when the time reaches 30 the slot ends with a timeout dialog.
        ++compressTimerCount;
        if (compressTimerCount > HAND_OFF_TIME_COUNT) {
            compressTime++;
            if (compressTime < 60) {
                String minText;
                if (compressTime < 10) {
                    minText = "0:0" + String.valueOf(compressTime);
                } else {
                    minText = "0:" + String.valueOf(compressTime);
                }
                // Below one minute the text is 0:0s or 0:ss; from 60 on it is m:ss, so 64 shows
                // 1:04.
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
                // The single layout is also moved to its done state, so the detailed page agrees
                // with this slot.
                initOneFinishCPR();
            }

            compressTimerCount = 0;

            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0);
        }
    }

    /**
     * Two-slot breath update, run once per breath sample. The clock, timeout, segment and grading
     * logic follow the single layout, and the time text is written here as well.
     */
    public void twoBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult hsCprAlgorithmUIResult) {
        ++breathTimerCount;
        // Twenty calls make a breath second. The timeout check and the time text update come on
        // each step, so breathTime 9 shows 0:09 and 64 shows 1:04.
        if (breathTimerCount >= BREATH_TIME_COUNT) {
            breathTime++;
            timeoutTimerCount++;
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

        // Calibrated path: every stroke resets the timeout and the segment grows with the band
        // color.
        if (bleDeviceInfoModel.breathSensorCalibrationState == true) {
            if (hsCprAlgorithmUIResult != null) {
                if (hsCprAlgorithmUIResult.stroke != null) {
                    BreathStroke stroke = (BreathStroke) hsCprAlgorithmUIResult.stroke;
                    timeoutTimerCount = 0;
                    Log.i("Volume", "Stroke");
                    twoArcCanvasView.updateBreathValidate(true);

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

                    // Listener index 2 reports an inhale out of range, 1 reports a good inhale,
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
                                if (stroke.inhale < 50) {
                                    twoStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                } else if (stroke.inhale <= 70) {
                                    twoStateMsgTextView.setText(R.string.Msg_Good);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = true;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                } else {
                                    twoStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                }
                            } else {
                                if (stroke.inhale < 400) {
                                    twoStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                } else if (stroke.inhale <= 600) {
                                    twoStateMsgTextView.setText(R.string.Msg_Good);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = true;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 1);
                                } else {
                                    twoStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    twoStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    twoDepthVolumeValueTextView.setText(String.valueOf(stroke.inhale));
                                    isCorrect = false;
                                    if (iCprTrainingSlotFragment != null)
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 2);
                                }
                            }

                            // The counts are read from the map twice; both reads come from the
                            // same result.
                            if (hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge) != null) {
                                int count = hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                                int correct = hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                                twoCorrectTextView.setText(String.valueOf(correct));
                                twoTotalTextView.setText(String.valueOf(count));
                            }
                            lastMaxBreath = stroke.inhale;
                            twoVerticalCanvasView.updateBreathMaxVolume(stroke.inhale, isCorrect);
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
                // The live bar shows the result's volume on every calibrated result.
                twoVerticalCanvasView.updateBreathVolume(hsCprAlgorithmUIResult.volume);
            }
        } else {
            // Uncalibrated path. The bar shows full scale, 100 for an infant and 1000 otherwise,
            // during a stroke and 0 without one. The host gets status 0 on every call.
            twoCorrectTextView.setText("-");
            twoCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE);
            twoCalibrationOrBreathNotUseTextView.setText(R.string.Msg_calineededShort);
            if (hsCprAlgorithmUIResult != null) {
                int count = hsCprAlgorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                twoTotalTextView.setText(String.valueOf(count));
                Log.i("Volume", hsCprAlgorithmUIResult.volume + " Stroke");
                if (hsCprAlgorithmUIResult.stroke != null) {
                    Log.i("Volume", "Stroke");
                    twoArcCanvasView.updateBreathValidate(true);
                    if (breathTargetStartAngle == 0) {
                        breathTargetStartAngle = breathDataUpdateCount;
                    } else {
                        twoArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 2);
                    }
                    // Only a valid stroke resets the timeout and closes the segment here.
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
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0);
        }
        // Same cap as the single layout: the arc position stops at 240.
        breathDataUpdateCount++;
        if (breathDataUpdateCount >= BREATH_DATA_COUNT)
            breathDataUpdateCount = BREATH_DATA_COUNT;

        twoArcCanvasView.updateBreathTimer(breathDataUpdateCount);
    }


    /**
     * Refreshes the slot views from the latest stroke data. Any of cycle, compStroke or
     * rateStroke may be null, and each null skips only its own section. Because it touches
     * views and calls getActivity(), it must run on the UI thread while the fragment is attached.
     */
    private void threeCompressCprTrainingViewUpdate(int correct, int total, HSCPRCycle cycle, CompStroke compStroke, CompStroke rateStroke) {
        // Three-slot update for one compression packet. There is no depth canvas or rate arrow
        // here, so depth and rate are shown only as text.
        if(compressStartState) {
            if (++compressTimerCount > COMPRESS_TIME_COUNT) {
                // The clock steps once per 11 packets after the first tracked stroke, and the text
                // is written in m:ss form, e.g. 61 gives 1:01.
                compressTime++;
                String timeText;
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

            this.timeoutTimerCount = 0;
        }

        // Only the cycle number is shown, without a prefix.
        if (cycle != null) {
            threeCycleCountTextView.setText(String.valueOf(cycle.getCycleNum()));
        }
        // Feedback code for the listener: 0 means no message, 2 means any message other than GOOD,
        // and 1 means GOOD.
        int msgCode = 0;
        // Counts and message update only on a completed stroke.
        if (rateStroke != null) {
            threeCorrectTextView.setText(String.valueOf(correct));
            threeTotalTextView.setText(String.valueOf(total));

            ArrayList<HSCPRMessages> hscprMessages = rateStroke.getMessages(this.bleDeviceInfoModel.hsManikinAge);

            if(!hscprMessages.isEmpty()) {
                threeStateMsgTextView.setVisibility(View.VISIBLE);
                HSCPRMessages message = hscprMessages.remove(0);

                if(message != null) {
                    if (message == HSCPRMessages.GOOD) {
                        threeStateMsgTextView.setText(message.getStringValue(getActivity()));
                        threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));

                        msgCode = 1;
                    } else {
                        threeStateMsgTextView.setText(message.getStringValue(getActivity()));
                        threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));

                        msgCode = 2;
                    }
                }
            }

            // The listener is optional. It is told the feedback code for this device every time
            // rateStroke is non-null.
            if (this.iCprTrainingSlotFragment != null) {
                this.iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, msgCode);
            }

            // The CPM fields are made visible again here, since the breath or hands-off phase may
            // have set other units.
            threeCpmTimeValueTextView.setVisibility(View.VISIBLE);
            threeCpmTimeUnitTextView.setVisibility(View.VISIBLE);
            int cpm = rateStroke.getCPM();
            // CPM text is cigrey inside 100 to 120 inclusive and highlighted otherwise, so 118 is
            // cigrey and 125 highlighted. A CPM of 0 or less leaves the text as it was.
            if(cpm > 0) {
                threeCpmTimeValueTextView.setText(String.valueOf(cpm));
                if (cpm >= 100 && cpm <= 120) {
                    threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                } else {
                    threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                }


            }
        }

        // The depth fields become visible only on a found peak; the running-maximum case keeps
        // their current visibility.
        if (compStroke != null) {
            this.compressStartState = true;
            if (compStroke.maxFound) {
                threeDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                threeDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

                this.lastMaxDepth = compStroke.maxDepth;
                Log.i("Max Find","max find");
                float mmToCm = this.lastMaxDepth / 10f;
                threeDepthVolumeValueTextView.setText(String.valueOf(mmToCm));

                // Same depth bands as the other layouts, applied to the peak divided by 10, e.g.
                // 45 gives 4.5, which is inside only for SRFAAC_2018 among the adult bands.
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
                        if (mmToCm >= 3 && mmToCm <= 4) {
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        }else
                            threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                    }
                }
            }else{
                // Without a found peak the shown depth is the running maximum.
                this.lastMaxDepth = Math.max(this.lastMaxDepth, compStroke.maxDepth);
                float mmToCm = this.lastMaxDepth / 10f;
                threeDepthVolumeValueTextView.setText(String.valueOf(mmToCm));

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


    /**
     * Three-slot breath update, run once per breath sample. The CPM field shows elapsed breath
     * seconds, cigrey below 10 and highlighted from 10 on. There is no arc or bar on this page, so
     * no segment state is kept.
     */
    public void threeBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult result) {
        this.breathTimerCount += 1;
        if (this.breathTimerCount >= this.BREATH_TIME_COUNT) {
            this.breathTime += 1;

            // Time out when no breath stroke arrives for 30 ticks
            this.timeoutTimerCount++;
            // 3*10 is 30 breath seconds without a stroke, the same limit as the other layouts.
            if (this.timeoutTimerCount == 3*10) {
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

            // Elapsed time is shown in m:ss form, e.g. 125 gives 2:05.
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

            // The CPM field shows the bare seconds, e.g. 12, which is highlighted since it is 10
            // or more.
            this.threeCpmTimeValueTextView.setText(String.valueOf(this.breathTime));

            if (this.breathTime < 10) {
                this.threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
            } else {
                this.threeCpmTimeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
            }
            this.breathTimerCount = 0;
        }

        // Calibrated path: every stroke resets the timeout, and only a valid one is graded and
        // counted.
        if (this.bleDeviceInfoModel.breathSensorCalibrationState) {
            if (result != null) {
                if (result.stroke != null) {
                    BreathStroke breathStroke = (BreathStroke) result.stroke;

                    this.timeoutTimerCount = 0;
                    if (result.stroke.isValid()) {
                        Log.i("Volume", "Valid");
                        if (breathStroke != null) {
                            this.threeStateMsgTextView.setVisibility(View.VISIBLE);
                            this.threeDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                            this.threeDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

                            // The infant band is 50 to 70 inclusive; a value of exactly 70 is good
                            // and 71 strong.
                            if (this.bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                                // <50
                                if (breathStroke.inhale < 50) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        // Callback value codes used in this class: 2 means the
                                        // volume is outside the band, 1 means good, and 0 means no
                                        // calibration or a hand-off tick.
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 2);
                                    }
                                } else if (breathStroke.inhale > 70) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 2);
                                    }
                                } else {
                                    this.threeStateMsgTextView.setText(R.string.Msg_Good);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 1);
                                    }
                                }
                            } else {
                                // For other ages the band is 400 to 600 inclusive, so 400 is good
                                // and 399 weak.
                                if (breathStroke.inhale < 400) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentWeak);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 2);
                                    }
                                } else if (breathStroke.inhale > 600) {
                                    this.threeStateMsgTextView.setText(R.string.Msg_VentStrong);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 2);
                                    }
                                } else {
                                    this.threeStateMsgTextView.setText(R.string.Msg_Good);
                                    this.threeStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    this.threeDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    this.threeDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));
                                    if (iCprTrainingSlotFragment != null) {
                                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 1);
                                    }
                                }
                            }
                            // The counts appear only when the result returns a count map.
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
            // Uncalibrated path: correct shows "-", total still counts and volume shows "-". The
            // host gets status 0 on every call.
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
     * Three-slot hands-off. Every 11 calls the clock steps and the CPM field shows the hands-off
     * seconds; at 30 the slot ends with a timeout dialog. Status 0 is sent on each step.
     */
    private void threeHandOffTimeCprTrainingViewUpdate() {
        this.compressTimerCount += 1;

        if (this.compressTimerCount > this.HAND_OFF_TIME_COUNT) {
            this.compressTime += 1;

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
            // The seconds also appear in the CPM field, whose unit the hands-off init set to the
            // time unit.
            this.threeCpmTimeValueTextView.setText(String.valueOf(this.compressTime));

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
            if (iCprTrainingSlotFragment != null) {
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(this.bleDeviceInfoModel.deviceId, 0);
            }
        }
    }


    /**
     * Six-slot update for one compression packet, with the same flow as the three-slot update. The
     * time text is built with a StringBuilder, so 5 gives 0:05 and 125 gives 2:05.
     */
    private void sixCompressCprTrainingViewUpdate(int correct, int total, HSCPRCycle cycle, CompStroke compMax, CompStroke rate) {
        int stateFlag = 0;
        // The clock steps once per 11 packets after the first tracked stroke, and each of those
        // packets clears the timeout.
        if(compressStartState) {
            compressTimerCount++;
            if(compressTimerCount>COMPRESS_TIME_COUNT) {
                compressTime++;
                if(compressTime<60) {
                    StringBuilder time = new StringBuilder("0:");
                    if(compressTime<10) {
                        time.append("0");
                    }
                    time.append(compressTime);
                    sixTimeTextView.setText(time.toString());
                } else {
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
            timeoutTimerCount = 0;
        }
        // Only the bare cycle number is shown.
        if(cycle!=null) {
            this.sixCycleTextView.setText(String.valueOf(cycle.getCycleNum()));
        }
        // Counts and message update only on a completed stroke.
        if(rate!=null) {
            this.sixCorrectCountTextView.setText(String.valueOf(correct));
            this.sixTotalCountTextView.setText(String.valueOf(total));

            ArrayList<HSCPRMessages> msgs = rate.getMessages(this.bleDeviceInfoModel.hsManikinAge);
            HSCPRMessages state = null;
            if(!msgs.isEmpty()) {

                this.sixStateMsgTextView.setVisibility(View.VISIBLE);

                state = msgs.remove(0);
                if(state!=null) {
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
                // The device id and the state flag are passed on. The call happens for every
                // non-null rate, including when stateFlag is 0.
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,stateFlag);
            }
            // CPM text is cigrey inside 100 to 120 inclusive and highlighted otherwise; a CPM of 0
            // or less is not shown.
            int cpm = rate.getCPM();
            if(cpm > 0) {
                this.sixCpmValueTimeTextView.setText(String.valueOf(cpm));

                if (cpm >= 100 && cpm <= 120) {
                    this.sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                } else {
                    this.sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                }
            }
        }
        // A tracked stroke starts the clock. The depth fields are made visible only on a found
        // peak.
        if(compMax!=null) {
            compressStartState = true;
            if(compMax.maxFound) {
                this.lastMaxDepth = compMax.maxDepth;
                this.sixDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                this.sixDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
                Log.i("Max Find", "max find");
                float depth = (float)this.lastMaxDepth/10.0f;
                this.sixDepthVolumeValueTextView.setText(String.valueOf(depth));

                // Same depth bands as the other layouts, e.g. an adult at 5.5 under AHA_2019 is
                // cigrey and at 4.8 highlighted.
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
            } else {
                // Without a found peak the running maximum is kept and shown, e.g. 51 and then 47
                // still shows 5.1.
                int lastMax = Math.max(this.lastMaxDepth, compMax.maxDepth);
                this.lastMaxDepth = lastMax;
                float depth = (float)lastMax/10.0f;
                this.sixDepthVolumeValueTextView.setText(String.valueOf(depth));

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

	//TODO 호흡 시간 및 호흡 결과에 따른 Slot-06 UI 갱신
	public void sixBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult algorithmUIResult) {
        //타이머 동작시 타이머 count 증가 시키고 20 카운트 이상 되면, 초를 1초 증가 시켜서 표시
        if (++breathTimerCount >= BREATH_TIME_COUNT) {
            // Each breath second also raises the timeout, and the thirtieth second without a
            // breath stroke ends the slot through endSlot.
            breathTime++;
            timeoutTimerCount++;
            if (timeoutTimerCount == 30) {
                //TODO 30초 동안 호흡 입력이 없으면 종료 처리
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
            //TODO 호흡 Time(초) 단위 표시
            if(breathTime < 60) {
                // Below one minute the text is "0:" plus two digits, e.g. 8 gives 0:08.
                String tempBreathTimeString = "0:";

                if(breathTime < 10) tempBreathTimeString += "0" + String.valueOf(breathTime);
                else tempBreathTimeString += String.valueOf(breathTime);

                sixTimeTextView.setText(String.valueOf(tempBreathTimeString));
            } else {
                int min = breathTime / 60;
                int sec = breathTime % 60;

                String tempMinTimeString = String.valueOf(min) + ":";

                if(sec < 10) tempMinTimeString += "0" + String.valueOf(sec);
                else tempMinTimeString += String.valueOf(sec);

                sixTimeTextView.setText(String.valueOf(tempMinTimeString));
            }

            // The CPM field shows the bare breath seconds, cigrey below 10 and highlighted from 10
            // on.
            sixCpmValueTimeTextView.setVisibility(View.VISIBLE);
            sixCpmValueTimeTextView.setText(String.valueOf(breathTime));

            sixCpmTimeUnitTextView.setVisibility(View.VISIBLE);

            //TODO 시간에 따른 CPM UI 색상 표시 처리
            if(breathTime < 10) sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
            else sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));

            breathTimerCount = 0;
        }

        // Calibrated with no result or no stroke returns at once, so this page changes only when a
        // stroke arrives; any stroke resets the timeout.
        if(bleDeviceInfoModel.breathSensorCalibrationState) {
            if (algorithmUIResult == null || algorithmUIResult.stroke == null) return;
            BreathStroke breathStroke = (BreathStroke) algorithmUIResult.stroke;
            timeoutTimerCount = 0;

            if (algorithmUIResult.stroke.isValid()) {
                Log.i("Volume", "Valid");

                if (breathStroke != null) {

                    sixStateMsgTextView.setVisibility(View.VISIBLE); //호흡 입력 상태 메세지 표시
                    sixDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                    sixDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
                    // The inhale value sorts into three bands: below 400 (50 for an infant) is weak,
                    // above 600 (70 for an infant) is strong, and in between inclusive is good. The
                    // status passed to the listener is 2 for weak or strong and 1 for good.
                    if(breathStroke.inhale < (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant) ? 50 : 400)) {
                        //호흡 약함, UI
                        sixStateMsgTextView.setText(R.string.Msg_VentWeak);
                        sixStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        sixDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));

                        if(iCprTrainingSlotFragment != null) iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,2);

                    } else if(breathStroke.inhale > (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant) ? 70 : 600)) {
                        //호흡 강함, UI
                        sixStateMsgTextView.setText(R.string.Msg_VentStrong);
                        sixStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        sixDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));

                        if(iCprTrainingSlotFragment != null) iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,2);

                    } else {
                        //호흡 정상, UI
                        sixStateMsgTextView.setText(R.string.Msg_Good);
                        sixStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                        sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        sixDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));

                        if(iCprTrainingSlotFragment != null) iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,1);
                    }

                    // The counts appear only when the result returns a count map.
                    if (algorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge) != null) {
                        int cycleCount = (int) algorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                        int tempCorrectCount = (int) algorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                        sixCorrectCountTextView.setText(String.valueOf(tempCorrectCount));
                        sixTotalCountTextView.setText(String.valueOf(cycleCount));
                    }
                }
            }
        }else {
            // Uncalibrated path: correct shows "-", total still counts, volume shows "-" and the
            // host gets status 0.
            sixCorrectCountTextView.setText("-");

            sixCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE); //Calibration 메세지 출력
            sixCalibrationOrBreathNotUseTextView.setText(R.string.Msg_calineededShort);

            //CPR Count는 동작 되어야함
            if(algorithmUIResult != null) {

                int cycleCount = (int) algorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");

                sixTotalCountTextView.setText(String.valueOf(cycleCount));

                Log.i("Volume", "" + algorithmUIResult.volume + " Stroke");
                sixDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                sixDepthVolumeValueTextView.setText("-");

                sixDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

            }

            //TODO LED 피드백 상태 전달
            if(iCprTrainingSlotFragment != null) iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,0);

        }
    }

    //TODO 손 뗀 시간(초) 표시 갱신, 30초가 되면 종료 처리
	private void sixHandOffTimeCprTrainingViewUpdate() {
        // Six-slot hands-off. Every 11 calls it steps the clock and shows the seconds in both the
        // time and CPM fields; at 30 the slot ends. Status 0 is sent on each step.
        if(++compressTimerCount > HAND_OFF_TIME_COUNT) {
            compressTime++;
            //TODO Time(초) 단위 표시
            if(compressTime < 60) {
                String tempCompreeionTimeString = "0:";

                if(compressTime < 10) tempCompreeionTimeString += "0" + String.valueOf(compressTime);
                else tempCompreeionTimeString += String.valueOf(compressTime);

                sixTimeTextView.setText(String.valueOf(tempCompreeionTimeString));
            } else {
                int min = compressTime / 60;
                int sec = compressTime % 60;

                String tempMinTimeString = String.valueOf(min) + ":";

                if(sec < 10) tempMinTimeString += "0" + String.valueOf(sec);
                else tempMinTimeString += String.valueOf(sec);

                sixTimeTextView.setText(String.valueOf(tempMinTimeString));
            }

            sixCpmValueTimeTextView.setText(String.valueOf(compressTime));
            if(compressTime == 30) {
                //TODO 30초 경과 시 종료 처리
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
            compressTimerCount = 0;
            //TODO LED 피드백 상태 전달
            if(iCprTrainingSlotFragment != null) iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,0);
        }
    }


    /**
     * Finds every single-layout view in the given root, wires the pause, done and overlay
     * listeners, and draws the compression canvases for the manikin age. The color id badge gets
     * one of six round backgrounds for colors 1 to 6 and shows the number when it is not zero.
     */
    private void slotOneViewInit(View view) {
        oneCycleAndDoneTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_cycle_number_one_textview);
        oneTrainingTypeImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_training_type_one_imageview);
        oneCorrectCountTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_correct_one_textview);
        oneCorrectTotalLayout = (LinearLayout) view.findViewById(R.id.fragment_cpr_training_slot_training_correct_total_layout);
        oneTotalCountTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_total_one_textview);
        onePauseImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_pause_one_imagebutton);
        oneCompressArrowImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_compress_arrow_imageview);
        oneArcCanvasView = (SingleArcCanvasView) view.findViewById(R.id.fragment_cpr_training_slot_arc_canvas_view_one_layout);
        oneVerticalCanvasView = (SingleVerticalView) view.findViewById(R.id.fragment_cpr_training_slot_vertical_canvas_view_one_layout);
        oneVentDisableCalibrationStateTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_middle_disable_vent_done_calibration_state_one_textview);
        oneMsgStateTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_middle_msg_state_one_textview);
        oneOnTrainingLayout = (LinearLayout) view.findViewById(R.id.fragment_cpr_training_slot_bottom_on_training_one_layout);
        oneRateTitleTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_rate_title_one_textview);
        oneRateValueTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_rate_value_one_textview);
        oneRateUnitTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_rate_unit_one_textview);
        oneCpmMeansTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_cpm_means_one_textview);
        oneDepthVolumeTitleTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_depth_volume_title_one_textview);
        oneDepthVolumeValueTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_depth_volume_value_one_textview);
        oneDepthVolumeUnitTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_depth_volume_unit_one_textview);
        oneCalculatedTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_calculated_one_textview);
        oneDoneTrainingLayout = (LinearLayout) view.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_layout);
        //Done disconnect var.
        oneDoneDisconnectLayout = (LinearLayout) view.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_disconnect_layout);
        oneDoneRestartLayout = (LinearLayout) view.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_restart_layout);

        //Pause
        oneSlotPauseMainLayout = (RelativeLayout) view.findViewById(R.id.fragment_cpr_training_slot_pause_one_main_layout);
        oneSlotEndSlotImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_pause_one_end_slot_imageview);
        oneSlotResumeImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_pause_one_restart_slot_imageview);

        // Pause, disconnect, restart, overlay, end and resume listeners are all wired here, so a
        // re-inflated layout needs this call again.
        onePauseImageView.setOnClickListener(pauseOnClickListener);
        oneDoneDisconnectLayout.setOnClickListener(disconnectOnClickListener);
        oneDoneRestartLayout.setOnClickListener(restartOnClickListener);
        oneSlotPauseMainLayout.setOnClickListener(slotOnePauseMainLayoutOnClickListener);
        oneSlotEndSlotImageView.setOnClickListener(slotEndOnClickListener);
        oneSlotResumeImageView.setOnClickListener(slotRestartOnClickListener);

        // The canvases start on compression whatever the cached state; onConfigurationChanged
        // redraws the right state afterwards.
        oneArcCanvasView.initUpdateCompressionCPM(this.bleDeviceInfoModel.hsManikinAge);
        if (this.bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube) ||
                this.bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {
            oneVerticalCanvasView.initUpdateCompressCPM(this.isBystandard, this.bleDeviceInfoModel.hsManikinAge, this.cpr_guideline, true);
        } else {
            oneVerticalCanvasView.initUpdateCompressCPM(this.isBystandard, this.bleDeviceInfoModel.hsManikinAge, this.cpr_guideline, false);
        }


        //Color Id
        oneColorIdLayout = (RelativeLayout) view.findViewById(R.id.fragment_cpr_training_slot_one_color_id_layout);
        oneColorIdNumberTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_one_color_id_number_textview);
        // Colors outside 0 to 6 keep the badge visible with the layout's own background.
        if (bleDeviceInfoModel.colorIdSupport) {
            this.oneColorIdLayout.setVisibility(View.VISIBLE);
            switch (bleDeviceInfoModel.color) {
                case 0:
                    //error_info color id not found please close device and connect again
                    this.oneColorIdLayout.setVisibility(View.INVISIBLE);
                case 1:
                    this.oneColorIdLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                case 2:
                    this.oneColorIdLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                case 3:
                    this.oneColorIdLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                case 4:
                    this.oneColorIdLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                case 5:
                    this.oneColorIdLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                case 6:
                    this.oneColorIdLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
            }
            // A number of 0 hides the number text with GONE.
            if (bleDeviceInfoModel.number != 0) {
                oneColorIdNumberTextView.setVisibility(View.VISIBLE);
                oneColorIdNumberTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                oneColorIdNumberTextView.setVisibility(View.GONE);
            }
        } else {
            this.oneColorIdLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the two-slot views and sets the letter A to F for deviceId 0 to 5, the student name,
     * the listeners and the compression canvases. Any other deviceId leaves the letters as the
     * layout has them.
     */
    private void slotTwoViewInit(View view) {
        TextView studentTypeTwoTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_student_type_two_textview);
        // The done page letter is set by each compact init with the same letter, so it ends up
        // matching deviceId whichever runs last.
        TextView doneStudentTypeTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_done_student_type_textview);
        TextView studentNameTwoTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_student_name_two_textview);
        this.twoMainLayout = (LinearLayout) view.findViewById(R.id.fragment_cpr_training_slot_two_main_layout);
        this.twoStateMsgTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_msg_state_two_textview);
        this.twoCalibrationOrBreathNotUseTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_msg_calibration_or_vent_disable_two_textview);
        this.twoCylceTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_cycle_count_two_textview);
        this.twoTrainingTypeImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_training_type_two_imageview);
        this.twoTimeTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_time_two_textview);
        this.twoDepthVolumeValueTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_depth_volume_two_textview);
        this.twoDepthVolumeUnitTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_depth_volume_unit_two_textview);
        this.twoCorrectTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_correct_count_two_textview);
        this.twoTotalTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_total_count_two_textview);
        this.twoRoateImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_two_arc_canvas_rotate_imageview);
        this.twoArcCanvasView = (ArcCanvasView) view.findViewById(R.id.fragment_cpr_training_slot_two_arc_canvas_view);
        this.twoVerticalCanvasView = (VerticalCanvasView) view.findViewById(R.id.fragment_cpr_training_slot_two_vertical_canvas_view);
        this.twoPauseImageView = (ImageView) view.findViewById(R.id.fragment_cpr_training_slot_start_pause_two_imageview);
        this.slotDoneMainLayout = (RelativeLayout) view.findViewById(R.id.fragment_cpr_training_slot_done_main_layout);

        this.twoPauseImageView.setOnClickListener(pauseOnClickListener);
        // Taps on the done page and on the main page both open the detailed page.
        this.slotDoneMainLayout.setOnClickListener(slotMainLayoutOnClickListener);

        switch (this.bleDeviceInfoModel.deviceId) {
            case 0:
                studentTypeTwoTextView.setText("A");
                doneStudentTypeTextView.setText("A");
                break;
            case 1:
                studentTypeTwoTextView.setText("B");
                doneStudentTypeTextView.setText("B");
                break;
            case 2:
                studentTypeTwoTextView.setText("C");
                doneStudentTypeTextView.setText("C");
                break;
            case 3:
                studentTypeTwoTextView.setText("D");
                doneStudentTypeTextView.setText("D");
                break;
            case 4:
                studentTypeTwoTextView.setText("E");
                doneStudentTypeTextView.setText("E");
                break;
            case 5:
                studentTypeTwoTextView.setText("F");
                doneStudentTypeTextView.setText("F");
                break;
            default:
                break;
        }

        // The student name comes from the model as it is; slotThreeViewInit sets its own name view
        // the same way.
        studentNameTwoTextView.setText(this.bleDeviceInfoModel.studentName);
        this.twoMainLayout.setOnClickListener(slotMainLayoutOnClickListener);


        twoArcCanvasView.initUpdateCompressionCPM(this.bleDeviceInfoModel.hsManikinAge);
        twoVerticalCanvasView.initUpdateCompressCPM(this.isBystandard, this.bleDeviceInfoModel.hsManikinAge);


        //Color Id
        twoColorIdLayout = (RelativeLayout) view.findViewById(R.id.fragment_cpr_training_slot_two_color_id_layout);
        twoColorIdNumbderTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_two_color_number_textview);
        // The color id badge follows the same rules as the single layout: colors 1 to 6 pick a
        // background and a non-zero number is shown.
        if (bleDeviceInfoModel.colorIdSupport) {
            this.twoColorIdLayout.setVisibility(View.VISIBLE);
            switch (bleDeviceInfoModel.color) {
                case 0:
                    //error_info color id not found please close device and connect again
                    this.twoColorIdLayout.setVisibility(View.INVISIBLE);
                case 1:
                    this.twoColorIdLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                case 2:
                    this.twoColorIdLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                case 3:
                    this.twoColorIdLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                case 4:
                    this.twoColorIdLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                case 5:
                    this.twoColorIdLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                case 6:
                    this.twoColorIdLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
            }
            if (bleDeviceInfoModel.number != 0) {
                twoColorIdNumbderTextView.setVisibility(View.VISIBLE);
                twoColorIdNumbderTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                twoColorIdNumbderTextView.setVisibility(View.GONE);
            }
        } else {
            this.twoColorIdLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Finds the three-slot views and sets the device letter, the student name, the pause and tap
     * listeners and the color id badge. No canvases exist on this page.
     */
    private void slotThreeViewInit(View view) {
        TextView threeStudentTypeTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_student_type_textview);
        TextView doneStudentTypeTextView = view.findViewById(R.id.fragment_cpr_training_slot_done_student_type_textview);
        TextView threeStudentNameTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_student_name_textview);
        threeMainLayout = view.findViewById(R.id.fragment_cpr_training_slot_three_main_layout);
        threeStateMsgTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_msg_state_textview);
        threeCalibrationOrBreathNotUseTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_msg_calibration_or_vent_disable_textview);
        threeCycleCountTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_cycle_count_textview);
        threeTrainingTypeImageView = view.findViewById(R.id.fragment_cpr_training_slot_three_training_type_imageview);
        threeTimeTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_time_textview);
        threeCpmTimeValueTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_cpm_time_textview);
        threeCpmTimeUnitTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_cpm_time_unit_textview);
        threeDepthVolumeValueTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_depth_volume_value_textview);
        threeDepthVolumeUnitTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_depth_volume_unit_textview);
        threeCorrectTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_correct_count_textview);
        threeTotalTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_total_count_textview);
        threePauseImageView = view.findViewById(R.id.fragment_cpr_training_slot_three_start_pause_imageview);

        threePauseImageView.setOnClickListener(pauseOnClickListener);

        switch (bleDeviceInfoModel.deviceId) {
            case 0: {
                threeStudentTypeTextView.setText("A");
                doneStudentTypeTextView.setText("A");
                break;
            }
            case 1: {
                threeStudentTypeTextView.setText("B");
                doneStudentTypeTextView.setText("B");
                break;
            }
            case 2: {
                threeStudentTypeTextView.setText("C");
                doneStudentTypeTextView.setText("C");
                break;
            }
            case 3: {
                threeStudentTypeTextView.setText("D");
                doneStudentTypeTextView.setText("D");
                break;
            }
            case 4: {
                threeStudentTypeTextView.setText("E");
                doneStudentTypeTextView.setText("E");
                break;
            }
            case 5: {
                threeStudentTypeTextView.setText("F");
                doneStudentTypeTextView.setText("F");
                break;
            }
        }
        threeStudentNameTextView.setText(bleDeviceInfoModel.studentName);

        threeMainLayout.setOnClickListener(slotMainLayoutOnClickListener);

        threeColorIdLayout = view.findViewById(R.id.fragment_cpr_training_slot_three_color_id_layout);
        threeColorIdTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_color_id_number_textview);

        // Colors outside 0 to 6 keep the badge visible with the layout's background.
        if (bleDeviceInfoModel.colorIdSupport) {
            threeColorIdLayout.setVisibility(View.VISIBLE);

            switch (bleDeviceInfoModel.color) {
                case 0: {
                    threeColorIdLayout.setVisibility(View.INVISIBLE);
                    // falls through
                }
                case 1: {
                    threeColorIdLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                }
                case 2: {
                    threeColorIdLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                }
                case 3: {
                    threeColorIdLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                }
                case 4: {
                    threeColorIdLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                }
                case 5: {
                    threeColorIdLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                }
                case 6: {
                    threeColorIdLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
                }
            }

            if (bleDeviceInfoModel.number != 0) {
                threeColorIdTextView.setVisibility(View.VISIBLE);
                threeColorIdTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                threeColorIdTextView.setVisibility(View.GONE);
            }
        } else {
            threeColorIdLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the six-slot views and sets the device letter, the listeners and the color id badge;
     * this page has no student name view.
     */
    private void slotSixViewInit(View view) {
        TextView sixStudentTypeTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_student_type_textview);
        TextView doneStudentTypeTextView = view.findViewById(R.id.fragment_cpr_training_slot_done_student_type_textview);
        sixMainLayout = view.findViewById(R.id.fragment_cpr_training_slot_six_main_layout);
        sixStateMsgTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_msg_state_textview);
        sixCalibrationOrBreathNotUseTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_msg_calibration_or_vent_disable_textview);
        sixCycleTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_cycle_count_textview);
        sixTrainingTypeImageView = view.findViewById(R.id.fragment_cpr_training_slot_six_training_type_imageview);
        sixTimeTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_time_textview);
        sixCpmValueTimeTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_cpm_time_value_textview);
        sixCpmTimeUnitTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_cpm_time_unit_textview);
        sixDepthVolumeValueTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_depth_volume_value_textview);
        sixDepthVolumeUnitTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_depth_volume_unit_textview);
        sixCorrectCountTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_correct_count_textview);
        sixTotalCountTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_total_count_textview);
        sixPauseImageView = view.findViewById(R.id.fragment_cpr_training_slot_six_start_pause_imageview);

        sixPauseImageView.setOnClickListener(pauseOnClickListener);

        switch (bleDeviceInfoModel.deviceId) {
            case 0: {
                sixStudentTypeTextView.setText("A");
                doneStudentTypeTextView.setText("A");
                break;
            }
            case 1: {
                sixStudentTypeTextView.setText("B");
                doneStudentTypeTextView.setText("B");
                break;
            }
            case 2: {
                sixStudentTypeTextView.setText("C");
                doneStudentTypeTextView.setText("C");
                break;
            }
            case 3: {
                sixStudentTypeTextView.setText("D");
                doneStudentTypeTextView.setText("D");
                break;
            }
            case 4: {
                sixStudentTypeTextView.setText("E");
                doneStudentTypeTextView.setText("E");
                break;
            }
            case 5: {
                sixStudentTypeTextView.setText("F");
                doneStudentTypeTextView.setText("F");
                break;
            }
        }

        sixMainLayout.setOnClickListener(slotMainLayoutOnClickListener);

        sixColorIdLayout = view.findViewById(R.id.fragment_cpr_training_slot_six_color_id_layout);
        sixColorIdTextView = view.findViewById(R.id.fragment_cpr_training_slot_six_color_id_number_texttview);

        if (bleDeviceInfoModel.colorIdSupport) {
            sixColorIdLayout.setVisibility(View.VISIBLE);

            switch (bleDeviceInfoModel.color) {
                case 0: {
                    sixColorIdLayout.setVisibility(View.INVISIBLE);
                    // falls through
                }
                case 1: {
                    sixColorIdLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;
                }
                case 2: {
                    sixColorIdLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;
                }
                case 3: {
                    sixColorIdLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;
                }
                case 4: {
                    sixColorIdLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                }
                case 5: {
                    sixColorIdLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;
                }
                case 6: {
                    sixColorIdLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
                }
            }

            if (bleDeviceInfoModel.number != 0) {
                sixColorIdTextView.setVisibility(View.VISIBLE);
                sixColorIdTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                sixColorIdTextView.setVisibility(View.GONE);
            }
        } else {
            sixColorIdLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the compact pause page and wires it: a tap on its background opens the detailed page,
     * and its two buttons end or resume the slot. The letter shows A to F for deviceId 0 to 5.
     */
    private void slotPauseInit(View view) {
        slotPauseMainLayout = view.findViewById(R.id.fragment_cpr_training_slot_pause_main_layout);
        slotPauseStudentTypeTextView = view.findViewById(R.id.fragment_cpr_training_slot_pause_student_type_textview);
        slotPauseImageButton = view.findViewById(R.id.fragment_cpr_training_slot_pause_pause_imagebutton);
        slotResumeImageButton = view.findViewById(R.id.fragment_cpr_training_slot_pause_resume_imagebutton);

        slotPauseMainLayout.setOnClickListener(slotMainLayoutOnClickListener);
        slotPauseImageButton.setOnClickListener(slotEndOnClickListener);
        slotResumeImageButton.setOnClickListener(slotRestartOnClickListener);

        switch (bleDeviceInfoModel.deviceId) {
            case 0: {
                slotPauseStudentTypeTextView.setText("A");
                break;
            }
            case 1: {
                slotPauseStudentTypeTextView.setText("B");
                break;
            }
            case 2: {
                slotPauseStudentTypeTextView.setText("C");
                break;
            }
            case 3: {
                slotPauseStudentTypeTextView.setText("D");
                break;
            }
            case 4: {
                slotPauseStudentTypeTextView.setText("E");
                break;
            }
            case 5: {
                slotPauseStudentTypeTextView.setText("F");
                break;
            }
        }
    }

    /**
     * Changes the layout type at runtime; before the view exists only the field changes. A paused
     * slot shows child 0 or the pause page. A finished slot shows child 0 or the done page and
     * sends page request 1 with key -1. A running slot shows the page for the new type after
     * redrawing it for the cached state.
     */
    public void setCprTrainingViewType(int cprTrainingViewType) {
        this.cprTrainingViewType = cprTrainingViewType;
        if (viewInitState) {
            // Type 1 keeps child 0 with the single overlay; other types show the pause page at
            // child 5.
            if (blockDataInput && !hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(5);
                }
            } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(4);
                }

                // Key -1 with a null helper tells the host the slot has finished without passing a
                // stored result.
                if (iCprTrainingSlotFragment != null)
                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(1, bleDeviceInfoModel.deviceId, -1, null);
            } else {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else if (this.cprTrainingViewType == 2) {
                    // Type 2 redraws only its canvases, so its text fields and the shared timers
                    // keep their values.
                    if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
                        if (twoArcCanvasView != null)
                            twoArcCanvasView.initUpdateCompressionCPM(bleDeviceInfoModel.hsManikinAge);
                        if (twoVerticalCanvasView != null)
                            twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        if (twoArcCanvasView != null)
                            twoArcCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
                        if (twoVerticalCanvasView != null)
                            twoVerticalCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
                        if (twoArcCanvasView != null)
                            twoArcCanvasView.initUpdateHandOffTime(bleDeviceInfoModel.hsManikinAge);
                        if (twoVerticalCanvasView != null)
                            twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);
                    }
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(1);
                } else if (this.cprTrainingViewType == 3) {
                    // Types 3 and six call their state init helpers, which reset the shared
                    // compression or breath counters, so the clock restarts from zero on the
                    // switch.
                    if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
                        initThreeCompressCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        initThreeBreathCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
                        initThreeHandOffTime();
                    }

                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(2);
                } else {


                    if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
                        initSixCompressCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        initSixBreathCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
                        initSixHandOffTime();
                    }

                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(3);
                }
            }
        }

    }

    /**
     * True once the cached state is FINISH. After a save that happens only in onPostExecute, and
     * before the algorithm exists it is false.
     */
    public boolean checkSlotEnd() {
        if (aoKAlorithm != null) return hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH);
        else return false;
    }

    /**
     * Ends training. It blocks packets, moves the algorithm to FINISH, asks it for the result and
     * the main record, then either saves them or reports no result, and shows the done state. The
     * end button, the FINISH branch and every timeout call it.
     */
    public void endSlot() {
        blockDataInput = true;
        aoKAlorithm.setState(HSCPRAlgorithmFocusingState.FINISH);
        HSCPRResult hscprResult = aoKAlorithm.finish(getActivity());
        StudentMainDbHelper studentMainDbHelper = aoKAlorithm.getStudentMainDbHelper(getActivity(), bleDeviceInfoModel);

        // With both present the save runs on an AsyncTask and the host is told in onPostExecute.
        // Otherwise the cache becomes FINISH at once and the host gets key -1 with no helper.
        if (hscprResult != null && studentMainDbHelper != null) {
            SaveStudentMainDataTask saveStudentMainDataTask = new SaveStudentMainDataTask(hscprResult, studentMainDbHelper);
            saveStudentMainDataTask.execute();
        } else {
            hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.FINISH;
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(1, bleDeviceInfoModel.deviceId, -1, null);
        }

        // The single layout always gets its done state; the done page is shown unless the detailed
        // page is open.
        initOneFinishCPR();

        if (!showStudentDetail) viewFlipper.setDisplayedChild(4);
        // Status 3 goes out at once, before any save completes.
        if (iCprTrainingSlotFragment != null)
            iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 3);
    }

    /**
     * Public form of the slot tap. It opens the detailed page, copies the two-slot breath targets
     * and sends page request 2, and does nothing without a listener.
     */
    public void slotChoose() {
        if (iCprTrainingSlotFragment != null) {
            showStudentDetail = true;
            viewFlipper.setDisplayedChild(0);

            if (cprTrainingViewType == 2) {
                oneArcCanvasView.setArcTargetBreathNodeArrayList(twoArcCanvasView.getArcTargetBreathNodeArrayList());
            }
            iCprTrainingSlotFragment.iCprTrainingSlotFragment(2, bleDeviceInfoModel.deviceId, 0, null);
        }
    }

    /**
     * Only records the request. The next onViewCreated acts on it, so it has to be called before
     * the view is rebuilt.
     */
    public void restartSlotChoose() {
        restartShowDetail = true;
    }

    /**
     * Leaves the detailed page and shows the page that fits the cached state and type: the pause
     * page, the done state or the running page.
     */
    public void recoverSlot() {
        showStudentDetail = false;
        if (viewInitState) {
            // A paused slot that has not finished gets its overlay back, with child 0 for type 1
            // and the pause page otherwise.
            if (blockDataInput && !hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                if (oneSlotPauseMainLayout != null)
                    oneSlotPauseMainLayout.setVisibility(RelativeLayout.VISIBLE);
                if (viewFlipper != null) {
                    if (cprTrainingViewType == 1) {
                        viewFlipper.setDisplayedChild(0);
                    } else {
                        viewFlipper.setDisplayedChild(5);
                    }
                }
            } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                if (cprTrainingViewType == 1) {
                    // Type 1 redraws the single done state; other types show the done page at
                    // child 4.
                    initOneFinishCPR();
                } else {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(4);
                }
            } else {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else if (this.cprTrainingViewType == 2) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(1);
                    // For type 2 the breath targets are copied back from the single arc, so
                    // segments drawn while the detailed page was open appear on the two-slot arc.
                    if (twoArcCanvasView != null)
                        twoArcCanvasView.setArcTargetBreathNodeArrayList(oneArcCanvasView.getArcTargetBreathNodeArrayList());
                } else if (this.cprTrainingViewType == 3) {
                    if (viewFlipper != null) {
                        viewFlipper.setDisplayedChild(2);
                    }
                } else {
                    if (viewFlipper != null) {
                        viewFlipper.setDisplayedChild(3);
                    }

                }
            }
        }
    }

    /**
     * Stores one finished run. The main record goes in first, then one detail row per cycle under
     * the new main key, and finally the cached state becomes FINISH and the host receives the key.
     * It uses the fragment's activity, model and listener.
     */
    class SaveStudentMainDataTask extends AsyncTask<Void, Void, Void> {
        private int mainDbKey;
        private HSCPRResult hscprResult;
        private StudentMainDbHelper studentMainDbHelper;
        /**
         * Created with getActivity() when endSlot builds the task, so the fragment has to be
         * attached at that moment.
         */
        private ProgressDialog asyncDialog = new ProgressDialog(getActivity());






        public SaveStudentMainDataTask(HSCPRResult hscprResult, StudentMainDbHelper studentMainDbHelper) {
            this.hscprResult = hscprResult;
            this.studentMainDbHelper = studentMainDbHelper;
        }

        /**
         * Shows a spinner with the wait text on the UI thread before the database work starts.
         */
        @Override
        protected void onPreExecute() {
            //progress dialog 보여주기
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            //show dialog
            asyncDialog.setMessage(getString(R.string.wait));
            asyncDialog.show();


        }

        /**
         * Runs off the UI thread. The main insert returns the new row id, which is cast to int and
         * used as the key for every detail row. Each cycle model gives one detail row with its
         * counts, stroke arrays and graph arrays.
         */
        @Override
        protected Void doInBackground(Void... params) {

            mainDbKey = (int) StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().insertStudentMainDb(studentMainDbHelper);

            ArrayList<StudentResultCycleDataModel> studentResultCycleDataModel = hscprResult.getStudentResultCylceDataModel(bleDeviceInfoModel.hsManikinAge);

            for (int i = 0; i < studentResultCycleDataModel.size(); i++) {
                // The constructor and setArrayDataStudentDetailDbbHelper receive the same scalar
                // values; the second call also adds the per-stroke arrays.
                StudentDetailDbbHelper studentDetailDbbHelper = new StudentDetailDbbHelper(mainDbKey, studentResultCycleDataModel.get(i).compressRate, studentResultCycleDataModel.get(i).compressCPM, studentResultCycleDataModel.get(i).compressDepth, studentResultCycleDataModel.get(i).compressCorrectCount, studentResultCycleDataModel.get(i).compressTotalCount, studentResultCycleDataModel.get(i).breathVolume, studentResultCycleDataModel.get(i).breathCorrectCount, studentResultCycleDataModel.get(i).breathTotalCount, (int) studentResultCycleDataModel.get(i).handOffTime);
                studentDetailDbbHelper.setArrayDataStudentDetailDbbHelper(mainDbKey, studentResultCycleDataModel.get(i).compressRate, studentResultCycleDataModel.get(i).compressCPM, studentResultCycleDataModel.get(i).compressDepth, studentResultCycleDataModel.get(i).compressCorrectCount, studentResultCycleDataModel.get(i).compressTotalCount, studentResultCycleDataModel.get(i).breathVolume, studentResultCycleDataModel.get(i).breathCorrectCount, studentResultCycleDataModel.get(i).breathTotalCount, (int) studentResultCycleDataModel.get(i).handOffTime, studentResultCycleDataModel.get(i).compress_rate_array, studentResultCycleDataModel.get(i).compress_rate_cpm_array, studentResultCycleDataModel.get(i).compress_max_depth_array, studentResultCycleDataModel.get(i).compress_recoil_depth_array, studentResultCycleDataModel.get(i).breath_volume_array);

                // The graph arrays for compression and breath are attached before the row is
                // inserted.
                studentDetailDbbHelper.setGraphArray(studentResultCycleDataModel.get(i).compress_graph_array, studentResultCycleDataModel.get(i).breath_graph_array);
                StudentDataManager.getInstance(getActivity()).getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(studentDetailDbbHelper);

            }

            Log.i("DataBaseKey", mainDbKey + " Key");

            return null;
        }

        /**
         * Back on the UI thread the spinner closes, and only now does the cached state become
         * FINISH. checkSlotEnd therefore turns true only after the data is stored.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            asyncDialog.dismiss();

            hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.FINISH;
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(1, bleDeviceInfoModel.deviceId, mainDbKey, studentMainDbHelper);
        }
    }
}
