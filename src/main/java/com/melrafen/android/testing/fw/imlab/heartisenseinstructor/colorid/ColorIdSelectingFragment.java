/*
 * Android fragment where the user picks one of six colour slots and a number from NONE to 9, then
 * reports the choice through a callback. newInstance fills the public fields, and onCreateView
 * reads them when it builds the view: the title, the skip link, the initial highlight and the
 * picker position all come from them. Colour taps and picker scroll stops update the color and
 * number fields. The back, skip and assign controls send an action to the callback, and only
 * assign sends the current color and number. The numberPickerBlockState flag is set by the colour
 * logic and read by the touch listener, so the picker can only be scrolled while a colour is
 * chosen.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.colorid;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

import java.util.ArrayList;
import java.util.List;

import travel.ithaka.android.horizontalpickerlib.PickerLayoutManager;

/**
 * Holds the selection state in plain fields rather than in an arguments bundle, so callers must go
 * through newInstance before the fragment is shown.
 */
public class ColorIdSelectingFragment extends Fragment {
    /**
     * Receives every button action. When it is null, back, skip and assign clicks do nothing.
     */
    public IColorIdSelectingFragment iColorIdSelectingFragment;
    public BleDeviceInfoModel bleDeviceInfoModel;
    // 0 means no color; 1..6 correspond to color0ImageView..color5ImageView
    public int color;
    /**
     * Ranges from 0 to 9, where 0 is the NONE entry. The value equals the item's index in the
     * picker list, so it can be passed straight to smoothScrollToPosition.
     */
    public int number;
    /**
     * When true, the onboarding title is shown and the skip link is visible. When false, the plain
     * colour title is shown and the skip link is hidden.
     */
    public boolean firstConnection;

    private TextView numberTitleTextView;
    private RecyclerView numberPickerRecycleView;
    private ImageView color0ImageView;
    private ImageView color1ImageView;
    private ImageView color2ImageView;
    private ImageView color3ImageView;
    private ImageView color4ImageView;
    private ImageView color5ImageView;

    // When true, touches on the number picker are consumed so it cannot be scrolled
    private boolean numberPickerBlockState = true;

    /**
     * Only copies the arguments into fields. Nothing is read until onCreateView, so fields set
     * here before the view exists decide how it first looks.
     */
    public static ColorIdSelectingFragment newInstance(IColorIdSelectingFragment iColorIdSelectingFragment, BleDeviceInfoModel bleDeviceInfoModel, int color, int number, boolean firstConnection) {
        ColorIdSelectingFragment instance = new ColorIdSelectingFragment();
        instance.iColorIdSelectingFragment = iColorIdSelectingFragment;
        instance.bleDeviceInfoModel = bleDeviceInfoModel;
        instance.color = color;
        instance.number = number;
        instance.firstConnection = firstConnection;
        return instance;
    }

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The callback is checked for null on each click, so a fragment built without one
            // still responds to taps without crashing.
            if(ColorIdSelectingFragment.this.iColorIdSelectingFragment != null) {
                // Cancel always sends zeros for color and number, whatever is currently selected.
                ColorIdSelectingFragment.this.iColorIdSelectingFragment.iColorIdSelectingFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL, 0, 0);
            }
        }
    };
    private View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(ColorIdSelectingFragment.this.iColorIdSelectingFragment != null) {
                // Skip also sends zeros. The skip link is only visible when firstConnection is
                // true.
                ColorIdSelectingFragment.this.iColorIdSelectingFragment.iColorIdSelectingFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_SKIP, 0, 0);
            }
        }
    };
    private View.OnClickListener assignOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(ColorIdSelectingFragment.this.iColorIdSelectingFragment != null) {
                // Sends the live field values, so it reports whatever colour tap or picker scroll
                // happened last. If the colour was cleared after a number was picked, it sends
                // color 0 with that number.
                ColorIdSelectingFragment.this.iColorIdSelectingFragment.iColorIdSelectingFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN, ColorIdSelectingFragment.this.color, ColorIdSelectingFragment.this.number);
            }
        }
    };
    private View.OnTouchListener numberOnClickBlockListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The flag is read on every event, so a colour tap that changes it takes effect at
            // once without registering the listener again. Returning true consumes the event and
            // stops the RecyclerView from handling it.
            return numberPickerBlockState;
        }
    };

    // Tapping the selected color again clears the selection
    private View.OnClickListener colorImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each case checks whether its own slot is already selected. Slot index k matches
            // color value k+1. For example, with color at 3, tapping the id_2 image clears all six
            // images and sets color to 0. Tapping the id_4 image instead shows the marker only on
            // color4ImageView and sets color to 5.
            switch(view.getId()) {
                case R.id.fragment_color_id_selecting_id_0_imageview:
                    if(color == 1) {
                        // Passing resource 0 removes the image, so the selected marker disappears
                        // from every slot.
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 0;
                    } else {
                        // The other five slots are cleared explicitly, so only one slot ever shows
                        // the marker after a tap.
                        color0ImageView.setImageResource(R.drawable.selected_color);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 1;
                    }
                    break;
                case R.id.fragment_color_id_selecting_id_1_imageview:
                    if(color == 2) {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 0;
                    } else {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(R.drawable.selected_color);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 2;
                    }
                    break;
                case R.id.fragment_color_id_selecting_id_2_imageview:
                    if(color == 3) {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 0;
                    } else {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(R.drawable.selected_color);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 3;
                    }
                    break;
                case R.id.fragment_color_id_selecting_id_3_imageview:
                    if(color == 4) {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 0;
                    } else {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(R.drawable.selected_color);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 4;
                    }
                    break;
                case R.id.fragment_color_id_selecting_id_4_imageview:
                    if(color == 5) {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 0;
                    } else {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(R.drawable.selected_color);
                        color5ImageView.setImageResource(0);
                        color = 5;
                    }
                    break;
                case R.id.fragment_color_id_selecting_id_5_imageview:
                    if(color == 6) {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        color = 0;
                    } else {
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(R.drawable.selected_color);
                        color = 6;
                    }
                    break;
            }
            // Runs after every tap, whichever branch ran. Clearing the colour dims the number
            // title and picker to 30% and blocks scrolling. Choosing any colour restores full
            // opacity and unblocks it. The number field itself is not reset here.
            if(color == 0) {
                numberTitleTextView.setAlpha(0.3f);
                numberPickerRecycleView.setAlpha(0.3f);
                numberPickerBlockState = true;
            } else {
                numberTitleTextView.setAlpha(1.0f);
                numberPickerRecycleView.setAlpha(1.0f);
                numberPickerBlockState = false;
            }
        }
    };

    /**
     * Called by the picker layout manager when scrolling stops. The view it receives is cast to
     * TextView, so each item's root view must be a TextView.
     */
    private PickerLayoutManager.onScrollStopListener scrollStopListener = new PickerLayoutManager.onScrollStopListener() {
        @Override
        public void selectedView(View view) {
            String temp = ((TextView)view).getText().toString();
            // Matches the item text against fixed strings. For example, text "7" sets number to 7.
            // Text that matches no branch leaves number unchanged.
            if(temp.compareTo("NONE") == 0) {
                ColorIdSelectingFragment.this.number = 0;
            } else if(temp.compareTo("1") == 0) {
                ColorIdSelectingFragment.this.number = 1;
            } else if(temp.compareTo("2") == 0) {
                ColorIdSelectingFragment.this.number = 2;
            } else if(temp.compareTo("3") == 0) {
                ColorIdSelectingFragment.this.number = 3;
            } else if(temp.compareTo("4") == 0) {
                ColorIdSelectingFragment.this.number = 4;
            } else if(temp.compareTo("5") == 0) {
                ColorIdSelectingFragment.this.number = 5;
            } else if(temp.compareTo("6") == 0) {
                ColorIdSelectingFragment.this.number = 6;
            } else if(temp.compareTo("7") == 0) {
                ColorIdSelectingFragment.this.number = 7;
            } else if(temp.compareTo("8") == 0) {
                ColorIdSelectingFragment.this.number = 8;
            } else if(temp.compareTo("9") == 0) {
                ColorIdSelectingFragment.this.number = 9;
            }
        }
    };


    /**
     * The single callback carries the action plus the color and number to apply. Cancel and skip
     * send 0 for both.
     */
    public interface IColorIdSelectingFragment {
        void iColorIdSelectingFragment(SYSTEM_ENUMS action, int color, int number);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_color_id_selecting, container, false);
        // The title and skip link visibility are decided once, here. Changing firstConnection
        // after the view exists has no effect until the view is created again.
        if(firstConnection) {
            ((TextView)view.findViewById(R.id.fragment_color_id_selecting_title_textview)).setText(R.string.Onboard_firstconnect);
            view.findViewById(R.id.fragment_color_id_selecting_skip_textview).setVisibility(View.VISIBLE);
        } else {
            ((TextView)view.findViewById(R.id.fragment_color_id_selecting_title_textview)).setText(getString(R.string.ColorID));
            view.findViewById(R.id.fragment_color_id_selecting_skip_textview).setVisibility(View.GONE);
        }

        // The screen width is taken from the activity's default display, so the activity must be
        // attached when this runs.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Half-screen padding lets the first and last items scroll to the center
        int horizontalPadding = metrics.widthPixels/2;

        numberTitleTextView = view.findViewById(R.id.fragment_color_id_selecting_number_title_textview);
        numberPickerRecycleView = view.findViewById(R.id.fragment_color_id_selecting_number_recyclerview);
        // Only the left and right sides get padding. For example, a 1080-pixel-wide screen gives
        // 540 pixels on each side.
        numberPickerRecycleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        color0ImageView = view.findViewById(R.id.fragment_color_id_selecting_id_0_imageview);
        color1ImageView = view.findViewById(R.id.fragment_color_id_selecting_id_1_imageview);
        color2ImageView = view.findViewById(R.id.fragment_color_id_selecting_id_2_imageview);
        color3ImageView = view.findViewById(R.id.fragment_color_id_selecting_id_3_imageview);
        color4ImageView = view.findViewById(R.id.fragment_color_id_selecting_id_4_imageview);
        color5ImageView = view.findViewById(R.id.fragment_color_id_selecting_id_5_imageview);
        // One shared listener serves all six images and tells them apart by view id in its switch.
        color0ImageView.setOnClickListener(this.colorImageOnClickListener);
        color1ImageView.setOnClickListener(this.colorImageOnClickListener);
        color2ImageView.setOnClickListener(this.colorImageOnClickListener);
        color3ImageView.setOnClickListener(this.colorImageOnClickListener);
        color4ImageView.setOnClickListener(this.colorImageOnClickListener);
        color5ImageView.setOnClickListener(this.colorImageOnClickListener);

        PickerLayoutManager pickerlayoutManager = new PickerLayoutManager(getActivity(), PickerLayoutManager.HORIZONTAL, false);
        pickerlayoutManager.setChangeAlpha(true);
        pickerlayoutManager.setScaleDownBy(0.99f);
        pickerlayoutManager.setScaleDownDistance(0.8f);

        // The list order sets the mapping between positions and numbers. The NONE label is at
        // position 0 and the digits 1 to 9 are at positions 1 to 9, which scrollStopListener and
        // the smoothScrollToPosition call both rely on.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.none));
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        // The adapter is given the RecyclerView so that tapping an item can scroll that item to
        // the centre.
        PickerAdapter pickerAdapter = new PickerAdapter(getActivity(), list, numberPickerRecycleView);

        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(numberPickerRecycleView);
        numberPickerRecycleView.setLayoutManager(pickerlayoutManager);
        numberPickerRecycleView.setAdapter(pickerAdapter);
        // Centres the number passed to newInstance, as a tap on it does.
        numberPickerRecycleView.smoothScrollToPosition(number);
        pickerlayoutManager.setOnScrollStopListener(scrollStopListener);
        // Registered after the initial scroll has been requested. The block flag set further down
        // then decides whether the user can move the picker.
        numberPickerRecycleView.setOnTouchListener(this.numberOnClickBlockListener);

        // With no model, the default content and buzzer texts stay. With a model,
        // hsModelIdentifier and its hsManikin are dereferenced without a null check, so both must
        // be set.
        if(bleDeviceInfoModel != null && bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube)) {
            ((TextView)view.findViewById(R.id.fragment_color_id_selecting_content_title_textview)).setText(R.string.ColorID_assign_text_cube);
            ((TextView)view.findViewById(R.id.fragment_color_id_selecting_buzzer_sound_textview)).setText(R.string.ColorID_beep_cube);
        }

        // Repeats the dim or enable rule from the colour tap handler, so the first display matches
        // the passed-in colour. It also places the marker on slot color-1, so color 4 highlights
        // color3ImageView. A nonzero value outside 1 to 6 enables the picker but highlights no
        // slot.
        if(color == 0) {
            numberTitleTextView.setAlpha(0.3f);
            numberPickerRecycleView.setAlpha(0.3f);
            numberPickerBlockState = true;
        } else {
            numberTitleTextView.setAlpha(1.0f);
            numberPickerRecycleView.setAlpha(1.0f);
            numberPickerBlockState = false;
            switch(color) {
                case 1:
                    color0ImageView.setImageResource(R.drawable.selected_color);
                    break;
                case 2:
                    color1ImageView.setImageResource(R.drawable.selected_color);
                    break;
                case 3:
                    color2ImageView.setImageResource(R.drawable.selected_color);
                    break;
                case 4:
                    color3ImageView.setImageResource(R.drawable.selected_color);
                    break;
                case 5:
                    color4ImageView.setImageResource(R.drawable.selected_color);
                    break;
                case 6:
                    color5ImageView.setImageResource(R.drawable.selected_color);
                    break;
            }
        }
        view.findViewById(R.id.fragment_color_id_selecting_back_imagebutton).setOnClickListener(backOnClickListener);
        view.findViewById(R.id.fragment_color_id_selecting_assign_button).setOnClickListener(assignOnClickListener);

        // The skip link gets its listener even when it is hidden, so showing it later needs no
        // extra wiring.
        TextView tempTextView = view.findViewById(R.id.fragment_color_id_selecting_skip_textview);
        tempTextView.setOnClickListener(this.skipOnClickListener);
        // OR-ing the flag keeps the paint flags already set and adds an underline.
        tempTextView.setPaintFlags(tempTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return view;
    }

    /**
     * An inner class, so each adapter keeps a reference to its fragment. Its item texts come from
     * the list it was handed, which it stores without copying.
     */
    public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.TextVH> {
        private Context context;
        private List<String> dataList;
        private RecyclerView recyclerView;

        public PickerAdapter(Context context, List<String> dataList, RecyclerView recyclerView) {
            this.context = context;
            this.dataList = dataList;
            this.recyclerView = recyclerView;
        }

        @Override
        public TextVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the item layout with the stored context rather than the parent's context.
            View view = LayoutInflater.from(this.context).inflate(R.layout.fragment_color_id_selecting_recyclerview_textview, parent, false);
            return new TextVH(view);
        }

        @Override
        public void onBindViewHolder(TextVH holder, final int position) {
            // Each bind sets the item's text and replaces its click listener, so a recycled holder
            // always scrolls to the position it currently shows.
            holder.pickerTxt.setText(this.dataList.get(position));
            holder.pickerTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(PickerAdapter.this.recyclerView != null) {
                        // Tapping an item scrolls it to the centre. When scrolling stops,
                        // scrollStopListener picks it up and updates number.
                        PickerAdapter.this.recyclerView.smoothScrollToPosition(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns the size of the current list, which after swapData is the new one.
            return this.dataList.size();
        }

        public void swapData(List<String> dataList) {
            // Replaces the list reference and asks the RecyclerView to rebind every item, which
            // also refreshes each item's stored position.
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        class TextVH extends RecyclerView.ViewHolder {
            TextView pickerTxt;

            public TextVH(View itemView) {
                super(itemView);
                // Looks up R.id.picker_item inside the item view once per holder, so binding does
                // not search again.
                pickerTxt = (TextView) itemView.findViewById(R.id.picker_item);
            }
        }
    }
}
