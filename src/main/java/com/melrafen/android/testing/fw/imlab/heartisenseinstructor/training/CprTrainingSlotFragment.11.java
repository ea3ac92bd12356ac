package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.BreathStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRAlgorithmUIResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;
import java.util.HashMap;

public class CprTrainingSlotFragment extends Fragment{
    private AoKAlorithm aoKAlorithm;
    private CPR_GUIDELINE cpr_guideline;
    private int BREATH_TIME_COUNT = 20;
    private int HAND_OFF_TIME_COUNT = 10;

    private boolean broadCast = false;

    public BleDeviceInfoModel bleDeviceInfoModel;
    private boolean isBystandard = false;
    public boolean useBreath;

    private boolean restartShowDetail = false;
    private boolean showStudentDetail = false;

    //TODO CPR 훈련 현재 상태 값
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

    private int compressTime = 0;
    private int compressTimerCount = 0;
    private int breathTime = 0;
    private int breathTimerCount = 0;
    private int timeoutTimerCount = 0;

    private boolean viewInitState = false;

    public int cprTrainingViewType;

    public ICprTrainingSlotFragment iCprTrainingSlotFragment;

    private ViewFlipper viewFlipper;
    private ArcCanvasView twoArcCanvasView;
    private SingleArcCanvasView oneArcCanvasView;

    private TextView sixStateMsgTextView;
    private TextView sixCorrectCountTextView;
    private TextView sixTotalCountTextView;
    private TextView sixDepthVolumeValueTextView;
    private TextView sixDepthVolumeUnitTextView;
    private TextView sixCpmValueTimeTextView;
    private TextView sixCpmTimeUnitTextView;
    private TextView sixCalibrationOrBreathNotUseTextView;
    private TextView sixTimeTextView;

    public interface ICprTrainingSlotFragment{
        void iCprTrainingSlotFragment(int viewFlipperPageFlag, int deviceId, int cycle, StudentMainDbHelper studentMainDbHelper);
        void iCprTrainingSlotFragment(int deviceId, int status);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int status);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int status,int feedbackPatternId);
    }

    private View.OnClickListener disconnectOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.disconnectDevice(bleDeviceInfoModel);
        }
    };

	//TODO 호흡 시간 및 호흡 결과에 따른 Slot-06 UI 갱신
	public void sixBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult algorithmUIResult) {
        //타이머 동작시 타이머 count 증가 시키고 20 카운트 이상 되면, 초를 1초 증가 시켜서 표시
        if (++breathTimerCount >= BREATH_TIME_COUNT) {
            breathTime++;
            timeoutTimerCount++;
            // timeoutTimerCount is reset to 0 further down on each breath stroke while the breath
            // sensor is calibrated, so this fires only after 30 counted seconds with no stroke. It
            // uses == rather than >=, so it fires once on reaching 30.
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

            sixCpmValueTimeTextView.setVisibility(View.VISIBLE);
            sixCpmValueTimeTextView.setText(String.valueOf(breathTime));

            sixCpmTimeUnitTextView.setVisibility(View.VISIBLE);

            //TODO 시간에 따른 CPM UI 색상 표시 처리
            if(breathTime < 10) sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
            else sixCpmValueTimeTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));

            breathTimerCount = 0;
        }

        // Without breath sensor calibration only the total count is shown; the correct count and
        // the volume both show "-".
        if(bleDeviceInfoModel.breathSensorCalibrationState) {
            // A null result or a null stroke leaves the timeout counter running, so only an actual
            // stroke postpones the timeout.
            if (algorithmUIResult == null || algorithmUIResult.stroke == null) return;
            BreathStroke breathStroke = (BreathStroke) algorithmUIResult.stroke;
            timeoutTimerCount = 0;

            // isValid() is called on algorithmUIResult.stroke before the null check on
            // breathStroke below, so that check never sees null here.
            if (algorithmUIResult.stroke.isValid()) {
                Log.i("Volume", "Valid");

                if (breathStroke != null) {

                    sixStateMsgTextView.setVisibility(View.VISIBLE); //호흡 입력 상태 메세지 표시
                    sixDepthVolumeValueTextView.setVisibility(View.VISIBLE);
                    sixDepthVolumeUnitTextView.setVisibility(View.VISIBLE);
                    // The inhale value sorts into three bands: below 400 is weak, above 600 is
                    // strong, and 400 to 600 inclusive is good. The status passed to the listener
                    // is 2 for weak or strong and 1 for good.
                    if(breathStroke.inhale < 400) {
                        //호흡 약함, UI
                        sixStateMsgTextView.setText(R.string.Msg_VentWeak);
                        sixStateMsgTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        sixDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        sixDepthVolumeValueTextView.setText(String.valueOf(breathStroke.inhale));

                        if(iCprTrainingSlotFragment != null) iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId,2);

                    } else if(breathStroke.inhale > 600) {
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

                    // cycleCount() is called again for each key. Both "count" and "correct" are
                    // unboxed to int, so a map without these keys would throw.
                    if (algorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge) != null) {
                        int cycleCount = (int) algorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                        int tempCorrectCount = (int) algorithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                        sixCorrectCountTextView.setText(String.valueOf(tempCorrectCount));
                        sixTotalCountTextView.setText(String.valueOf(cycleCount));
                    }
                }
            }
        }else {
            sixCorrectCountTextView.setText("-");

            sixCalibrationOrBreathNotUseTextView.setVisibility(View.VISIBLE); //Calibration 메세지 출력
            sixCalibrationOrBreathNotUseTextView.setText(R.string.Msg_calineededShort);

            //CPR Count는 동작 되어야함
            if(algorithmUIResult != null) {

                // This branch has no null check on the map from cycleCount(), unlike the
                // calibrated branch above.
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
        // Uses > where the breath counter uses >=, so one hand-off second takes
        // HAND_OFF_TIME_COUNT + 1 = 11 calls.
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
            // Ends the slot and shows a non-cancelable timeout dialog once, on reaching exactly
            // 30. Its OK button does nothing beyond closing the dialog.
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
     * Sets fields directly instead of passing arguments, so these values are not restored if the
     * system recreates the fragment. onCreateView needs bleDeviceInfoModel to be non-null.
     */
    public static CprTrainingSlotFragment newInstance(int slotType, boolean useBreath, BleDeviceInfoModel bleDeviceInfoModel, ICprTrainingSlotFragment iCprTrainingSlotFragment) {
        CprTrainingSlotFragment cprTrainingSlotFragment = new CprTrainingSlotFragment();
        cprTrainingSlotFragment.cprTrainingViewType = slotType;
        cprTrainingSlotFragment.useBreath = useBreath;
        cprTrainingSlotFragment.bleDeviceInfoModel = bleDeviceInfoModel;
        cprTrainingSlotFragment.iCprTrainingSlotFragment = iCprTrainingSlotFragment;

        return cprTrainingSlotFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpr_training_slot, container, false);

        AokSenseLib aokSenseLib = new AokSenseLib();

        // The guideline comes from the stored setting and decides whether the performer is a
        // bystander.
        cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(getActivity()));

        if(cpr_guideline.iSPerformerBystander()) isBystandard = true;
        else isBystandard = false;

        //TODO 호흡 센서가 연결되지 않았으면 호흡 사용 안 함
        if(!bleDeviceInfoModel.breathSensorConnection) useBreath = false;

        String strPatientType = aokSenseLib.getMultipleTypePatient(getActivity(), bleDeviceInfoModel.modelNumber);

        //TODO 마네킹 연령 설정
        HSManikin hsManikin = HSManikin.getIEnumFromString(bleDeviceInfoModel.modelNumber.substring(1, 3));
        HashMap<String, Boolean> enableMap = hsManikin.getEnableManikinAge();

        // Unboxing throws if the map lacks any of these keys.
        boolean enableAdult = enableMap.get("adult");
        boolean enableChild = enableMap.get("child");
        boolean enableInfact = enableMap.get("infant");

        // With no stored patient type, each later check overwrites the earlier one, so the oldest
        // enabled age wins: Adult over Child over Infant. If no age is enabled, hsManikinAge keeps
        // its earlier value.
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
            bleDeviceInfoModel.hsManikinAge = HSManikinAge.Infant;
        }

        // The focusing state is reset to PRESS before the algorithm is built, so each new view
        // starts at the compression phase.
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

        aoKAlorithm = new AoKAlorithm(getActivity(), bleDeviceInfoModel);
        aoKAlorithm.setState(hscprAlgorithmFocusingState);

        //TODO 호흡 센서 사용 여부를 Algorithm에 전달함
        aoKAlorithm.setUseBreath(useBreath);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_cpr_training_slot_view_flipper);

        //TODO CPR 종료 처리
        view.findViewById(R.id.fragment_cpr_training_slot_done_disconnect_imagebutton).setOnClickListener(disconnectOnClickListener);
        view.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_disconnect_layout).setOnClickListener(disconnectOnClickListener);

        //TODO CPR 반복 처리
        view.findViewById(R.id.fragment_cpr_training_slot_done_restart_imagebutton).setOnClickListener(restartOnClickListener);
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

        // View type 1 maps to flipper page 0 with student details, 2 to page 1, 3 to page 2, and
        // any other value to page 3.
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
            viewFlipper.setDisplayedChild(3);
        }

        // The broadCast flag makes sure the receiver is registered only once even if onCreateView
        // runs again.
        if(!broadCast) {
            getActivity().registerReceiver(broadcastReceiver, gattUpdateIntentFilter(bleDeviceInfoModel));
            broadCast = true;
        }

        // Marks that the views have been inflated and bound, for code that must not touch them
        // before this.
        viewInitState = true;

        return view;
    }

    //TODO onCreateView 후 동작 함
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //TODO 재실행 시 학생 세부정보 화면 표시
        if(restartShowDetail) {
            if(iCprTrainingSlotFragment != null) {
                showStudentDetail = true;
                viewFlipper.setDisplayedChild(0);

                //TODO REPEAT 눌럿을때 Target 값 복사 해놔야 함
                if(cprTrainingViewType == 2) {
                    // Slot type 2 keeps its breath targets in twoArcCanvasView; they are copied to
                    // oneArcCanvasView, which the detail page shows after a repeat.
                    oneArcCanvasView.setArcTargetBreathNodeArrayList(twoArcCanvasView.getArcTargetBreathNodeArrayList());
                }

                iCprTrainingSlotFragment.iCprTrainingSlotFragment(2,bleDeviceInfoModel.deviceId,0, null);
            }

            restartShowDetail = false;
        }
    }


}
