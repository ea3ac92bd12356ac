/*
 * Shows the opening screen of the color ID flow and turns its three taps into actions for a host
 * callback. onCreateView inflates the layout and, when the device model reports a Cube, swaps the
 * title, body text, buzzer hint and main image for Cube versions. It then attaches one shared
 * listener to the back button, the next button and the skip text. The listener tells the views
 * apart by id: next sends COLOR_ID_CHANGE_NEXT, while back and skip both send
 * COLOR_ID_CHANGE_CANCEL.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.colorid;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

public class ColorIdEntryFragment extends Fragment {
    /**
     * May be null, in which case the default, non-Cube texts and image stay.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;
    public IColorIdEntryFragment iColorIdEntryFragment;

    public interface IColorIdEntryFragment {
        void iColorIdEntryFragment(SYSTEM_ENUMS action);
    }

    /**
     * Fields are set directly, so they must be filled before the view is created. A fragment built
     * with the empty constructor shows the default screen and ignores taps.
     */
    public static ColorIdEntryFragment newInstance(IColorIdEntryFragment iColorIdEntryFragment, BleDeviceInfoModel bleDeviceInfoModel) {
        ColorIdEntryFragment colorIdEntryFragment = new ColorIdEntryFragment();
        colorIdEntryFragment.iColorIdEntryFragment = iColorIdEntryFragment;
        colorIdEntryFragment.bleDeviceInfoModel = bleDeviceInfoModel;

        return colorIdEntryFragment;
    }

    public ColorIdEntryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_color_id_entry, container, false);

        // Only a Cube changes the content; any other manikin keeps the texts and image from the
        // layout.
        if (bleDeviceInfoModel != null) {
            if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {
                TextView colorIdEntryContentTitleTextview = view.findViewById(R.id.fragment_color_id_entry_content_title_textview);
                colorIdEntryContentTitleTextview.setText(R.string.ColorID_assign_title_cube);

                TextView colorIdEntryContentContentTextview = view.findViewById(R.id.fragment_color_id_entry_content_content_textview);
                colorIdEntryContentContentTextview.setText(R.string.ColorID_needed_cube);

                TextView buzzerSoundTextview = view.findViewById(R.id.fragment_color_id_entry_buzzer_sound_textview);
                buzzerSoundTextview.setText(R.string.ColorID_beep_cube);

                ImageView mainImageView = view.findViewById(R.id.fragment_color_id_entry_main_imageview);
                mainImageView.setImageResource(R.drawable.hello_color_id_cube);

            }
        }

        View backImageButton = view.findViewById(R.id.fragment_color_id_entry_back_imagebutton);
        // All three views share one listener, which branches on the clicked view's id.
        backImageButton.setOnClickListener(onClickListener);

        View nextButton = view.findViewById(R.id.fragment_color_id_entry_next_button);
        nextButton.setOnClickListener(onClickListener);

        TextView skipTextView = view.findViewById(R.id.fragment_color_id_entry_skip_textview);
        skipTextView.setOnClickListener(onClickListener);
        // ORs in the underline flag so the existing paint flags are kept.
        skipTextView.setPaintFlags(skipTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return view;
    }

    //Listener for UI
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A view whose id is not matched below is ignored.
            if (view.getId() == R.id.fragment_color_id_entry_back_imagebutton) {
                if (iColorIdEntryFragment != null) {
                    iColorIdEntryFragment.iColorIdEntryFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL);
                }
            } else if (view.getId() == R.id.fragment_color_id_entry_next_button) {
                if (iColorIdEntryFragment != null) {
                    iColorIdEntryFragment.iColorIdEntryFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_NEXT);
                }
            } else if (view.getId() == R.id.fragment_color_id_entry_skip_textview) {
                // Skipping is reported the same way as going back, so the host receives the same
                // action for both.
                if (iColorIdEntryFragment != null) {
                    iColorIdEntryFragment.iColorIdEntryFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL);
                }
            }
        }
    };
}
