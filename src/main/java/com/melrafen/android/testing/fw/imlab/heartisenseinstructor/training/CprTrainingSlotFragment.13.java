package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

/**
 * Shows one student's training slot in three views built from the same device model: a three
 * layout, a six layout and a pause overlay. Each view gets its student letter and click handlers
 * from bleDeviceInfoModel.
 */
public class CprTrainingSlotFragment extends Fragment {
    /**
     * Must be assigned before any of the init methods run, because each of them reads deviceId and
     * other fields from it without a null check.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;

    private LinearLayout threeMainLayout;
    private LinearLayout sixMainLayout;
    private RelativeLayout slotPauseMainLayout;

    private TextView threeStateMsgTextView;
    private TextView threeCalibrationOrBreathNotUseTextView;
    private TextView threeCycleCountTextView;
    private TextView threeTimeTextView;
    private TextView threeCpmTimeValueTextView;
    private TextView threeCpmTimeUnitTextView;
    private TextView threeDepthVolumeValueTextView;
    private TextView threeDepthVolumeUnitTextView;
    private TextView threeCorrectTextView;
    private TextView threeTotalTextView;

    private TextView sixStateMsgTextView;
    private TextView sixCalibrationOrBreathNotUseTextView;
    private TextView sixCycleTextView;
    private TextView sixTimeTextView;
    private TextView sixCpmValueTimeTextView;
    private TextView sixCpmTimeUnitTextView;
    private TextView sixDepthVolumeValueTextView;
    private TextView sixDepthVolumeUnitTextView;
    private TextView sixCorrectCountTextView;
    private TextView sixTotalCountTextView;

    private TextView slotPauseStudentTypeTextView;
    private RelativeLayout threeColorIdLayout;
    private RelativeLayout sixColorIdLayout;
    private TextView threeColorIdTextView;
    private TextView sixColorIdTextView;
    private ImageView threeTrainingTypeImageView;
    private ImageView sixTrainingTypeImageView;

    private ImageButton slotPauseImageButton;
    private ImageButton slotResumeImageButton;
    private ImageView threePauseImageView;
    private ImageView sixPauseImageView;

    /**
     * The pause overlay's end button uses this listener. It delegates to endSlot on the enclosing
     * fragment, so ending a slot is handled in one place.
     */
    private View.OnClickListener slotEndOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CprTrainingSlotFragment.this.endSlot();
        }
    };

    /**
     * Binds the three layout's views and fills them from bleDeviceInfoModel. The done-state letter
     * view is written here as well as in slotSixViewInit, and both write the same letter.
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

        // The pause icon has to be wired before the main layout's own listener is set, because the
        // icon sits inside that layout and should get its own clicks.
        threePauseImageView.setOnClickListener(pauseOnClickListener);

        // deviceId 0 to 5 maps to the letters A to F, for example 2 gives "C". Any other value
        // leaves both letter views with the text from the layout file.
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
        // Only the three layout shows the student name. The six layout has no name view.
        threeStudentNameTextView.setText(bleDeviceInfoModel.studentName);

        threeMainLayout.setOnClickListener(slotMainLayoutOnClickListener);

        threeColorIdLayout = view.findViewById(R.id.fragment_cpr_training_slot_three_color_id_layout);
        threeColorIdTextView = view.findViewById(R.id.fragment_cpr_training_slot_three_color_id_number_textview);

        // Without colour-ID support the colour badge is not configured at all, and the number view
        // is hidden as a whole.
        if (bleDeviceInfoModel.colorIdSupport) {
            threeColorIdLayout.setVisibility(View.VISIBLE);

            // Colour values 1 to 6 select round_color_id_0 to round_color_id_5, one below the
            // value, for example 3 gives round_color_id_2. Any value outside 0 to 6 keeps the
            // layout's existing background.
            switch (bleDeviceInfoModel.color) {
                case 0: {
                    // Colour 0 hides the badge but deliberately falls through to case 1. That way
                    // the hidden badge still gets round_color_id_0 as its background, and it shows
                    // a valid drawable if it is made visible again later.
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

            // A number of 0 means no number, and the number view is GONE instead of showing "0".
            // Any non-zero value, including a negative one, is shown as plain decimal text.
            if (bleDeviceInfoModel.number != 0) {
                threeColorIdTextView.setVisibility(View.VISIBLE);
                threeColorIdTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                threeColorIdTextView.setVisibility(View.GONE);
            }
        } else {
            threeColorIdTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the six layout's views and fills them from bleDeviceInfoModel, following the same
     * rules as slotThreeViewInit for the letter, colour and number.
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

        // Same mapping as in the three layout: 0 to 5 gives A to F, and other values leave the
        // layout's default text.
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

            // Same mapping as in the three layout: values 1 to 6 select drawables 0 to 5, and 0
            // hides the badge while still falling through to drawable 0.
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

            // A number of 0 removes the number view from the layout (GONE). Any other value is
            // shown as decimal text.
            if (bleDeviceInfoModel.number != 0) {
                sixColorIdTextView.setVisibility(View.VISIBLE);
                sixColorIdTextView.setText(String.valueOf(bleDeviceInfoModel.number));
            } else {
                sixColorIdTextView.setVisibility(View.GONE);
            }
        } else {
            // Without colour-ID support the whole six-layout badge is made INVISIBLE, so it keeps
            // its space in the layout.
            sixColorIdLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the pause overlay. A tap on the overlay goes to the shared main-layout handler, the
     * pause button ends the slot through endSlot, and the resume button restarts it.
     */
    private void slotPauseInit(View view) {
        slotPauseMainLayout = view.findViewById(R.id.fragment_cpr_training_slot_pause_main_layout);
        slotPauseStudentTypeTextView = view.findViewById(R.id.fragment_cpr_training_slot_pause_student_type_textview);
        slotPauseImageButton = view.findViewById(R.id.fragment_cpr_training_slot_pause_pause_imagebutton);
        slotResumeImageButton = view.findViewById(R.id.fragment_cpr_training_slot_pause_resume_imagebutton);

        slotPauseMainLayout.setOnClickListener(slotMainLayoutOnClickListener);
        slotPauseImageButton.setOnClickListener(slotEndOnClickListener);
        slotResumeImageButton.setOnClickListener(slotRestartOnClickListener);

        // Only the letter is shown on the pause overlay. deviceId 0 to 5 gives A to F, and other
        // values keep the layout's text.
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
}
