/*
 * Shows the settings menu as a ListView and turns each row tap into an action chosen by its
 * position. A tap either opens a dialog fragment with this fragment as its callback target,
 * reports a navigation result through ISettingsFragment, or calls MainActivity. Most editing rows
 * first pass checkChangeAllowed, which asks MainActivity whether training is running and shows a
 * notice instead if it is. The dialog callbacks this class implements save the chosen value
 * through AokSenseLib and refresh the adapter so the rows show it. The host activity must be
 * MainActivity, since several paths cast to it.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.CompressionDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.CycleDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.GuidelineDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.LanguageDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.ManikinAgeDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.COMPRESSION_GUIDE_SOUND_SPEED;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.Language;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;

/**
 * A simple {@link Fragment} subclass.
 * Callers pass a {@link SettingsFragment.ISettingsFragment}
 * to handle interaction events.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment
        implements LanguageDialogFragment.ILanguageDialogFragment,
        CompressionDialogFragment.ICompressionDialogFragment,
        GuidelineDialogFragment.IGuidelineDialogFragment,
        ManikinAgeDialogFragment.IManikinAgeDialogFragment,
        CycleDialogFragment.ICycleDialogFragment
{

    public interface ISettingsFragment {
        /**
         * Receives navigation results: SETTINGS_MAIN_FRAGMENT_SCORE, SETTINGS_MAIN_MULTIPLE_TYPE
         * or SETTINGS_MAIN_APP_VERSION.
         */
        void iSettingsFragment(SYSTEM_ENUMS result);
    }

    public ISettingsFragment iSettingsFragment;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Set by newInstance. It is passed to the list adapter, and it decides which way the
     * manikin-age row goes.
     */
    public int connectionCount;
    /**
     * Device whose model number keys the per-model manikin age. It may be null, and the
     * manikin-age callback then saves the value globally.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;

    public static SettingsFragment newInstance(ISettingsFragment iSettingsFragment,
                                               int connectionCount,
                                               BleDeviceInfoModel bleDeviceInfoModel) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.iSettingsFragment = iSettingsFragment;
        fragment.connectionCount = connectionCount;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        titleTextView = view.findViewById(R.id.fragment_settings_title_textview);
        settingsListView = view.findViewById(R.id.fragment_settings_main_menu_listview);
        // A new adapter is built each time the view is created, using the connection count the
        // fragment holds at that moment.
        settingsFragmentListviewAdapter = new SettingsFragmentListviewAdapter(getActivity(), connectionCount);
        settingsListView.setAdapter(settingsFragmentListviewAdapter);
        settingsListView.setOnItemClickListener(settingsListViewItemClickListener);

        Log.i("Settings", connectionCount + " count");

        return view;
    }

    private TextView titleTextView;
    private ListView settingsListView;
    private SettingsFragmentListviewAdapter settingsFragmentListviewAdapter;

    private AdapterView.OnItemClickListener settingsListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 1, 2, 4, 5, 6, 8 and 9 have actions; a tap on any other row does nothing
            // here.
            switch (position) {
                // Language row: opens the language picker, whose choice comes back in
                // iLanguageDialogFragment.
                case 1:
                    if (checkChangeAllowed()) {
                        LanguageDialogFragment languageDialog = LanguageDialogFragment.newInstance(SettingsFragment.this);
                        languageDialog.show(getActivity().getSupportFragmentManager(), "LANGUAGE");
                    }
                    break;
                // Score row: asks the host to show the scoring screen; the training check applies
                // here too.
                case 2:
                    if (checkChangeAllowed()) {
                        if (iSettingsFragment != null) iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_SCORE);
                    }
                    break;
                // Guideline row: opens the guideline picker, whose choice comes back in
                // iGuidelineDialogFragment.
                case 4:
                    if (checkChangeAllowed()) {
                        GuidelineDialogFragment guidelineDialog = GuidelineDialogFragment.newInstance(SettingsFragment.this);
                        guidelineDialog.show(getActivity().getSupportFragmentManager(), "GUIDLINE_DIALG");
                    }
                    break;
                // Manikin-age row, branched on the connection count. With 0 the dialog gets a null
                // device; with 1 and a known device it gets that device. Any other count, or 1
                // with no device, reports SETTINGS_MAIN_MULTIPLE_TYPE without the training check.
                // Where the value is saved is decided later by the bleDeviceInfoModel field, not
                // by what the dialog was given.
                case 5:
                    int count = connectionCount;

                    if (count == 0) {
                        if (checkChangeAllowed()) {
                            ManikinAgeDialogFragment manikinAgeDialog = ManikinAgeDialogFragment.newInstance(SettingsFragment.this, null);
                            manikinAgeDialog.show(getActivity().getSupportFragmentManager(), "MANIKIN_AGE_DIAG");
                        }
                    } else if (count == 1 && bleDeviceInfoModel != null) {
                        if (checkChangeAllowed()) {
                            ManikinAgeDialogFragment manikinAgeDialog = ManikinAgeDialogFragment.newInstance(SettingsFragment.this, bleDeviceInfoModel);
                            manikinAgeDialog.show(getActivity().getSupportFragmentManager(), "MANIKIN_AGE_DIAG");
                        }
                    } else {
                        if (iSettingsFragment != null) iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_MAIN_MULTIPLE_TYPE);
                    }
                    break;
                // Cycle row: opens the cycle picker, whose value comes back in
                // iCycleDialogFragment.
                case 6:
                    if (checkChangeAllowed()) {
                        CycleDialogFragment cycleDialog = CycleDialogFragment.newInstance(SettingsFragment.this);
                        cycleDialog.show(getActivity().getSupportFragmentManager(), "CYCLE_DIAG");
                    }
                    break;
                // App-version row: reports straight to the host with no training check, since
                // nothing is changed.
                case 8:
                    if (iSettingsFragment != null) iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_MAIN_APP_VERSION);
                    break;
                // Onboarding row: calls the host activity directly, so the host must be
                // MainActivity.
                case 9:
                    ((MainActivity)getActivity()).showOnBoardView();
                    break;
            }
        }
    };

    // Returns false (and shows a notice) while training is running, true when settings may change
    private boolean checkChangeAllowed() {
        // The training state is read from MainActivity at each call, so the answer follows the
        // current state. Callers open their editor only when this returns true; the notice's OK
        // button does nothing besides closing.
        boolean trainingState = ((MainActivity)getActivity()).getCheckStartTrainingState();

        if (trainingState) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.Title_setChange)
                    .setMessage(R.string.Text_setChange)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { /*Nothing*/ }
                    });
            dialog.show();
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void iLanguageDialogFragment(int code) {

        // The dialog's int code becomes a Language, and that Language's postfix string is both
        // saved and applied as the app locale. Texts already on screen are then set again because
        // they do not change when the locale does.
        String language = Language.getLanguageFromRawInt(code).getPostfix();
        AokSenseLib aokSenseLib = new AokSenseLib();
        aokSenseLib.saveLanguageInfo(getActivity(), language);
        LocalHelper.setAppLocale(getActivity(), language);
        // 変数で保存していたタイトルを更新する
        titleTextView.setText(R.string.Tab_Settings);
        ((MainActivity)getActivity()).updateTabBarLocal();
        // 変更した場合はListViewも更新する
        if (settingsFragmentListviewAdapter != null) {
            settingsFragmentListviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void iCompressionDialogFragment(int value) {
        // 保存
        String text = COMPRESSION_GUIDE_SOUND_SPEED.getEnumFromIntValue(value).toString();
        // The int is turned into its COMPRESSION_GUIDE_SOUND_SPEED constant, and that constant's
        // string form is what gets stored.
        AokSenseLib aokSenseLib = new AokSenseLib();
        aokSenseLib.saveCompressionGuideSoundSpeed(getActivity(), text);

        // The adapter is refreshed only if the view was created, since the adapter is built in
        // onCreateView.
        if (settingsFragmentListviewAdapter != null) {
            settingsFragmentListviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void iGuidelineDialogFragment(int guideline) {
        // 保存
        AokSenseLib aokSenseLib = new AokSenseLib();
        // Stores the guideline, then invalidates the adapter so the list rebuilds with the new
        // value.
        aokSenseLib.saveGuideLine(getActivity(), guideline);
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void iManikinAgeDialogFragment(String patient) {
        // With a known device, the age is stored under its model number; without one, the single
        // global value is stored.
        if (bleDeviceInfoModel != null) {
            AokSenseLib aokSenseLib = new AokSenseLib();
            aokSenseLib.saveMultipleTypePatient(getActivity(), bleDeviceInfoModel.modelNumber, patient);
        } else {
            AokSenseLib aokSenseLib = new AokSenseLib();
            aokSenseLib.savePatient(getActivity(), patient);
        }
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void iCycleDialogFragment(int value) {
        AokSenseLib aokSenseLib = new AokSenseLib();
        // Stores the cycle value, then invalidates the adapter so the row shows it.
        aokSenseLib.saveCycle(getActivity(), value);
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }
}
