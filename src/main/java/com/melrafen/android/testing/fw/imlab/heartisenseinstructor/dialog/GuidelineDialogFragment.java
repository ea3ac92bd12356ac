/*
 * Lets the user pick one CPR guideline code from eleven radio buttons and hands the chosen code to
 * a callback supplied by the caller. onCreateDialog labels the six 2015 rows, finds every button,
 * attaches one shared listener and then checks the button that matches the code read from
 * AokSenseLib. The listener keeps the guideLine field equal to the code of the button checked
 * last, and the accept button passes that field to IGuidelineDialogFragment. Codes 0 to 5 name the
 * paired 2015 options and 8 to 12 the single ones. Nothing is written back here, so the code goes
 * no further than the callback.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;

public class GuidelineDialogFragment extends DialogFragment {

    //  2015 AHA
    private RadioButton radioButton2015AhaBystander, radioButton2015AhaHealthcare;
    //  2015  KACPR
    private RadioButton radioButton2015KacprBystander, radioButton2015KacprHealthcare;
    //  2015 ERC
    private RadioButton radioButton2015ErcBystander, radioButton2015ErcHealthcare;
    //  2019 AHA
    private RadioButton radioButton2019aha;
    //  2015 KACPR
    private RadioButton radioButton2015kacpr;
    //  2015 ERC
    private RadioButton radioButton2015erc;
    //  2016 ARC
    private RadioButton radioButton2016arc;
    //  2018 SRFAC
    private RadioButton radioButton2018srfac;

    /**
     * Current selection code, rewritten by the listener on every check; it starts at 0 but is
     * replaced by the stored code before the dialog is built.
     */
    private int guideLine = 0;

    /**
     * A null callback is accepted, and the accept button then does nothing.
     */
    public static GuidelineDialogFragment newInstance(IGuidelineDialogFragment iGuidelineDialogFragment1) {

        GuidelineDialogFragment guidelineDialogFragment = new GuidelineDialogFragment();
        guidelineDialogFragment.iGuidelineDialogFragment = iGuidelineDialogFragment1;

        return guidelineDialogFragment;
    }

    public IGuidelineDialogFragment iGuidelineDialogFragment;
    /**
     * Receives the selected code; it is called only from the accept button.
     */
    public interface IGuidelineDialogFragment {

        void iGuidelineDialogFragment(int guideLine);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guideline_dialog, null);

        TextView textview2015bystander = view.findViewById(R.id.fragment_guideline_2015_aha_bystander_textview);
        // Each label joins the organisation and year with a localized role string; no separator is
        // added, so any spacing must come from the string resource.
        String text2015AhaBystander = "2015 AHA" + getActivity().getResources().getString(R.string.guideline_Bystander);
        textview2015bystander.setText(text2015AhaBystander);

        TextView textview2015healthcare = view.findViewById(R.id.fragment_guideline_2015_aha_healthcare_provider_textview);
        String text2015AhaHealthcare = "2015 AHA" + getActivity().getResources().getString(R.string.guideline_Provider);
        textview2015healthcare.setText(text2015AhaHealthcare);

        TextView textview2015kacprbystander = view.findViewById(R.id.fragment_guideline_2015_kacpr_bystander_textview);
        String text2015KacprBystander = "2015 KACPR" + getActivity().getResources().getString(R.string.guideline_Bystander);
        textview2015kacprbystander.setText(text2015KacprBystander);

        TextView textview2015kacprhealthcare = view.findViewById(R.id.fragment_guideline_2015_kacpr_healthcare_provider_textview);
        String text2015KacprHealthcare = "2015 KACPR" + getActivity().getResources().getString(R.string.guideline_Provider);
        textview2015kacprhealthcare.setText(text2015KacprHealthcare);

        TextView textview2015ercbystander = view.findViewById(R.id.fragment_guideline_2015_erc_bystander_textview);
        String text2015ErcBystander = "2015 ERC" + getActivity().getResources().getString(R.string.guideline_Bystander);
        textview2015ercbystander.setText(text2015ErcBystander);

        TextView textview2015ercHealthcare = view.findViewById(R.id.fragment_guideline_2015_erc_healthcare_provider_textview);
        String text2015Erc = "2015 ERC" + getActivity().getResources().getString(R.string.guideline_Provider);
        textview2015ercHealthcare.setText(text2015Erc);

        // Every button must be found before the listeners are attached and the preselection below
        // runs, because the listener and uncheckAllBut touch all eleven fields.
        radioButton2015AhaBystander = view.findViewById(R.id.fragment_guideline_2015_aha_bystander);
        radioButton2015AhaHealthcare = view.findViewById(R.id.fragment_guideline_2015_aha_healthcare_provider);

        radioButton2015KacprBystander = view.findViewById(R.id.fragment_guideline_2015_kacpr_bystander);
        radioButton2015KacprHealthcare = view.findViewById(R.id.fragment_guideline_2015_kacpr_healthcare_provider);

        radioButton2015ErcBystander = view.findViewById(R.id.fragment_guideline_2015_erc_bystander);
        radioButton2015ErcHealthcare = view.findViewById(R.id.fragment_guideline_2015_erc_healthcare_provider);

        radioButton2019aha = view.findViewById(R.id.fragment_guideline_2019_aha);
        radioButton2015kacpr = view.findViewById(R.id.fragment_guideline_2015_kacpr);
        radioButton2015erc = view.findViewById(R.id.fragment_guideline_2015_erc);
        radioButton2016arc = view.findViewById(R.id.fragment_guideline_2016_arc);
        radioButton2018srfac = view.findViewById(R.id.fragment_guideline_2018_srfac);

        // One listener serves all eleven buttons and tells them apart by view id.
        radioButton2015AhaBystander.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2015AhaHealthcare.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2015KacprBystander.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2015KacprHealthcare.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2015ErcBystander.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2015ErcHealthcare.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2019aha.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2015kacpr.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2015erc.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2016arc.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButton2018srfac.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);

        AokSenseLib aokSenseLib = new AokSenseLib();
        // Reads the stored code so the dialog opens with it selected. The listeners are attached
        // first, so this check also clears every other button.
        guideLine = aokSenseLib.getGuideLine(getActivity());

        // A stored code with no case, such as 6 or 7, checks no button, and guideLine keeps that
        // value, so pressing accept without touching a button sends it back unchanged. For a known
        // code, setChecked fires the listener, which sets guideLine to that same code again.
        switch (guideLine) {

            case 0:

                radioButton2015AhaBystander.setChecked(true);

                break;

            case 1:

                radioButton2015AhaHealthcare.setChecked(true);

                break;

            case 2:

                radioButton2015KacprBystander.setChecked(true);

                break;

            case 3:

                radioButton2015KacprHealthcare.setChecked(true);

                break;

            case 4:

                radioButton2015ErcBystander.setChecked(true);

                break;

            case 5:

                radioButton2015ErcHealthcare.setChecked(true);

                break;

            case 8:

                radioButton2019aha.setChecked(true);

                break;

            case 9:

                radioButton2015kacpr.setChecked(true);

                break;

            case 10:

                radioButton2015erc.setChecked(true);

                break;

            case 11:

                radioButton2016arc.setChecked(true);

                break;

            case 12:

                radioButton2018srfac.setChecked(true);

                break;

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.Set_guideline)
                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                    // Cancel sends nothing back, so any code picked in the dialog is dropped when
                    // it closes.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do.
                    }
                })
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int accept) {

                        // guideLine holds the code of the last checked button at the moment of the
                        // click.
                        if (iGuidelineDialogFragment != null) {

                            iGuidelineDialogFragment.iGuidelineDialogFragment(guideLine);

                        }
                    }
                });

        return builder.create();

    }

    /**
     * The buttons form two groups that clear each other by hand: the six paired 2015 options, and
     * the five single options. Checking one clears every other button in both groups, so only one
     * button shows as checked, and guideLine holds its code.
     */
    private RadioButton.OnCheckedChangeListener radioButtonOnCheckedChangeListener = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Clearing a button reports isChecked as false, which this test ignores, so the clears
            // below never re-enter the code assignment or loop.
            if (isChecked) {
                // Clears the other ten buttons first; the explicit clears in each branch then
                // reach buttons that are already off, and those stay unchanged. For example, with
                // 2015 AHA bystander checked, tapping 2016 ARC clears the bystander button, whose
                // false event is ignored, and sets guideLine to 11.
                uncheckAllBut(buttonView);
                if (buttonView.getId() == R.id.fragment_guideline_2015_aha_bystander) {

                    // A new button must get a code here and be added to uncheckAllBut; otherwise it
                    // stays checked next to another choice.
                    guideLine = 0;
                    radioButton2015AhaHealthcare.setChecked(false);
                    radioButton2015KacprBystander.setChecked(false);
                    radioButton2015KacprHealthcare.setChecked(false);
                    radioButton2015ErcBystander.setChecked(false);
                    radioButton2015ErcHealthcare.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2015_aha_healthcare_provider) {

                    guideLine = 1;
                    radioButton2015AhaBystander.setChecked(false);
                    radioButton2015KacprBystander.setChecked(false);
                    radioButton2015KacprHealthcare.setChecked(false);
                    radioButton2015ErcBystander.setChecked(false);
                    radioButton2015ErcHealthcare.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2015_kacpr_bystander) {

                    guideLine = 2;
                    radioButton2015AhaBystander.setChecked(false);
                    radioButton2015AhaHealthcare.setChecked(false);
                    radioButton2015KacprHealthcare.setChecked(false);
                    radioButton2015ErcBystander.setChecked(false);
                    radioButton2015ErcHealthcare.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2015_kacpr_healthcare_provider) {

                    guideLine = 3;
                    radioButton2015AhaBystander.setChecked(false);
                    radioButton2015AhaHealthcare.setChecked(false);
                    radioButton2015KacprBystander.setChecked(false);
                    radioButton2015ErcBystander.setChecked(false);
                    radioButton2015ErcHealthcare.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2015_erc_bystander) {

                    guideLine = 4;
                    radioButton2015AhaBystander.setChecked(false);
                    radioButton2015AhaHealthcare.setChecked(false);
                    radioButton2015KacprBystander.setChecked(false);
                    radioButton2015KacprHealthcare.setChecked(false);
                    radioButton2015ErcHealthcare.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2015_erc_healthcare_provider) {

                    guideLine = 5;
                    radioButton2015AhaBystander.setChecked(false);
                    radioButton2015AhaHealthcare.setChecked(false);
                    radioButton2015KacprBystander.setChecked(false);
                    radioButton2015KacprHealthcare.setChecked(false);
                    radioButton2015ErcBystander.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2019_aha) {

                    // The single-option codes start at 8; no button here uses 6 or 7.
                    guideLine = 8;
                    radioButton2015kacpr.setChecked(false);
                    radioButton2015erc.setChecked(false);
                    radioButton2016arc.setChecked(false);
                    radioButton2018srfac.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2015_kacpr) {

                    guideLine = 9;
                    radioButton2019aha.setChecked(false);
                    radioButton2015erc.setChecked(false);
                    radioButton2016arc.setChecked(false);
                    radioButton2018srfac.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2015_erc) {

                    guideLine = 10;
                    radioButton2019aha.setChecked(false);
                    radioButton2015kacpr.setChecked(false);
                    radioButton2016arc.setChecked(false);
                    radioButton2018srfac.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2016_arc) {

                    guideLine = 11;
                    radioButton2019aha.setChecked(false);
                    radioButton2015kacpr.setChecked(false);
                    radioButton2015erc.setChecked(false);
                    radioButton2018srfac.setChecked(false);

                } else if (buttonView.getId() == R.id.fragment_guideline_2018_srfac) {

                    // If a checked button's id matches none of these branches, guideLine stays
                    // unchanged, even though uncheckAllBut has already cleared the other buttons.
                    guideLine = 12;
                    radioButton2019aha.setChecked(false);
                    radioButton2015kacpr.setChecked(false);
                    radioButton2015erc.setChecked(false);
                    radioButton2016arc.setChecked(false);

                }
            }
        }
    };

    /**
     * Clears each of the eleven buttons except keep, compared by reference. All fields must be
     * set, which holds because the only caller is the listener, and it is attached only after the
     * lookups in onCreateDialog.
     */
    private void uncheckAllBut(CompoundButton keep) {
        for (RadioButton button : new RadioButton[]{radioButton2015AhaBystander, radioButton2015AhaHealthcare,
                radioButton2015KacprBystander, radioButton2015KacprHealthcare, radioButton2015ErcBystander,
                radioButton2015ErcHealthcare, radioButton2019aha, radioButton2015kacpr, radioButton2015erc,
                radioButton2016arc, radioButton2018srfac}) {
            if (button != keep) {
                button.setChecked(false);
            }
        }
    }
}
