package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleVerticalView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.VerticalCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

/**
 * One slot per connected device. Its own deviceId selects which BLE notify broadcast it listens
 * to, and clicks report back through iCprTrainingSlotFragment with that deviceId.
 */
public class CprTrainingSlotFragment extends Fragment {
    public int cprTrainingViewType;
    public BleDeviceInfoModel bleDeviceInfoModel;

    //////////////////////////////           interface            /////////////////////////////////////////
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;
    public boolean   useBreath; // breath 데이터 사용할지 안할지 결정

    /**
     * The int type argument of the four-argument form distinguishes the request: this class sends
     * 2 when the student detail is opened and 3 when a restart is requested.
     */
    public interface ICprTrainingSlotFragment {
        void iCprTrainingSlotFragment(int deviceId, int current);
        void iCprTrainingSlotFragment(int type, int deviceId, int current, StudentMainDbHelper studentMainDbHelper);
        void iCprTrainingSlotLedFeedbackFragment(int ledType, int deviceId);
        void iCprTrainingSlotLedFeedbackFragment(int type, int ledType, int breathResourceId);
    }

    ////////////////////////////////         연산에 필요한 변수들        ////////////////////////////////////////////////
    private AoKAlorithm aoKAlorithm;

    private VerticalCanvasView twoVerticalCanvasView;
    private ArcCanvasView twoArcCanvasView;

    private SingleVerticalView oneVerticalCanvasView;
    private SingleArcCanvasView oneArcCanvasView;
    private int COMPRESS_TIME_COUNT = 10;
    private int BREATH_TIME_COUNT = 20;
    /**
     * 20 * 12 = 240 breath samples; the count is fixed at construction and does not follow later
     * changes to BREATH_TIME_COUNT.
     */
    private int BREATH_DATA_COUNT = (int) (BREATH_TIME_COUNT*12); // 240
    private int HAND_OFF_TIME_COUNT  = 10;

    ///////////////////////////////          ble broadcast receiver 관련 처리          //////////////////////////////////////////////
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            int receiverNo = -1;
            // getAction() is switched on directly, so an intent without an action would throw
            // NullPointerException here rather than being skipped.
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

            // The action switch leaves receiverNo at -1 for any action not named there, such as
            // the two array-data actions the filter also registers, so those intents fall through
            // this switch and are ignored.
            switch (receiverNo) {
                case 0:
                    int timeStepA = intent.getIntExtra("com.melrafen.bluetooth.le.TIME_STEP", 0);
                    // Either array may be null if the sender omitted the extra; it is passed on to
                    // updateAokAlforithm without a check.
                    int[] compressArrayA = intent.getIntArrayExtra("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
                    int[] breathArrayA = intent.getIntArrayExtra("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");
                    // While blockDataInput is true (set by the pause listener, cleared by restart)
                    // incoming samples are dropped, not queued, so data received during a pause is
                    // lost for the algorithm.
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

        // These two actions match extra keys rather than notify actions; intents carrying them
        // alone reach onReceive but are discarded by the action switch.
        intentFilter.addAction("com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA");
        intentFilter.addAction("com.melrafen.bluetooth.le.BREATH_ARRAY_DATA");

        return intentFilter;
    }

    private boolean broadCast = false;
    private boolean dataSaveState = false;
    private boolean isBystandard = false;
    // true 이면 수신한 데이터를 무시
    private boolean blockDataInput = false;
    private boolean restartShowDetail = false;
    private boolean showStudentDetail = false;
    private boolean ledFeedBackInit = false;
    // view finding value
    private LinearLayout twoMainLayout, threeMainLayout, sixMainLayout, oneDoneRestartLayout, oneDoneDisconnectLayout,
            oneDoneTrainingLayout, oneCorrectTotalLayout, oneOnTrainingLayout;
    private TextView twoCalibrationOrBreathNotUseTextView, threeCalibrationOrBreathNotUseTextView,
            twoTotalTextView, twoCorrectTextView, twoCylceTextView, threeTotalTextView, threeCorrectTextView,threeCycleCountTextView,
            sixTotalCountTextView, sixCorrectCountTextView, sixCycleTextView, twoStateMsgTextView, threeStateMsgTextView,
            sixStateMsgTextView, sixCalibrationOrBreathNotUseTextView, oneCycleAndDoneTextView, oneTotalCountTextView,
            oneCorrectCountTextView, oneCalculatedTextView, oneCpmMeansTextView;
    private TextView twoColorIdNumbderTextView, threeColorIdTextView, sixColorIdTextView, oneColorIdNumberTextView;
    private TextView oneDepthVolumeValueTextView, oneDepthVolumeUnitTextView, twoDepthVolumeValueTextView,
            twoDepthVolumeUnitTextView, threeDepthVolumeValueTextView, threeDepthVolumeUnitTextView, sixDepthVolumeValueTextView,
            sixDepthVolumeUnitTextView, oneRateUnitTextView, sixCpmTimeUnitTextView, threeCpmTimeUnitTextView;
    private TextView oneRateValueTextView, sixCpmValueTimeTextView, threeCpmTimeValueTextView;

    private TextView slotPauseStudentTypeTextView, threeTimeTextView, sixTimeTextView, oneDepthVolumeTitleTextView,
            oneRateTitleTextView;
    private ImageView twoTrainingTypeImageView, twoRoateImageView, twoPauseImageView, threeTrainingTypeImageView, threePauseImageView,
            sixTrainingTypeImageView, sixPauseImageView, onePauseImageView, oneSlotEndSlotImageView, oneSlotResumeImageView,
            oneTrainingTypeImageView, oneCompressArrowImageView;
    private ImageButton slotPauseImageButton, slotResumeImageButton;
    private RelativeLayout slotPauseMainLayout, sixColorIdLayout, slotDoneMainLayout, twoColorIdLayout, threeColorIdLayout, oneSlotPauseMainLayout,
            oneColorIdLayout;
    private TextView oneVentDisableCalibrationStateTextView;
    private ViewFlipper viewFlipper;

    private CPR_GUIDELINE cpr_guideline;
    private TextView twoTimeTextView;

    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    private int lastMaxDepth = 0;

    private int compressTime = 0;
    private int compressTimerCount = 0;
    private boolean compressStartState = false;

   private int lastMaxBreath = 0;
   private int breathDrawCount = 0;

    private int breathTime = 0;
    private int breathTimerCount = 0;
    private int breathDataUpdateCount = 0;
    private int breathTargetStartAngle = 0;

    ////////////////// timeout  //////////////////
    private int timeoutTimerCount = 0;

    private boolean viewInitState = false;

    //////////////////////////////////////      뷰 설정 및 init     //////////////////////////////////////////////////////////////
    private View.OnClickListener slotMainLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a registered callback the click does nothing at all, including the view
            // changes.
            if (iCprTrainingSlotFragment != null) {
                showStudentDetail = true;
                // Child 0 is shown as the detail page; showStudentDetail stays true afterwards,
                // which keeps pause from flipping to child 5 and restart from calling recoverSlot.
                viewFlipper.setDisplayedChild(0);
                // In view type 2 the detail arc view is given the breath target list of the slot
                // arc view so both draw the same targets; twoArcCanvasView must be initialised
                // before this runs.
                if (cprTrainingViewType == 2){
                   oneArcCanvasView.setArcTargetBreathNodeArrayList(twoArcCanvasView.getArcTargetBreathNodeArrayList());
                }
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(2, bleDeviceInfoModel.deviceId,0, null);
            }
        }
    };

    private View.OnClickListener pauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Blocking input first means no further samples reach the algorithm while the pause
            // overlay is shown.
            blockDataInput = true;
            oneSlotPauseMainLayout.setVisibility(View.VISIBLE);
            // View type 1 never switches flipper pages on pause; other types switch to child 5
            // only when the detail page is not open.
            if (!(cprTrainingViewType == 1)) {
                if (!showStudentDetail) { viewFlipper.setDisplayedChild(5); }
            }
            // The same two-argument callback is sent on both pause and restart; the receiver
            // cannot tell them apart from these arguments alone.
            if (iCprTrainingSlotFragment != null) { iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0); }
        }
    };

    private View.OnClickListener slotEndOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            endSlot();
        }
    };

    private View.OnClickListener slotRestartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            blockDataInput = false;
            oneSlotPauseMainLayout.setVisibility(View.INVISIBLE);
            // The slot layout is rebuilt only when the detail page is not shown, so resuming from
            // the detail view leaves its page in place.
            if (!showStudentDetail) { recoverSlot(); }
            if (iCprTrainingSlotFragment != null) { iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 0); }
        }
    };

    private View.OnClickListener slotOnePauseMainLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener disconnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity)getActivity()).disconnectDevice(bleDeviceInfoModel);
        }
    };

    private View.OnClickListener restartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iCprTrainingSlotFragment != null) {
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(3, bleDeviceInfoModel.deviceId, 0, null);
            }
        }
    };

}
