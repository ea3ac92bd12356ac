/*
 * Shows a dialog for picking the manikin target as adult, child or infant, and passes the chosen
 * one-letter code ("A", "C" or "I") to a callback on accept. The code in manikinType is shared by
 * three parts: onCreateDialog seeds it from AokSenseLib, the checked-change listener overwrites it
 * on each selection, and the accept handler reports it. When a connected device model is supplied,
 * its manikin description also decides which of the three buttons can be chosen.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

import java.util.HashMap;

public class ManikinAgeDialogFragment extends DialogFragment {

    /**
     * Current selection as "A", "C" or "I". onCreateDialog replaces it with whatever AokSenseLib
     * returns, which the code allows to be null.
     */
    private String manikinType = "A";

    private RadioButton radioButtonAdault;
    private RadioButton radioButtonChild;
    private RadioButton radioButtonInfant;
    public BleDeviceInfoModel bleDeviceInfoModel;

    /**
     * bleDeviceInfoModel may be null, in which case onCreateDialog reads the same stored type as
     * for a disconnected device.
     */
    public static ManikinAgeDialogFragment newInstance(IManikinAgeDialogFragment manikinAgeDialogFragment, BleDeviceInfoModel bleDeviceInfoModel) {
        ManikinAgeDialogFragment fragment = new ManikinAgeDialogFragment();
        fragment.iManikinAgeDialogFragment = manikinAgeDialogFragment;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        return fragment;
    }

    public interface IManikinAgeDialogFragment {
        void iManikinAgeDialogFragment(String manikinType);
    }

    public IManikinAgeDialogFragment iManikinAgeDialogFragment;


    private CompoundButton.OnCheckedChangeListener radioButtonOnCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            // Acts only when a button becomes checked. The setChecked(false) calls re-enter with b
            // false and are ignored, so exactly one button stays checked without looping.
            if(b == true) {

                if (compoundButton.getId() == R.id.fragment_manikin_type_adault_radiobutton) {

                    manikinType = "A";
                    radioButtonChild.setChecked(false);
                    radioButtonInfant.setChecked(false);

                }
                else if (compoundButton.getId() == R.id.fragment_manikin_type_child_radiobutton) {

                    manikinType = "C";
                    radioButtonAdault.setChecked(false);
                    radioButtonInfant.setChecked(false);
                }
                else if (compoundButton.getId() == R.id.fragment_manikin_type_infant_radiobutton) {

                    manikinType = "I";
                    radioButtonAdault.setChecked(false);
                    radioButtonChild.setChecked(false);

                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_manikin_age_dialog, null);

        radioButtonAdault = (RadioButton) view.findViewById(R.id.fragment_manikin_type_adault_radiobutton);
        radioButtonChild = (RadioButton) view.findViewById(R.id.fragment_manikin_type_child_radiobutton);
        radioButtonInfant = (RadioButton) view.findViewById(R.id.fragment_manikin_type_infant_radiobutton);
        radioButtonAdault.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonChild.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonInfant.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);

        // The selection is seeded in one of three ways. With no model, or with a disconnected one,
        // the single stored patient type is read. With a connected model, the type stored for its
        // model number is read and the buttons are limited to the ages the manikin allows.
        if (bleDeviceInfoModel == null) {

            AokSenseLib lib = new AokSenseLib();
            manikinType = lib.getPatient(getActivity());

            if (manikinType != null) {
                if (manikinType.compareTo("A") == 0 ) { // 성인(Adault)
                    radioButtonAdault.setChecked(true);

                } else if (manikinType.compareTo("C") == 0 ) { // 소아(Child)
                    radioButtonChild.setChecked(true);

                } else if (manikinType.compareTo("I") == 0 ) { // 영아(Infant)
                    radioButtonInfant.setChecked(true);
                }
            }
        }
        else {


            if(bleDeviceInfoModel.connectionState == false) {

                AokSenseLib lib = new AokSenseLib();
                manikinType = lib.getPatient(getActivity());

                if (manikinType != null) {
                    if (manikinType.compareTo("A") == 0) { // 성인(Adault)
                        radioButtonAdault.setChecked(true);

                    } else if (manikinType.compareTo("C") == 0) { // 소아(Child)
                        radioButtonChild.setChecked(true);

                    } else if (manikinType.compareTo("I") == 0) { // 영아(Infant)
                        radioButtonInfant.setChecked(true);
                    }
                }
            }
            else {
                AokSenseLib lib = new AokSenseLib();
                manikinType = lib.getMultipleTypePatient(getActivity(), bleDeviceInfoModel.modelNumber);
                Log.i("Dialog", "Check model number");
                // All three keys must be present, because get returns null for a missing key and
                // unboxing that null into boolean throws NullPointerException.
                HashMap<String, Boolean> mapAge = bleDeviceInfoModel.hsModelIdentifier.hsManikin.getEnableManikinAge();

                boolean enableAdault = mapAge.get("adult");
                boolean enableChild = mapAge.get("child");
                boolean enableInfant = mapAge.get("infant");

                Log.i("Dialog", enableAdault + " " + enableChild + " " + enableInfant);

                // Enable states are applied only when a stored type exists. With a null type, all
                // three buttons keep the enabled state they have in the layout.
                if (manikinType != null) {


                    if(enableAdault == true)
                        radioButtonAdault.setEnabled(true);
                    else
                        radioButtonAdault.setEnabled(false);

                    if(enableChild == true)
                        radioButtonChild.setEnabled(true);
                    else
                        radioButtonChild.setEnabled(false);

                    if(enableInfant == true)
                        radioButtonInfant.setEnabled(true);
                    else
                        radioButtonInfant.setEnabled(false);


                    // A button is pre-checked only if its age is enabled and its code matches. If
                    // the stored type's age is disabled, no button is checked, yet manikinType
                    // keeps that code, so accepting without a tap reports it.
                    if(enableAdault == true && manikinType.compareTo("A") == 0) { // 성인(Adault)
                        radioButtonAdault.setChecked(true);

                    } else if(enableChild == true && manikinType.compareTo("C") == 0) { // 소아(Child)
                        radioButtonChild.setChecked(true);

                    } else if(enableInfant == true && manikinType.compareTo("I") == 0) { // 영아(Infant)
                        radioButtonInfant.setChecked(true);
                    }
                }
            }
        }



        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(R.string.Set_target)
                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            // Sends manikinType as it stands: the code tapped last, otherwise the seeded value,
            // which is null if AokSenseLib returned null.
            public void onClick(DialogInterface dialog, int id) {

                if (iManikinAgeDialogFragment != null) {

                    iManikinAgeDialogFragment.iManikinAgeDialogFragment(manikinType);
                }
            }
        });

        return builder.create();
    }

}
