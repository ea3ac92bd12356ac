/*
 * Shows the color and optional number just assigned to a device, and reports the user's choice
 * back through IColorIdAssignedFragment. newInstance stores the callback, device model, color
 * code, number and first-connection flag in public fields. onCreateView reads those fields to pick
 * the title, the round background, the sticker image and the number text. A color code from 1 to 6
 * selects one of six backgrounds and stickers; when the model says the device is a Cube, the
 * sticker is picked again from the model's own color. The done and back buttons send
 * COLOR_ID_CHANGE_DONE or COLOR_ID_CHANGE_CANCEL to the callback.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.colorid;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

public class ColorIdAssignedFragment extends Fragment {
    /**
     * May be null; onCreateView then skips the Cube check and keeps the stick sticker chosen from
     * the color field.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;
    public boolean firstConnection;
    /**
     * color is a code from 1 to 6 that picks the background and sticker; any other value,
     * including the default 0, leaves the layout's own images. A number of 0 hides the number
     * text.
     */
    public int color, number;
    /**
     * Receives the button outcomes; when it is null, taps do nothing.
     */
    public IColorIdAssignedFragment iColorIdAssignedFragment;

    public interface IColorIdAssignedFragment {
        void iColorIdAssignedFragment(SYSTEM_ENUMS action);
    }

    /**
     * Sets the fields directly rather than through an arguments Bundle, so an instance built with
     * the empty constructor renders with defaults: color 0, number 0 and no device model.
     */
    public static ColorIdAssignedFragment newInstance(IColorIdAssignedFragment iColorIdAssignedFragment, BleDeviceInfoModel bleDeviceInfoModel, int color, int number, boolean firstConnection) {
        ColorIdAssignedFragment colorIdAssignedFragment = new ColorIdAssignedFragment();
        colorIdAssignedFragment.iColorIdAssignedFragment = iColorIdAssignedFragment;
        colorIdAssignedFragment.bleDeviceInfoModel = bleDeviceInfoModel;
        colorIdAssignedFragment.color = color;
        colorIdAssignedFragment.number = number;
        colorIdAssignedFragment.firstConnection = firstConnection;

        return colorIdAssignedFragment;
    }

    public ColorIdAssignedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_color_id_assigned, container, false);

        RelativeLayout colorLayout = view.findViewById(R.id.fragment_color_id_assigned_color_layout);
        TextView numberTextView = view.findViewById(R.id.fragment_color_id_assigned_number_textview);
        ImageView stickerImageView = view.findViewById(R.id.fragment_color_id_assigned_sticker_imageview);

        TextView title = view.findViewById(R.id.fragment_color_id_assigned_title_textview);
        // The first-connection flag only swaps the title text; the rest of the screen is the same
        // in both flows.
        if (firstConnection) {
            title.setText(R.string.Onboard_firstconnect);
        } else {
            title.setText(R.string.ColorID);
        }

        // Each code n maps to round_color_id_(n-1); for example, 3 gives round_color_id_2 with the
        // yellow sticker.
        switch (color) {
            case 1:
                colorLayout.setBackgroundResource(R.drawable.round_color_id_0);
                stickerImageView.setImageResource(R.drawable.sticksticker_red);
                break;
            case 2:
                colorLayout.setBackgroundResource(R.drawable.round_color_id_1);
                stickerImageView.setImageResource(R.drawable.sticksticker_green);
                break;
            case 3:
                colorLayout.setBackgroundResource(R.drawable.round_color_id_2);
                stickerImageView.setImageResource(R.drawable.sticksticker_yellow);
                break;
            case 4:
                colorLayout.setBackgroundResource(R.drawable.round_color_id_3);
                stickerImageView.setImageResource(R.drawable.sticksticker_blue);
                break;
            case 5:
                colorLayout.setBackgroundResource(R.drawable.round_color_id_4);
                stickerImageView.setImageResource(R.drawable.sticksticker_pink);
                break;
            case 6:
                colorLayout.setBackgroundResource(R.drawable.round_color_id_5);
                stickerImageView.setImageResource(R.drawable.sticksticker_purple);
                break;
        }

        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if (number == 0) {
            numberTextView.setVisibility(View.INVISIBLE);
        } else {
            // The number is drawn in white as plain text; for example, number 4 shows as "4".
            numberTextView.setTextColor(Color.parseColor("#FFFFFF"));
            numberTextView.setText(String.valueOf(number));
        }

        // Runs after the color switch, so for a Cube device its choice replaces the background and
        // sticker set above.
        if (bleDeviceInfoModel != null) {
            if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {
                TextView colorIdAssignedTitleTextview = view.findViewById(R.id.fragment_color_id_assigned_content_title_textview);
                colorIdAssignedTitleTextview.setText(R.string.ColorID_attach_cube);

                // Reads the model's color, not the color field, so a Cube's sticker follows the
                // value stored on the model. A model color outside 1 to 6 keeps the images already
                // picked from the color field.
                switch (bleDeviceInfoModel.color) {
                    case 1:
                        colorLayout.setBackgroundResource(R.drawable.round_color_id_0);
                        stickerImageView.setImageResource(R.drawable.cubesticker_red);
                        break;
                    case 2:
                        colorLayout.setBackgroundResource(R.drawable.round_color_id_1);
                        stickerImageView.setImageResource(R.drawable.cubesticker_green);
                        break;
                    case 3:
                        colorLayout.setBackgroundResource(R.drawable.round_color_id_2);
                        stickerImageView.setImageResource(R.drawable.cubesticker_yellow);
                        break;
                    case 4:
                        colorLayout.setBackgroundResource(R.drawable.round_color_id_3);
                        stickerImageView.setImageResource(R.drawable.cubesticker_blue);
                        break;
                    case 5:
                        colorLayout.setBackgroundResource(R.drawable.round_color_id_4);
                        stickerImageView.setImageResource(R.drawable.cubesticker_pink);
                        break;
                    case 6:
                        colorLayout.setBackgroundResource(R.drawable.round_color_id_5);
                        stickerImageView.setImageResource(R.drawable.cubesticker_purple);
                        break;
                }
            }
        }

        // Both buttons only forward an outcome; the host decides which screen comes next.
        View backImageButton = view.findViewById(R.id.fragment_color_id_assigned_back_imagebutton);
        backImageButton.setOnClickListener(backOnClickListener);

        View doneButton = view.findViewById(R.id.fragment_color_id_assigned_done_button);
        doneButton.setOnClickListener(doneOnClickListener);

        return view;
    }

    //Listener for UI
    private View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reports that the user accepted the assignment.
            if (iColorIdAssignedFragment != null) {
                iColorIdAssignedFragment.iColorIdAssignedFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE);
            }
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back is reported as a cancel, not as a separate action.
            if (iColorIdAssignedFragment != null) {
                iColorIdAssignedFragment.iColorIdAssignedFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL);
            }
        }
    };

}
