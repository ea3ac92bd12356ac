/*
 * Edits the scoring options stored through AokSenseLib: a compression-to-breath weighting set on a
 * SeekBar, plus three Switches for recoil depth, rate and hands-off time. onCreateView reads the
 * stored values, registers each listener, and only then sets the control's value. That order means
 * any change from the view's current state goes through the same listener that saves it and
 * updates the score labels. Every listener writes straight back through a fresh AokSenseLib, so
 * there is no separate save step. The back button reports SETTINGS_MAIN_FRAGMENT_MAIN through the
 * optional callback.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;

/**
 * A simple {@link Fragment} subclass.
 * Callers pass a {@link ScoreCalculatoinFragment.IScoreCalculatoinFragment}
 * to handle interaction events.
 * Use the {@link ScoreCalculatoinFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ScoreCalculatoinFragment extends Fragment {

    public interface IScoreCalculatoinFragment {
        /**
         * Receives navigation results; here only SETTINGS_MAIN_FRAGMENT_MAIN, from the back
         * button.
         */
        void iScoreCalculatoinFragment(SYSTEM_ENUMS result);
    }

    public IScoreCalculatoinFragment iScoreCalculatoinFragment;

    public ScoreCalculatoinFragment() {
        // Required empty public constructor
    }

    public static ScoreCalculatoinFragment newInstance(IScoreCalculatoinFragment iScoreCalculatoinFragment) {
        ScoreCalculatoinFragment fragment = new ScoreCalculatoinFragment();
        fragment.iScoreCalculatoinFragment = iScoreCalculatoinFragment;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_score_calculatoin, container, false);
        // Stored values are read first so that each control can be set to them after its listener
        // is attached.
        AokSenseLib aokSenseLib = new AokSenseLib();
        int compBreathRatio = aokSenseLib.getCompBreathRatio(getActivity());
        boolean is_recoil = aokSenseLib.getUseCompRecoilDepth(getActivity());
        boolean is_rate = aokSenseLib.getUseCompRate(getActivity());
        boolean is_handsOff = aokSenseLib.getUseHandsofftime(getActivity());

        view.findViewById(R.id.fragment_score_calculation_back_imagebutton).setOnClickListener(backButtonOnClickListener);
        // Both score TextViews must be assigned before setProgress below, because the SeekBar
        // listener writes into them.
        compressValueTextView = view.findViewById(R.id.fragment_score_calculation_compress_score_textview);
        breathValueTextView = view.findViewById(R.id.fragment_score_calculation_breath_score_textview);
        SeekBar compressBreathSeekbar = view.findViewById(R.id.fragment_score_calculation_compress_breath_score_seekbar);
        compressBreathSeekbar.setOnSeekBarChangeListener(compressBreathScoreOnSeekBarChangeListener);
        // A maximum of 20 gives steps of 5 points: progress 0 to 20 maps to compression 0 to 100.
        // Setting the maximum before the progress means a stored ratio above 20 is clamped to 20.
        compressBreathSeekbar.setMax(20);
        // If the stored ratio differs from the bar's current progress, this triggers
        // onProgressChanged, which fills both labels and saves the same value again. If it
        // matches, no callback runs and the labels keep their layout text.
        compressBreathSeekbar.setProgress(compBreathRatio);

        Switch recoilSwitch = view.findViewById(R.id.fragment_score_calculation_recoil_switch);
        recoilSwitch.setOnCheckedChangeListener(recoilOnCheckedChangeListener);
        // The listener is attached before setChecked, so a stored value that changes the switch
        // state is passed through it and saved again. The same order is used for the other two
        // switches.
        recoilSwitch.setChecked(is_recoil);

        Switch rateSwitch = view.findViewById(R.id.fragment_score_calculation_rate_switch);
        rateSwitch.setOnCheckedChangeListener(rateOnCheckedChangeListener);
        rateSwitch.setChecked(is_rate);

        Switch handsOffTimeSwitch = view.findViewById(R.id.fragment_score_calculation_hand_off_time_switch);
        handsOffTimeSwitch.setOnCheckedChangeListener(handOffTimeOnCheckedChangeListener);
        handsOffTimeSwitch.setChecked(is_handsOff);

        return view;

    }

    /**
     * These are assigned in onCreateView and read by the SeekBar listener, so that listener only
     * works once the view exists.
     */
    private TextView compressValueTextView;
    private TextView breathValueTextView;

    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iScoreCalculatoinFragment != null) iScoreCalculatoinFragment.iScoreCalculatoinFragment(SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_MAIN);
        }
    };

    /**
     * Runs on every progress change, whether from a drag or from setProgress, because fromUser is
     * ignored. Each step is saved at once.
     */
    private SeekBar.OnSeekBarChangeListener compressBreathScoreOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AokSenseLib aokSenseLib = new AokSenseLib();
            aokSenseLib.setComBreathRatio(getActivity(), progress);
            // Compression gets progress × 5 points and breathing gets the rest. For example,
            // progress 14 gives 70 for compression and 30 for breathing, and progress 20 gives 100
            // and 0.
            int compValue = progress * 5;
            compressValueTextView.setText(String.valueOf(compValue));
            breathValueTextView.setText(String.valueOf(100 - compValue));

        }

        // Start and stop of a drag need no handling, since each step is already saved in
        // onProgressChanged.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Saves the recoil-depth switch as soon as it flips, including the flip caused by setChecked
     * in onCreateView.
     */
    private CompoundButton.OnCheckedChangeListener recoilOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AokSenseLib aokSenseLib = new AokSenseLib();
            aokSenseLib.HsetUseCompRecoilDepth(getActivity(), isChecked);
        }
    };

    /**
     * Saves the rate switch at each change.
     */
    private CompoundButton.OnCheckedChangeListener rateOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AokSenseLib aokSenseLib = new AokSenseLib();
            aokSenseLib.setUseCompRate(getActivity(), isChecked);
        }
    };

    /**
     * Saves the hands-off-time switch at each change.
     */
    private CompoundButton.OnCheckedChangeListener handOffTimeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AokSenseLib aokSenseLib = new AokSenseLib();
            aokSenseLib.setUseHandsofftime(getActivity(), isChecked);
        }
    };
}
