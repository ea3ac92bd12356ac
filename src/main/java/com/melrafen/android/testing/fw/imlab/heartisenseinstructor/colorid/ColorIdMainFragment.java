/*
 * Hosts the color ID flow: it swaps entry, selecting and assigned screens into
 * R.id.fragment_color_id_main and acts as the callback for all three. onCreateView starts at the
 * entry screen on a first connection, otherwise directly at selection, and starts a Timer that
 * asks MainActivity to sound the device's buzzer. Each child reports an action here. This fragment
 * either replaces the child or, on a final outcome, cancels the timer and passes the action, model
 * and flag to IColorIdMainFragment.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.colorid;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

import java.util.Timer;
import java.util.TimerTask;

public class ColorIdMainFragment extends Fragment implements ColorIdEntryFragment.IColorIdEntryFragment, ColorIdSelectingFragment.IColorIdSelectingFragment, ColorIdAssignedFragment.IColorIdAssignedFragment {
    public BleDeviceInfoModel bleDeviceInfoModel;
    public boolean firstConnection;
    public IColorIdMainFragment iColorIdMainFragment;
    /**
     * Created anew in every onCreateView, and cancelled when the flow ends or the fragment is
     * destroyed.
     */
    private Timer timer;

    public interface IColorIdMainFragment {
        public void iColorIdMainFragment(SYSTEM_ENUMS action, BleDeviceInfoModel bleDeviceInfoModel, boolean firstConnection);
    }

    public ColorIdMainFragment() {
        // Required empty public constructor
    }

    /**
     * bleDeviceInfoModel must be non-null when firstConnection is false, since the selecting
     * screen is then built from its color and number.
     */
    public static ColorIdMainFragment newInstance(IColorIdMainFragment iColorIdMainFragment, BleDeviceInfoModel bleDeviceInfoModel, boolean firstConnection) {
        ColorIdMainFragment colorIdMainFragment = new ColorIdMainFragment();
        colorIdMainFragment.iColorIdMainFragment = iColorIdMainFragment;
        colorIdMainFragment.bleDeviceInfoModel = bleDeviceInfoModel;
        colorIdMainFragment.firstConnection = firstConnection;

        return colorIdMainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_id_main, container, false);

        if (firstConnection) {
            ColorIdEntryFragment colorIdEntryFragment = ColorIdEntryFragment.newInstance(this, bleDeviceInfoModel);
            // Every swap uses the activity's fragment manager and the tag COLOR_ID, so each child
            // replaces the previous one in the same container.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_id_main, colorIdEntryFragment, "COLOR_ID").commit();
        } else {
            // Without a first connection, the entry screen is skipped and selection starts from
            // the model's stored color and number.
            ColorIdSelectingFragment colorIdSelectingFragment = ColorIdSelectingFragment.newInstance(this, bleDeviceInfoModel, bleDeviceInfoModel.color, bleDeviceInfoModel.number, false); //firstConnect is false in selecting
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_id_main, colorIdSelectingFragment, "COLOR_ID").commit();
        }

        // Repeats the buzzer sound on the device every 5 seconds
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; the cast requires the host activity to be
                // MainActivity.
                Log.i("Timer", "Call");
                ((MainActivity) getActivity()).setBuzzerSound(bleDeviceInfoModel);
            }
        };
        timer = new Timer();
        // A delay of 0 fires the first buzzer call at once; later calls follow every 5000 ms.
        timer.schedule(timerTask, 0, 5000);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void iColorIdEntryFragment(SYSTEM_ENUMS action) {
        // Any action other than cancel, such as next, moves on to selection.
        if (action.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL)) {
            if (timer != null) {
                timer.cancel();
            }

            if (iColorIdMainFragment != null) {
                iColorIdMainFragment.iColorIdMainFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL, bleDeviceInfoModel, firstConnection);
            }
        } else {
            ColorIdSelectingFragment colorIdSelectingFragment = ColorIdSelectingFragment.newInstance(this, bleDeviceInfoModel, bleDeviceInfoModel.color, bleDeviceInfoModel.number, firstConnection);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_id_main, colorIdSelectingFragment, "COLOR_ID").commit();
        }
    }

    @Override
    public void iColorIdSelectingFragment(SYSTEM_ENUMS action, int color, int number) {
        if (action.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL)) {
            // During a first connection, cancel from selection steps back to the entry screen and
            // keeps the timer running; otherwise it ends the flow.
            if (firstConnection) {
                ColorIdEntryFragment colorIdEntryFragment = ColorIdEntryFragment.newInstance(this, bleDeviceInfoModel);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_id_main, colorIdEntryFragment, "COLOR_ID").commit();
            } else {
                if (timer != null) {
                    timer.cancel();
                }

                if (iColorIdMainFragment != null) {
                    iColorIdMainFragment.iColorIdMainFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL, bleDeviceInfoModel, firstConnection);
                }
            }
        } else if (action.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_SKIP)) {
            // Skip ends the flow but is reported outward as COLOR_ID_CHANGE_CANCEL.
            if (timer != null) {
                timer.cancel();
            }

            if (iColorIdMainFragment != null) {
                iColorIdMainFragment.iColorIdMainFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL, bleDeviceInfoModel, firstConnection);
            }
        } else if (action.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN)) {
            // The assigned screen gets the new values as arguments; for example, color 3 and
            // number 2 show the yellow background labelled 2.
            ColorIdAssignedFragment colorIdAssignedFragment = ColorIdAssignedFragment.newInstance(this, bleDeviceInfoModel, color, number, firstConnection);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_id_main, colorIdAssignedFragment, "COLOR_ID").commit();

            if (iColorIdMainFragment != null) {
                // The model is updated only when a host callback exists, and the timer keeps
                // running because the flow is not over yet.
                bleDeviceInfoModel.number = number;
                bleDeviceInfoModel.color = color;
                iColorIdMainFragment.iColorIdMainFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN, bleDeviceInfoModel, firstConnection);
            }

            Log.i("ColorId", "Assign");
        }
    }

    @Override
    public void iColorIdAssignedFragment(SYSTEM_ENUMS action) {
        if (action.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL)) {
            // Going back reopens selection with the model's values, which after an assignment are
            // the ones just chosen, for example 3 and 2.
            ColorIdSelectingFragment colorIdSelectingFragment = ColorIdSelectingFragment.newInstance(this, bleDeviceInfoModel, bleDeviceInfoModel.color, bleDeviceInfoModel.number, firstConnection);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_id_main, colorIdSelectingFragment, "COLOR_ID").commit();
        } else {
            // Any action other than cancel counts as done, and this is the only path that reports
            // COLOR_ID_CHANGE_DONE.
            if (timer != null) {
                timer.cancel();
            }

            if (iColorIdMainFragment != null) {
                iColorIdMainFragment.iColorIdMainFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE, bleDeviceInfoModel, firstConnection);
            }
        }
    }


}
