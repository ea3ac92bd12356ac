/*
 * Shows a language picker dialog with eleven radio buttons, pre-selects the language that
 * AokSenseLib currently reports, and hands the chosen row index to a callback when the user
 * accepts. The index languageRow is the one piece of state shared by the creation code, the
 * checked-change listener and the accept handler. onCreateDialog seeds it from the stored
 * language, each tap on a button overwrites it, and the positive button reads it. The callback is
 * set only through newInstance; if it is null, accepting does nothing.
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
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.Language;

public class LanguageDialogFragment extends DialogFragment {

    /**
     * Row index of the selected language, 0 to 10, in the same order as the button fields below (0
     * for englishRadioButton through 10 for turkeyRadioButton). It starts at 0 but is overwritten
     * in onCreateDialog from the stored language before any button is checked.
     */
    private int languageRow = 0;
    /**
     * Filled by findViewById in onCreateDialog. Listeners are attached only after all eleven
     * lookups, because handling any selection calls setChecked on every one of these fields.
     */
    private RadioButton englishRadioButton;
    private RadioButton koreaRadioButton;

    private RadioButton deutschRadioButton;
    private RadioButton espanolRadioButton;
    private RadioButton francaiseRadioButton;
    private RadioButton chineseRadioButton;
    private RadioButton englishUsRadioButton;
    private RadioButton portugalRadioButton;
    private RadioButton japanRadioButton;
    private RadioButton russiaRadioButton;
    private RadioButton turkeyRadioButton;


    /**
     * Stores the callback directly in the public field rather than in the fragment's arguments
     * Bundle, so the callback exists only on this instance.
     */
    public static LanguageDialogFragment newInstance(ILanguageDialogFragment listener) {
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        fragment.iLanguageDialogFragment = listener;
        return fragment;
    }

    /**
     * Receives the accepted row index, the same 0 to 10 value held in languageRow.
     */
    public interface ILanguageDialogFragment {
        void iLanguageDialogFragment(int language);
    }

    /**
     * Read only by the positive-button handler; when null, accepting is a no-op.
     */
    public LanguageDialogFragment.ILanguageDialogFragment iLanguageDialogFragment;



    /**
     * One listener shared by all eleven buttons keeps exactly one of them checked. When a button
     * becomes checked, the listener records that button's row and unchecks the other ten. For
     * example, tapping japanRadioButton runs the case that sets languageRow to 8 and calls
     * setChecked(false) on the ten others. The button that was checked before then fires this
     * listener again with b false, which is ignored.
     */
    private CompoundButton.OnCheckedChangeListener radioButtonOnCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            // Only the newly checked button acts. The unchecking calls below re-enter this method
            // with b false, and this guard stops them from changing languageRow or starting
            // another round of unchecking.
            if(b == true) {

                // Each case assigns the same row that the switch in onCreateDialog uses to
                // pre-check that button, so the two stay consistent. Adding a language needs a new
                // field, a new case here, one more setChecked(false) in every other case, and a
                // new case in that switch.
                switch (compoundButton.getId()) {

                    case R.id.fragment_language_english_radiobutton : {
                        languageRow = 0;
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);

                        break;
                    }
                    case R.id.fragment_language_korea_radiobutton : {
                        languageRow = 1;
                        englishRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);

                        break;
                    }

                    case R.id.fragment_language_deutsch_radiobutton : {
                        languageRow = 2;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        break;

                    }

                    case R.id.fragment_language_espanol_radiobutton : {
                        languageRow = 3;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        break;

                    }

                    case R.id.fragment_language_francaise_radiobutton : {
                        languageRow = 4;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);

                        break;
                    }

                    case R.id.fragment_language_chinese_radiobutton : {
                        languageRow = 5;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);

                        break;

                    }
                    case R.id.fragment_language_english_us_radiobutton : {
                        languageRow = 6;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        break;

                    }
                    case R.id.fragment_language_portugal_radiobutton : {
                        languageRow = 7;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        break;

                    }
                    case R.id.fragment_language_japan_radiobutton : {
                        languageRow = 8;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        break;

                    }
                    case R.id.fragment_language_russia_radiobutton : {
                        languageRow = 9;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        break;

                    }
                    case R.id.fragment_language_turkey_radiobutton : {
                        languageRow = 10;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);

                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        break;

                    }

                }
            }
        }
    };
    /**
     * Builds the dialog in a fixed order: read the stored language, look up the buttons, attach
     * the listener, pre-check the stored row, then add the title and buttons. The listener must be
     * attached before the pre-check so that checking a button runs the same path as a tap.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, since the view is handed to AlertDialog.Builder.setView rather
        // than attached to a container.
        View view = inflater.inflate(R.layout.fragment_language_dialog, null);

        // The stored language string is turned into a Language value, and its raw integer is used
        // directly as the row index. The enum's raw values must therefore follow the same 0 to 10
        // order as the buttons.
        AokSenseLib lib = new AokSenseLib();
        String language = lib.getLanguageInfo(getActivity());

        Language set = Language.getLanguageFromPostFix(language);

        languageRow = set.getRawIntValue();

        englishRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_english_radiobutton);
        koreaRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_korea_radiobutton);
        deutschRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_deutsch_radiobutton);
        espanolRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_espanol_radiobutton);
        francaiseRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_francaise_radiobutton);
        chineseRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_chinese_radiobutton);
        englishUsRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_english_us_radiobutton);
        portugalRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_portugal_radiobutton);
        japanRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_japan_radiobutton);
        russiaRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_russia_radiobutton);
        turkeyRadioButton = (RadioButton) view.findViewById(R.id.fragment_language_turkey_radiobutton);


        englishRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        koreaRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        deutschRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        espanolRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        francaiseRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        chineseRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        englishUsRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        portugalRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        japanRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        russiaRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        turkeyRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        // Pre-selects the button for the stored row. Because the listener is already attached,
        // this also reassigns the same languageRow and clears the other buttons. A raw value
        // outside 0 to 10 matches no case, so every button stays unchecked while languageRow keeps
        // that value.
        switch(languageRow) {

            case 0: englishRadioButton.setChecked(true); break;
            case 1: koreaRadioButton.setChecked(true); break;
            case 2: deutschRadioButton.setChecked(true); break;
            case 3: espanolRadioButton.setChecked(true); break;
            case 4: francaiseRadioButton.setChecked(true); break;
            case 5: chineseRadioButton.setChecked(true); break;
            case 6: englishUsRadioButton.setChecked(true); break;
            case 7: portugalRadioButton.setChecked(true); break;
            case 8: japanRadioButton.setChecked(true); break;
            case 9: russiaRadioButton.setChecked(true); break;
            case 10: turkeyRadioButton.setChecked(true); break;

        }


        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The cancel handler is empty, so dismissing never calls the callback and any taps made in
        // the dialog are discarded.
        builder.setTitle(R.string.Set_Language)
                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Reports the row that was checked last, or the stored row if the user changed
                // nothing.
                if (iLanguageDialogFragment != null) {

                    iLanguageDialogFragment.iLanguageDialogFragment(languageRow);
                }
            }
        });


        return builder.create();
    }

}
