package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleVerticalView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.VerticalCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

/**
 * Hosts up to three training slot layouts ("one", "two", "three"); each init method resets one
 * slot's widgets and counters when it enters a phase: compressions, breaths, hand-off time or
 * finish.
 */
public class CprTrainingSlotFragment extends Fragment {

    // Default Value
    private boolean isBystandard = false;
    public boolean useBreath;

    // FocusingMode
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

    // ViewModel
    public BleDeviceInfoModel bleDeviceInfoModel;

    // Model
    private AoKAlorithm aoKAlorithm;

    private TextView oneMsgStateTextView;
    private TextView oneVentDisableCalibrationStateTextView;
    private LinearLayout oneOnTrainingLayout;
    private TextView oneTotalCountTextView;
    private TextView oneCorrectCountTextView;
    private TextView oneRateTitleTextView;
    private TextView oneRateValueTextView;
    private TextView oneRateUnitTextView;
    private TextView oneCpmMeansTextView;
    private TextView oneDepthVolumeTitleTextView;
    private TextView oneDepthVolumeValueTextView;
    private TextView oneDepthVolumeUnitTextView;
    private TextView oneCalculatedTextView;
    private ImageView oneTrainingTypeImageView;
    private ImageView oneCompressArrowImageView;

    private TextView twoStateMsgTextView;
    private TextView twoCalibrationOrBreathNotUseTextView;
    private TextView twoTimeTextView;
    private TextView twoCorrectTextView;
    private TextView twoTotalTextView;
    private TextView twoDepthVolumeValueTextView;
    private TextView twoDepthVolumeUnitTextView;
    private ImageView twoTrainingTypeImageView;
    private ArcCanvasView twoArcCanvasView;
    private VerticalCanvasView twoVerticalCanvasView;
    private ImageView twoRoateImageView;


    private TextView threeStateMsgTextView;
    private TextView threeCalibrationOrBreathNotUseTextView;
    private TextView threeCpmTimeValueTextView;
    private TextView threeCpmTimeUnitTextView;
    private TextView threeDepthVolumeValueTextView;
    private TextView threeDepthVolumeUnitTextView;
    private TextView threeTimeTextView;
    private TextView threeCorrectTextView;
    private TextView threeTotalTextView;
    private ImageView threeTrainingTypeImageView;

    private LinearLayout oneCorrectTotalLayout;
    private LinearLayout oneDoneTrainingLayout;
    private TextView oneCycleAndDoneTextView;
    private ImageView onePauseImageView;
    private RelativeLayout oneSlotPauseMainLayout;

    private SingleArcCanvasView oneArcCanvasView;
    private SingleVerticalView oneVerticalCanvasView;

    private CPR_GUIDELINE cpr_guideline;
    private int compressTime = 0;
    private int compressTimerCount = 0;
    private int breathTime = 0;
    private int breathTimerCount = 0;
    private int breathDataUpdateCount = 0;
    private int breathTargetStartAngle = 0;
    private int breathDrawCount = 0;


    /**
     * Resets the compression timer counters and puts slot one back into its compression layout,
     * with "-" shown until new data comes in.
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
        // Placeholder values are grey until live data replaces them and sets their colour.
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
        oneArcCanvasView.initUpdateCompressionCPM(bleDeviceInfoModel.hsManikinAge);
        oneCompressArrowImageView.setRotation(0);
        oneCompressArrowImageView.setVisibility(View.VISIBLE);


        // The last argument to the vertical view is true for the Cube manikin only; every other
        // manikin gets false.
        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, true);
        } else {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, false);
        }

        // Every phase init ends by reading the algorithm's current focusing state, so the
        // fragment's copy matches the phase just entered rather than the PRESS default.
        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }


    /**
     * Clears every breath counter, including draw count and target start angle, so the arc drawing
     * for a new breath phase starts from angle 0.
     */
    private void initOneBreathCPR() {
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;
        oneMsgStateTextView.setVisibility(View.INVISIBLE);
        oneVentDisableCalibrationStateTextView.setVisibility(View.INVISIBLE);

        // Breath training that is switched off still shows the breath icon, faded to 0.25 alpha,
        // so the phase stays visible but marked as unused.
        if (useBreath) {
            oneTrainingTypeImageView.setAlpha((float) 1.0);
        } else {
            oneTrainingTypeImageView.setAlpha((float) 0.25);
        }

        oneTrainingTypeImageView.setBackgroundResource(R.drawable.breath);
        oneCorrectCountTextView.setText("-");
        oneTotalCountTextView.setText("-");
        // Breath phases have no rate, so the rate title, value, unit, meaning text and calculated
        // label are hidden. The later inits make them visible again.
        oneCpmMeansTextView.setVisibility(View.INVISIBLE);
        oneRateTitleTextView.setVisibility(View.INVISIBLE);
        oneRateUnitTextView.setVisibility(View.INVISIBLE);
        oneRateValueTextView.setVisibility(View.INVISIBLE);
        oneCpmMeansTextView.setVisibility(View.INVISIBLE);
        // The depth row is reused for volume, so its title and unit switch to the volume strings
        // for breaths and back to depth strings in the other phases.
        oneDepthVolumeTitleTextView.setText(R.string.Feed_volume);
        oneDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        oneDepthVolumeValueTextView.setText("-");
        oneDepthVolumeUnitTextView.setText(getString(R.string.Feed_volumeUnit));
        oneCalculatedTextView.setVisibility(View.INVISIBLE);
        oneArcCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
        oneArcCanvasView.initUpdateBreathHandOffState(false);
        oneCompressArrowImageView.setVisibility(View.INVISIBLE);
        oneVerticalCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);


        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Hand-off resets only the compression timers; breath counters keep their values until the
     * next breath init.
     */
    private void initOneHandOffTime() {
        compressTime = 0;
        compressTimerCount = 0;
        oneMsgStateTextView.setVisibility(View.INVISIBLE);
        // Unlike the compression and breath inits, hand-off shows the status line, and its text
        // depends on whether a breath sensor is connected.
        oneVentDisableCalibrationStateTextView.setVisibility(View.VISIBLE);
        if (bleDeviceInfoModel.breathSensorConnection) {
            oneVentDisableCalibrationStateTextView.setText(R.string.Msg_breathoff);
        } else {
            oneVentDisableCalibrationStateTextView.setText(R.string.Msg_nomodule);
        }
        // Hand-off dims the breath icon to 0.3 in slot one but to 0.25 in slot two, so the two
        // slots do not share one "inactive" alpha.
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
        // The arc switches to hand-off timing while the vertical gauge keeps its compression
        // setup.
        oneArcCanvasView.initUpdateHandOffTime(bleDeviceInfoModel.hsManikinAge);
        oneCompressArrowImageView.setRotation(0);
        oneCompressArrowImageView.setVisibility(View.INVISIBLE);

        // Hand-off and finish pass true for both Cube and Cube_pro, while the compression init
        // passes true for Cube only, so a Cube_pro gets a different vertical gauge setup in the
        // compression phase than in hand-off or finish.
        if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube) || bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, true);
        } else {
            oneVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge, cpr_guideline, false);
        }

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }


    /**
     * Finish swaps the training layout for the done layout and hides the pause overlay. Timers and
     * counters are not reset here.
     */
    private void initOneFinishCPR() {
        oneCycleAndDoneTextView.setText(R.string.done);
        oneTrainingTypeImageView.setVisibility(View.INVISIBLE);
        oneCorrectTotalLayout.setVisibility(View.INVISIBLE);
        oneOnTrainingLayout.setVisibility(View.INVISIBLE);
        oneDoneTrainingLayout.setVisibility(View.VISIBLE);
        onePauseImageView.setVisibility(View.INVISIBLE);
        oneCompressArrowImageView.setVisibility(View.INVISIBLE);
        // The vertical view is reset to compression mode here too, so it is left in a known state
        // after training ends.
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
     * Slot two shows elapsed time, starting at "0:00" on every phase change, and a rotating rate
     * arrow whose rotation is reset to 0.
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
        // In slot two the vertical view gets only bystander mode and manikin age, with no
        // guideline or manikin flag.
        twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    private void initTwoBreathCPR() {
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;

        // The rate arrow has no meaning during breaths, so it is hidden.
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
     * Slot two uses the short message strings for the same sensor states that slot one reports in
     * full.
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
        // Hand-off in slot two keeps the depth unit, since the phase is timed against
        // compressions.
        twoDepthVolumeUnitTextView.setText(getString(R.string.Feed_depthUnit));
        twoRoateImageView.setVisibility(View.INVISIBLE);
        // Here the arrow drawable is set as a background, while the compression init sets it as
        // the image source, so the two calls change different layers of the view.
        twoRoateImageView.setBackgroundResource(R.drawable.rate_arrow_green);
        twoRoateImageView.setRotation(0);
        twoArcCanvasView.initUpdateHandOffTime(bleDeviceInfoModel.hsManikinAge);
        twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);


        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    // Three
    private void initThreeCompressCPM() {
        compressTime = 0;
        compressTimerCount = 0;
        threeTrainingTypeImageView.setAlpha((float) 1.0);
        threeTrainingTypeImageView.setImageResource(R.drawable.compressions_temp);
        threeTimeTextView.setText("0:00");
        threeStateMsgTextView.setVisibility(View.INVISIBLE);
        threeCalibrationOrBreathNotUseTextView.setVisibility(View.INVISIBLE);
        threeCpmTimeValueTextView.setText("-");
        threeCpmTimeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        // The first value field shows CPM during compressions and a time during breaths; its unit
        // is swapped to match.
        threeCpmTimeUnitTextView.setText(R.string.Feed_CPM);
        threeDepthVolumeValueTextView.setText("-");
        threeDepthVolumeValueTextView.setTextColor(CprTrainingSlotFragment.this.getActivity().getResources().getColor(R.color.cigrey));
        threeDepthVolumeUnitTextView.setText(R.string.Feed_depthUnit);
        threeCorrectTextView.setText("-");
        threeTotalTextView.setText("-");

        hscprAlgorithmFocusingState = aoKAlorithm.getState();

    }

    /**
     * Resets the same breath counters as the other breath inits, with the unit labels set to time
     * and volume.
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


}
