package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleVerticalView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.VerticalCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

/**
 * Training-slot panel for one connected device. The view is rebuilt on configuration change, so
 * every view field is rebound there and must not be cached elsewhere across that call.
 */
public class CprTrainingSlotFragment extends Fragment {
    /**
     * Must be set before the view is built. Both slot init methods read hsManikinAge,
     * hsModelIdentifier, colorIdSupport, color, number, deviceId and studentName from it without
     * null checks.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;

    private ViewFlipper viewFlipper;
    private CPR_GUIDELINE cpr_guideline;

    private boolean isBystandard = false;
    /**
     * Starts at PRESS, so a rebuild before any state change sets up the compression display.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

    //VIEW FLIPPER ONE
    private TextView oneCycleAndDoneTextView;

    private ImageView oneTrainingTypeImageView;
    private TextView oneCorrectCountTextView;
    private LinearLayout oneCorrectTotalLayout;
    private TextView oneTotalCountTextView;
    private ImageView onePauseImageView;
    private ImageView oneCompressArrowImageView;
    private SingleArcCanvasView oneArcCanvasView;
    private SingleVerticalView oneVerticalCanvasView;
    private TextView oneVentDisableCalibrationStateTextView;
    private TextView oneMsgStateTextView;
    private LinearLayout oneOnTrainingLayout;

    private TextView oneRateTitleTextView;
    private TextView oneRateValueTextView;
    private TextView oneRateUnitTextView;
    private TextView oneCpmMeansTextView;
    private TextView oneDepthVolumeTitleTextView;
    private TextView oneDepthVolumeValueTextView;
    private TextView oneDepthVolumeUnitTextView;
    private TextView oneCalculatedTextView;
    private LinearLayout oneDoneTrainingLayout;

    private LinearLayout oneDoneDisconnectLayout;
    private LinearLayout oneDoneRestartLayout;

    //Pause
    private RelativeLayout oneSlotPauseMainLayout;
    private ImageView oneSlotEndSlotImageView;
    private ImageView oneSlotResumeImageView;

    //VIEW FLIPPER TWO
    private LinearLayout twoMainLayout;
    private TextView twoStateMsgTextView;
    private TextView twoCalibrationOrBreathNotUseTextView;
    private TextView twoCylceTextView;

    private ImageView twoTrainingTypeImageView;
    private TextView twoTimeTextView;
    private TextView twoDepthVolumeValueTextView;
    private TextView twoDepthVolumeUnitTextView;
    private TextView twoCorrectTextView;
    private TextView twoTotalTextView;
    private ImageView twoRoateImageView;
    private ArcCanvasView twoArcCanvasView;
    private VerticalCanvasView twoVerticalCanvasView;
    private ImageView twoPauseImageView;

    private RelativeLayout slotDoneMainLayout;

    //Color Id
    private RelativeLayout twoColorIdLayout;
    private TextView twoColorIdNumbderTextView;
    private RelativeLayout oneColorIdLayout;
    private TextView oneColorIdNumberTextView;


    private View.OnClickListener slotOnePauseMainLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener slotEndOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            endSlot();
        }
    };

    /**
     * Casts the host to MainActivity. This only works while the fragment is attached to that
     * activity.
     */
    private View.OnClickListener disconnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).disconnectDevice(bleDeviceInfoModel);
        }
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the whole slot layout so the resources for the new configuration, such as
        // orientation, take effect.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the inflated root's layout_* attributes are not applied. It is added
        // with default params below.
        View layoutView = inflater.inflate(R.layout.fragment_cpr_training_slot, null);
        // Assumes the fragment's root view exists and is a ViewGroup. Otherwise the cast or the
        // next call fails.
        ViewGroup viewGroup = (ViewGroup) getView();

        // The old children are dropped, so every field that pointed at them is stale until the
        // init calls below rebind it.
        viewGroup.removeAllViews();


        viewGroup.addView(layoutView);

        // The new hierarchy starts on its default child, whatever child was showing before.
        viewFlipper = (ViewFlipper) viewGroup.findViewById(R.id.fragment_cpr_training_slot_view_flipper);

        //Done disconnect var.
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_done_disconnect_imagebutton).setOnClickListener(disconnectOnClickListener);
        // These listeners must be attached again because the views are new instances.
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_disconnect_layout).setOnClickListener(disconnectOnClickListener);
        //Done restart var.
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_done_restart_imagebutton).setOnClickListener(restartOnClickListener);
        viewGroup.findViewById(R.id.fragment_cpr_training_slot_bottom_training_done_restart_layout).setOnClickListener(restartOnClickListener);


        // The init calls must run after addView, because they look up views in the new hierarchy.
        // They also read isBystandard and cpr_guideline, so those must already hold their current
        // values.
        slotOneViewInit(viewGroup);
        slotTwoViewInit(viewGroup);
        slotThreeViewInit(viewGroup);
        slotSixViewInit(viewGroup);
        slotPauseInit(viewGroup);
        // Restores the display for the current focusing state onto the fresh views. FINISH takes
        // no extra setup here.
        if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
            initCompressCPM();
        } else if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
            initBreathCPM();
        } else if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
            initHandOffTime();
        } else if (this.hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {

        }
    }

    /**
     * Binds the slot-one views, wires their listeners, sets up the canvases for the manikin, and
     * shows the color id badge.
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

        onePauseImageView.setOnClickListener(pauseOnClickListener);
        oneDoneDisconnectLayout.setOnClickListener(disconnectOnClickListener);
        oneDoneRestartLayout.setOnClickListener(restartOnClickListener);
        oneSlotPauseMainLayout.setOnClickListener(slotOnePauseMainLayoutOnClickListener);
        oneSlotEndSlotImageView.setOnClickListener(slotEndOnClickListener);
        oneSlotResumeImageView.setOnClickListener(slotRestartOnClickListener);

        // The arc and vertical canvases are scaled by manikin age. They also need cpr_guideline,
        // so this must run after it is known.
        oneArcCanvasView.initUpdateCompressionCPM(this.bleDeviceInfoModel.hsManikinAge);
        // Cube and Cube_pro manikins pass true as the last argument. Every other manikin passes
        // false.
        if (this.bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube) ||
                this.bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {
            oneVerticalCanvasView.initUpdateCompressCPM(this.isBystandard, this.bleDeviceInfoModel.hsManikinAge, this.cpr_guideline, true);
        } else {
            oneVerticalCanvasView.initUpdateCompressCPM(this.isBystandard, this.bleDeviceInfoModel.hsManikinAge, this.cpr_guideline, false);
        }


        //Color Id
        oneColorIdLayout = (RelativeLayout) view.findViewById(R.id.fragment_cpr_training_slot_one_color_id_layout);
        oneColorIdNumberTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_one_color_id_number_textview);
        // Without color id support, the badge is INVISIBLE rather than GONE, so it still takes its
        // space in the layout.
        if (bleDeviceInfoModel.colorIdSupport) {
            this.oneColorIdLayout.setVisibility(View.VISIBLE);
            // Color values 1 to 6 map to round_color_id_0 through round_color_id_5; for example,
            // color 3 gives round_color_id_2. Any value above 6 leaves the layout's own
            // background.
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
            // A number of 0 hides the number text. Any other value is shown as decimal text, for
            // example 7 shows "7".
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
     * Binds the slot-two views, labels the student, sets up the canvases and shows the slot-two
     * color id badge. The student labels are local variables and are not kept as fields.
     */
    private void slotTwoViewInit(View view) {
        TextView studentTypeTwoTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_student_type_two_textview);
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
        // The done layout and the main layout share slotMainLayoutOnClickListener.
        this.slotDoneMainLayout.setOnClickListener(slotMainLayoutOnClickListener);

        // deviceId 0 to 5 maps to the letters A to F on both the live label and the done label.
        // Other ids leave whatever text the layout defines.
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

        studentNameTwoTextView.setText(this.bleDeviceInfoModel.studentName);
        this.twoMainLayout.setOnClickListener(slotMainLayoutOnClickListener);


        twoArcCanvasView.initUpdateCompressionCPM(this.bleDeviceInfoModel.hsManikinAge);
        // Unlike slot one, this vertical canvas takes no guideline or manikin-model flag, only the
        // bystander flag and the age.
        twoVerticalCanvasView.initUpdateCompressCPM(this.isBystandard, this.bleDeviceInfoModel.hsManikinAge);


        //Color Id
        twoColorIdLayout = (RelativeLayout) view.findViewById(R.id.fragment_cpr_training_slot_two_color_id_layout);
        twoColorIdNumbderTextView = (TextView) view.findViewById(R.id.fragment_cpr_training_slot_two_color_number_textview);
        // Same color id rules as slot one: an unsupported badge is INVISIBLE, colors 1 to 6 select
        // round_color_id_0 to _5, and a number of 0 hides the number text.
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
}
