/*
 * Shows a metronome-speed picker with three radio buttons for 100, 110 and 120 BPM and reports the
 * chosen value through a callback. On creation it reads the saved speed from AokSenseLib, converts
 * it to an int and checks the matching button. The shared check listener keeps bpm in step with
 * the checked button and unchecks the other two. Accept passes bpm to the callback set by
 * newInstance, while Cancel only closes the dialog, so nothing is saved here.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.COMPRESSION_GUIDE_SOUND_SPEED;

public class CompressionDialogFragment extends DialogFragment {

    /**
     * Callback contract: the receiver gets the BPM held when Accept is pressed, normally 100, 110
     * or 120.
     */
    public interface ICompressionDialogFragment{
        void iCompressionDialogFragment(int compressionGuideSoundSpeedValue);
    }

    private RadioButton radioButton100BPM;
    private RadioButton radioButton110BPM;
    private RadioButton radioButton120BPM;

    /**
     * Current selection in beats per minute; seeded from the stored speed in onCreateDialog and
     * overwritten by the check listener on each new check.
     */
    private int bpm;

    /**
     * Use this instead of the constructor so the callback is attached; it is kept only in the
     * public field, not in the fragment arguments.
     */
    public static CompressionDialogFragment newInstance(ICompressionDialogFragment iCompressionDialogFragment){
        CompressionDialogFragment compressionDialogFragment = new CompressionDialogFragment();
        compressionDialogFragment.iCompressionDialogFragment = iCompressionDialogFragment;
        return compressionDialogFragment;
    }

    public ICompressionDialogFragment iCompressionDialogFragment;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_compression_dialog, null);


        AokSenseLib aokSenseLib = new AokSenseLib();
        this.bpm = COMPRESSION_GUIDE_SOUND_SPEED.getStringToIntValue(aokSenseLib.getCompressionGuideSoundSpeed(getActivity()));

        radioButton100BPM = (RadioButton) view.findViewById(R.id.fragment_compression_metronome_100bpm_radiobutton);
        radioButton110BPM = (RadioButton) view.findViewById(R.id.fragment_compression_metronome_110bpm_radiobutton);
        radioButton120BPM = (RadioButton) view.findViewById(R.id.fragment_compression_metronome_120bpm_radiobutton);

        // The listener is attached before the initial setChecked below, so checking the saved
        // button also runs it and rewrites bpm with the same value.
        radioButton100BPM.setOnCheckedChangeListener(radioButtonOChekcedChangeListener);
        radioButton110BPM.setOnCheckedChangeListener(radioButtonOChekcedChangeListener);
        radioButton120BPM.setOnCheckedChangeListener(radioButtonOChekcedChangeListener);


        // Only the three listed speeds select a button; any other stored value leaves all three
        // unchecked and bpm keeps that value, which Accept would then report unchanged.
        switch(this.bpm){
            case 100: radioButton100BPM.setChecked(true); break;
            case 110: radioButton110BPM.setChecked(true); break;
            case 120: radioButton120BPM.setChecked(true); break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        builder.setTitle(R.string.Set_metronome);

        builder.setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The callback may be null when the fragment was not built through newInstance,
                // and the result is then dropped.
                if(iCompressionDialogFragment != null){
                    iCompressionDialogFragment.iCompressionDialogFragment(bpm);
                }
            }
        });


        return builder.create();
    }



    /**
     * Shared by all three buttons: a button becoming checked sets bpm and clears the other two by
     * hand, so at most one stays checked.
     */
    private CompoundButton.OnCheckedChangeListener radioButtonOChekcedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Uncheck events match no branch and change nothing, including the ones fired by the
            // setChecked(false) calls in these branches, which keeps the listener from recursing.
            if(isChecked && buttonView.getId() == R.id.fragment_compression_metronome_100bpm_radiobutton) {
                bpm = 100;
                radioButton110BPM.setChecked(false);
                radioButton120BPM.setChecked(false);
            }else if(isChecked && buttonView.getId() == R.id.fragment_compression_metronome_110bpm_radiobutton) {
                bpm = 110;
                radioButton100BPM.setChecked(false);
                radioButton120BPM.setChecked(false);
            }else if(isChecked && buttonView.getId() == R.id.fragment_compression_metronome_120bpm_radiobutton) {
                bpm = 120;
                radioButton100BPM.setChecked(false);
                radioButton110BPM.setChecked(false);
            }
        }
    };





}
