/*
 * Shows a screen where the user picks a manikin model for a connected device and reports the
 * result to a caller-supplied callback. newInstance stores the callback, device model and
 * first-connection flag in public fields, and onCreateView then wires every model layout to one
 * shared click listener. It hides the layouts the device's firmware cannot offer, depending on
 * whether proModelState is set. Tapping the model already set on the device, or the back button,
 * reports UNIV_MODEL_FRAGMENT_CANCEL. Tapping any other model opens a confirmation dialog, and
 * confirming it sets the new model through MainActivity before reporting
 * UNIV_MODEL_FRAGMENT_SELECT.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

/**
 * Displays a Universal model selection UI : Little Anne, Little Junior
 */
public class UnivModelCalibrationFragment extends Fragment {
    /**
     * Layout references are assigned only in onCreateView. The click listeners and firmware gating
     * use them, so they are null before the view is created.
     */
    private RelativeLayout littleAnneLaoyut;
    private RelativeLayout littleJuniorLayout;
    private RelativeLayout littleJuniorQcrLayout;
    private RelativeLayout ambuSamLayout;
    private RelativeLayout ambuInstrumentLayout;
    private RelativeLayout braybenLayout;
    private RelativeLayout btLayout;
    private RelativeLayout actarLayout;

    /**
     * Callback that reports the outcome of this screen. In this code the outcome is only ever
     * UNIV_MODEL_FRAGMENT_CANCEL or UNIV_MODEL_FRAGMENT_SELECT. The device model and
     * firstConnection flag are passed back exactly as this fragment received them.
     */
    public interface IUnivModelCalibrationFragment {
        void iUnivModelCalibrationFragment(BleDeviceInfoModel bleDeviceInfoModel, SYSTEM_ENUMS sys , boolean firstConnection);
    }
    /**
     * Every call site checks this for null first, so a fragment without a callback reports
     * nothing. It also never applies a model change from the dialog.
     */
    public IUnivModelCalibrationFragment iUnivModelCalibrationFragment;

    /**
     * Source of the firmware version, the pro flag and the currently set manikin. When it is null,
     * model taps are ignored and no layouts are hidden.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Never read for any decision here; it is only passed back through the callback so the caller
     * can tell which flow opened the screen.
     */
    public boolean firstConnection;

    /**
     * Holds the state in plain fields rather than an arguments Bundle, so a fragment built through
     * this factory is the only kind that has a callback and device model.
     */
    public static UnivModelCalibrationFragment newInstance(IUnivModelCalibrationFragment iUnivModelCalibrationFragment, BleDeviceInfoModel bleDeviceInfoModel, boolean firstConnection) {
        UnivModelCalibrationFragment fragment = new UnivModelCalibrationFragment();
        fragment.iUnivModelCalibrationFragment = iUnivModelCalibrationFragment;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        fragment.firstConnection = firstConnection;
        return fragment;
    }

    /**
     * Inflates the layout, looks up the model rows and attaches listeners, then trims the rows
     * shown based on firmware version. Each row casts to RelativeLayout, so the layout file must
     * use that type for these ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_univ_model_calibration, container, false);
        view.findViewById(R.id.fragment_univ_model_calibration_back_imagebutton).setOnClickListener(cancelOnClickListener);
        littleAnneLaoyut = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_litte_anne_layout);
        littleJuniorLayout = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_litte_junior_layout);
        littleJuniorQcrLayout = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_litte_junior_qcpr_layout);
        ambuSamLayout = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_ambu_sam_layout);
        ambuInstrumentLayout = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_ambu_instrument_layout);
        braybenLayout = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_brayden_layout);
        btLayout = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_bt_layout);
        actarLayout = (RelativeLayout) view.findViewById(R.id.fragment_univ_model_calibration_actar_layout);

        littleAnneLaoyut.setOnClickListener(modelOnClickListener);
        littleJuniorLayout.setOnClickListener(modelOnClickListener);
        littleJuniorQcrLayout.setOnClickListener(modelOnClickListener);
        ambuSamLayout.setOnClickListener(modelOnClickListener);
        ambuInstrumentLayout.setOnClickListener(modelOnClickListener);
        braybenLayout.setOnClickListener(modelOnClickListener);
        btLayout.setOnClickListener(modelOnClickListener);
        actarLayout.setOnClickListener(modelOnClickListener);

        // For non-pro devices the else-if checks rise from 2.2.1 to 2.2.7, so only the lowest
        // matching range applies, and older firmware hides a larger set. For example, firmware
        // 2.2.5 fails the 2.2.1 check and matches the 2.2.6 check, so only the bt and actar rows
        // are hidden. Firmware 2.2.7 or later hides nothing.
        if( bleDeviceInfoModel != null && bleDeviceInfoModel.proModelState == false ) {
            if( AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 2, 2, 1)) {
                littleJuniorQcrLayout.setVisibility(View.GONE);
                ambuInstrumentLayout.setVisibility(View.GONE);
                btLayout.setVisibility(View.GONE);
                actarLayout.setVisibility(View.GONE);
            }else if( AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 2, 2, 6)) {
                btLayout.setVisibility(View.GONE);
                actarLayout.setVisibility(View.GONE);
            }else if( AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 2, 2, 7)) {
                actarLayout.setVisibility(View.GONE);
            }
        }else if( bleDeviceInfoModel != null && bleDeviceInfoModel.proModelState == true ) {
            // For pro devices the two checks are separate ifs, not else-if. Firmware below 1.0.3
            // therefore matches both, and the actar row is hidden twice, which has the same result
            // as hiding it once.
            if( AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 1, 0, 3)) {
                btLayout.setVisibility(View.GONE);
                actarLayout.setVisibility(View.GONE);
            }
            if( AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber, 1, 0, 4)) {
                actarLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * The back button reports a cancel even when bleDeviceInfoModel is null, unlike the model
     * rows.
     */
    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iUnivModelCalibrationFragment != null) {
                iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
            }
        }
    };

    /**
     * One listener serves all eight rows and dispatches on the clicked view's id. An id that
     * matches no branch does nothing.
     */
    private View.OnClickListener modelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a device model there is no current manikin to compare against, so the tap is
            // dropped silently.
            if (bleDeviceInfoModel == null) {
                return;
            }
            // Every branch follows one pattern. If the tapped row's HSManikin matches the device's
            // current hsManikin, nothing needs changing, so the tap is reported as a cancel, not a
            // select. Otherwise the reset confirmation dialog is shown for that row.
            if( v.getId() == R.id.fragment_univ_model_calibration_litte_anne_layout) {
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Anne)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            }else if( v.getId() == R.id.fragment_univ_model_calibration_litte_junior_layout) {
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.LittleJunior)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            }else if( v.getId() == R.id.fragment_univ_model_calibration_litte_junior_qcpr_layout) {
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.LittleJuniorQCPR)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            }else if( v.getId() == R.id.fragment_univ_model_calibration_ambu_sam_layout) {
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.AmbuSam)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            } else if( v.getId() == R.id.fragment_univ_model_calibration_brayden_layout) {
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Brayden)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            }else if( v.getId() == R.id.fragment_univ_model_calibration_ambu_instrument_layout) {
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.AmbuInstrument)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            }else if( v.getId() == R.id.fragment_univ_model_calibration_bt_layout) {
                // This row and the actar row below may be hidden by the firmware gating, so these
                // branches run only on firmware that shows them.
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.BT_CPTA)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            }else if( v.getId() == R.id.fragment_univ_model_calibration_actar_layout) {
                if( bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Actar_D_fib)) {
                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else {
                    showDialog(v);
                }
            }
        }
    };

    /**
     * Asks the user to confirm a model change because the message warns that the kit will be
     * reset. The tapped view is captured so the positive button can tell which row started the
     * dialog.
     */
    private void showDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setCancelable(false) blocks dismissing the dialog with the back key, so the user must
        // choose RESET or cancel.
        builder.setTitle("Reset")
                .setMessage("The kit will be reset if you \nchange the manikin model.")
                .setCancelable(false)
                .setPositiveButton("RESET",
                        new DialogInterface.OnClickListener() {
                            // Runs only when the user confirms. Each branch passes a fixed integer
                            // code for its row to MainActivity.setUnivModel, then reports
                            // UNIV_MODEL_FRAGMENT_SELECT. The model is set before the callback
                            // fires. The cast requires the hosting activity to be MainActivity at
                            // the moment of the click.
                            public void onClick(DialogInterface dialog, int id) {
                                if (iUnivModelCalibrationFragment != null) {
                                    // The id checks mirror those in modelOnClickListener, so a new
                                    // row needs a branch in both places and its own code here.
                                    if( v.getId() == R.id.fragment_univ_model_calibration_litte_anne_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 13);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }else if( v.getId() == R.id.fragment_univ_model_calibration_litte_junior_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 16);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }else if( v.getId() == R.id.fragment_univ_model_calibration_litte_junior_qcpr_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 19);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }else if( v.getId() == R.id.fragment_univ_model_calibration_ambu_sam_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 5);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }else if( v.getId() == R.id.fragment_univ_model_calibration_brayden_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 17);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }else if( v.getId() == R.id.fragment_univ_model_calibration_ambu_instrument_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 18);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }else if( v.getId() == R.id.fragment_univ_model_calibration_bt_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 26);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }else if( v.getId() == R.id.fragment_univ_model_calibration_actar_layout) {
                                        ((MainActivity) getActivity()).setUnivModel(bleDeviceInfoModel, 25);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.Action_cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancelling just closes the dialog; the device model is left
                            // unchanged and the callback is not called, so the selection screen
                            // stays open.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // show() builds and displays the dialog in one step; nothing else keeps a reference to it.
        builder.show();
    }
}
