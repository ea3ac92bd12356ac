/*
 * Lets the user pick a cycle setting among six radio buttons, 1 to 5 or infinite, stored as an
 * index 0 to 5, and reports it through a callback. onCreateDialog wires one listener to all six
 * buttons, reads the saved index from AokSenseLib and checks the matching button. The listener
 * keeps cycleValue equal to the checked button's index and unchecks the other five. Accept sends
 * cycleValue to the callback set by newInstance; Cancel only closes the dialog, so saving is left
 * to the receiver.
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

public class CycleDialogFragment extends DialogFragment {

    /**
     * Receives the index 0 to 5 held when Accept was pressed, where 5 stands for the infinite
     * button.
     */
    public interface ICycleDialogFragment{
        void iCycleDialogFragment(int value);
    }

    private RadioButton radioButtonCycle1;
    private RadioButton radioButtonCycle2;
    private RadioButton radioButtonCycle3;
    private RadioButton radioButtonCycle4;
    private RadioButton radioButtonCycle5;
    private RadioButton radioButtonCycleInfinite;

    /**
     * Starts at 5, the infinite index, but onCreateDialog replaces it with the stored value before
     * any button is checked.
     */
    private int cycleValue = 5;

    /**
     * Use this to build the dialog so the callback is attached; it lives only in the public field,
     * not in the fragment arguments.
     */
    public static CycleDialogFragment newInstance(ICycleDialogFragment iCycleDialogFragment){
        CycleDialogFragment cycleDialogFragment = new CycleDialogFragment();
        cycleDialogFragment.iCycleDialogFragment = iCycleDialogFragment;
        return cycleDialogFragment;
    }

    public ICycleDialogFragment iCycleDialogFragment;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cycle_dialog, null);

        radioButtonCycle1 = (RadioButton) view.findViewById(R.id.fragment_cycle_1_radiobutton);
        radioButtonCycle2 = (RadioButton) view.findViewById(R.id.fragment_cycle_2_radiobutton);
        radioButtonCycle3 = (RadioButton) view.findViewById(R.id.fragment_cycle_3_radiobutton);
        radioButtonCycle4 = (RadioButton) view.findViewById(R.id.fragment_cycle_4_radiobutton);
        radioButtonCycle5 = (RadioButton) view.findViewById(R.id.fragment_cycle_5_radiobutton);
        radioButtonCycleInfinite = (RadioButton) view.findViewById(R.id.fragment_cycle_infinite_radiobutton);

        // Listeners go on before the saved button is checked, so that setChecked runs the listener
        // and the other buttons are cleared.
        radioButtonCycle1.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle2.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle3.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle4.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle5.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycleInfinite.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);


        AokSenseLib aokSenseLib = new AokSenseLib();
        cycleValue = aokSenseLib.getCycle(getActivity());

        // Maps index to button, e.g. a stored 2 checks the third button. A value outside 0 to 5
        // checks nothing and is passed unchanged to the callback if the user accepts without
        // choosing.
        switch(cycleValue){
            case 0: radioButtonCycle1.setChecked(true); break;
            case 1: radioButtonCycle2.setChecked(true); break;
            case 2: radioButtonCycle3.setChecked(true); break;
            case 3: radioButtonCycle4.setChecked(true); break;
            case 4: radioButtonCycle5.setChecked(true); break;
            case 5: radioButtonCycleInfinite.setChecked(true); break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        builder.setTitle(R.string.Set_cycle);


        builder.setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Skips the report when no callback was supplied.
                if(iCycleDialogFragment != null){
                    iCycleDialogFragment.iCycleDialogFragment(cycleValue);
                }
            }
        });


        return builder.create();
    }


    /**
     * Handles check events for all six buttons and keeps at most one of them checked.
     */
    private CompoundButton.OnCheckedChangeListener radioButtonOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Uncheck events, including those fired by the setChecked(false) calls below, return
            // here, which keeps the listener from recursing.
            if(!isChecked){
                return;
            }

            // Each case stores its button's index and unchecks the other five; adding a button
            // means adding its case and an uncheck line in every other case.
            switch(buttonView.getId()){
                case R.id.fragment_cycle_1_radiobutton:
                    cycleValue = 0;
                    radioButtonCycle2.setChecked(false);
                    radioButtonCycle3.setChecked(false);
                    radioButtonCycle4.setChecked(false);
                    radioButtonCycle5.setChecked(false);
                    radioButtonCycleInfinite.setChecked(false);
                    break;
                case R.id.fragment_cycle_2_radiobutton:
                    cycleValue = 1;
                    radioButtonCycle1.setChecked(false);
                    radioButtonCycle3.setChecked(false);
                    radioButtonCycle4.setChecked(false);
                    radioButtonCycle5.setChecked(false);
                    radioButtonCycleInfinite.setChecked(false);
                    break;
                case R.id.fragment_cycle_3_radiobutton:
                    cycleValue = 2;
                    radioButtonCycle1.setChecked(false);
                    radioButtonCycle2.setChecked(false);
                    radioButtonCycle4.setChecked(false);
                    radioButtonCycle5.setChecked(false);
                    radioButtonCycleInfinite.setChecked(false);
                    break;
                case R.id.fragment_cycle_4_radiobutton:
                    cycleValue = 3;
                    radioButtonCycle1.setChecked(false);
                    radioButtonCycle2.setChecked(false);
                    radioButtonCycle3.setChecked(false);
                    radioButtonCycle5.setChecked(false);
                    radioButtonCycleInfinite.setChecked(false);
                    break;
                case R.id.fragment_cycle_5_radiobutton:
                    cycleValue = 4;
                    radioButtonCycle1.setChecked(false);
                    radioButtonCycle2.setChecked(false);
                    radioButtonCycle3.setChecked(false);
                    radioButtonCycle4.setChecked(false);
                    radioButtonCycleInfinite.setChecked(false);
                    break;
                // The infinite button stores 5, one past the last numbered cycle.
                case R.id.fragment_cycle_infinite_radiobutton:
                    cycleValue = 5;
                    radioButtonCycle1.setChecked(false);
                    radioButtonCycle2.setChecked(false);
                    radioButtonCycle3.setChecked(false);
                    radioButtonCycle4.setChecked(false);
                    radioButtonCycle5.setChecked(false);
                    break;
            }
        }
    };



}
