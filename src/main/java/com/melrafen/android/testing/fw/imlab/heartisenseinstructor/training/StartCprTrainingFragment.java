/*
 * Runs a CPR training session for up to six student slots, labelled A to F and indexed 0 to 5,
 * each showing a CprTrainingSlotFragment bound to one BLE kit's BleDeviceInfoModel. The six flags
 * set by newInstance choose the slots. After the view is built, one LiveData observer per slot
 * creates that slot's fragment on first delivery, ends the slot when its kit disconnects, and adds
 * the slot when an unchosen kit connects mid-session. Slot fragments report back through
 * ICprTrainingSlotFragment: ended slots add their results to a shared list, and once every chosen
 * slot has ended the list goes to the IStartCprTrainingFragment listener. A detail view shows one
 * slot at a time beside a row of shortcut badges styled from each slot's reported state, and
 * slotRecover returns to the grid of all slots.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.ConnectKitDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.CprTrainingFeedResultFragmentDataModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;

/**
 * Use the {@link StartCprTrainingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StartCprTrainingFragment extends Fragment implements CprTrainingSlotFragment.ICprTrainingSlotFragment{

    /**
     * Read once per view creation from AokSenseLib and passed unchanged to every slot fragment
     * made afterwards, including fragments rebuilt by slotRestart and slots that join mid-session.
     */
    private boolean useBreath = false;
    /**
     * True while the single-slot detail view opened by callback code 2 is showing. slotRestart
     * reads it to decide whether a rebuilt fragment must call restartSlotChoose, and slotRecover
     * clears it.
     */
    private boolean showDetailState = false;
    /**
     * Count handed to each new CprTrainingSlotFragment. It starts as the number of chosen slots
     * from setSlotGoneInit and is replaced by the connected-kit count only when a kit joins
     * mid-session. Disconnects and slotRestart leave it unchanged, even though both recount.
     */
    private int connectionCount = 0;
    /**
     * Latest model delivered by each slot's observer, stored before any other step of onChanged.
     * It stays null until the first delivery, and getConnectionCount and slotRecover treat a null
     * model as a disconnected kit.
     */
    private BleDeviceInfoModel bleDeviceInfoModelA = null;
    private BleDeviceInfoModel bleDeviceInfoModelB = null;
    private BleDeviceInfoModel bleDeviceInfoModelC = null;
    private BleDeviceInfoModel bleDeviceInfoModelD = null;
    private BleDeviceInfoModel bleDeviceInfoModelE = null;
    private BleDeviceInfoModel bleDeviceInfoModelF = null;
    /**
     * Obtained in onViewCreated with the activity as scope, so this fragment reads the same six
     * LiveData streams as every other user of that activity-scoped view model.
     */
    private BleDeviceViewModel bleDeviceViewModel;

    // UI
    private TextView titleTextview;
    /**
     * Shows the picked student's name in the detail view; callback code 2 fills it from that
     * slot's model.
     */
    private TextView detailStudentNameTextView;
    private ImageButton backButtonImageButton;
    /**
     * One container per slot, each holding that slot's fragment. Their visibility alone decides
     * which slots appear in the grid and which single slot appears in the detail view.
     */
    private FrameLayout studentSlotAFrameLayout;
    private FrameLayout studentSlotBFrameLayout;
    private FrameLayout studentSlotCFrameLayout;
    private FrameLayout studentSlotDFrameLayout;
    private FrameLayout studentSlotEFrameLayout;
    private FrameLayout studentSlotFFrameLayout;
    /**
     * Header of the detail view. Callback code 2 shows it, and slotRecover makes it INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    private LinearLayout studentDetailLayout;
    /**
     * Row of shortcut badges that only the detail view shows; slotRecover sets it GONE.
     */
    private LinearLayout studentDetailChooseLayout;
    private LinearLayout slotMainLayout;
    /**
     * Results kept from ended slots, with at most one entry per slot-end callback. A new list is
     * made in onCreateView, and this same instance, not a copy, is handed to the listener.
     */
    private ArrayList<CprTrainingFeedResultFragmentDataModel> cprTrainingFeedResultFragmentAdapterArrayList;
    /**
     * Live slot fragments. Each is null until its slot's observer first creates it, is replaced by
     * slotRestart or a mid-session join, and is checked for null before use.
     */
    private CprTrainingSlotFragment cprTrainingSlotAFragment;
    private CprTrainingSlotFragment cprTrainingSlotBFragment;
    private CprTrainingSlotFragment cprTrainingSlotCFragment;
    private CprTrainingSlotFragment cprTrainingSlotDFragment;
    private CprTrainingSlotFragment cprTrainingSlotEFragment;
    private CprTrainingSlotFragment cprTrainingSlotFFragment;
    /**
     * Index 0–5 of the badge drawn as chosen. Callback code 2 sets it; it starts at 0, so slot A's
     * badge uses the chosen style until another slot is picked.
     */
    private int shortcutSlotNumber = 0;

    /**
     * Which slots take part. newInstance sets them; a running slot's flag is cleared when its kit
     * disconnects, and an unchosen slot's flag is set when its kit connects. They are public, so
     * other classes can write them directly.
     */
    public boolean studentA;
    public boolean studentB;
    public boolean studentC;
    public boolean studentD;
    public boolean studentE;
    public boolean studentF;
    /**
     * Gets the result list once every chosen slot has ended. If it is null, nothing is reported.
     */
    public IStartCprTrainingFragment iStartCprTrainingFragment;

    /**
     * Badge views for each slot, built in onCreateView. Each node's main layout carries the shared
     * slot click listener.
     */
    private StudentSlotNode slotAnode;
    private StudentSlotNode slotBnode;
    private StudentSlotNode slotCnode;
    private StudentSlotNode slotDnode;
    private StudentSlotNode slotEnode;
    private StudentSlotNode slotFnode;

    /**
     * Last state each slot reported through the two-argument callback. slotRestart resets it to 0,
     * and shortcutSlotButtonUpdate reads it to pick each badge's drawable and text colour.
     */
    private int slotAButtonState = 0;
    private int slotBButtonState = 0;
    private int slotCButtonState = 0;
    private int slotDButtonState = 0;
    private int slotEButtonState = 0;
    private int slotFButtonState = 0;

    /**
     * Single entry point for events from all six slot fragments; slotNum 0–5 maps to A–F here and
     * in every other switch in this class. Codes other than 1, 2 and 3 do nothing.
     */
    @Override
    public void iCprTrainingSlotFragment(int i, int slotNum, int result, StudentMainDbHelper studentMainDbHelper) {
        // 1: slot ended, 2: slot shortcut chosen, 3: slot restart
        if(i == 1) {
            // A result of -1 or a null helper records nothing, but the done check below still
            // runs, so a slot that ends without a score can still complete the session. Example: A
            // and B are chosen, A ends with a result, then B ends with -1; the list holds one
            // entry, and if both report ended, RESULT_DETAIL is sent.
            if(result != -1 && studentMainDbHelper != null){
                // The letter stored with each result matches the slot index; an index outside 0–5
                // adds nothing.
                switch (slotNum) {
                    case 0:
                        cprTrainingFeedResultFragmentAdapterArrayList.add(new CprTrainingFeedResultFragmentDataModel(slotNum, "A", result, studentMainDbHelper));
                        break;
                    case 1:
                        cprTrainingFeedResultFragmentAdapterArrayList.add(new CprTrainingFeedResultFragmentDataModel(slotNum, "B", result, studentMainDbHelper));
                        break;
                    case 2:
                        cprTrainingFeedResultFragmentAdapterArrayList.add(new CprTrainingFeedResultFragmentDataModel(slotNum, "C", result, studentMainDbHelper));
                        break;
                    case 3:
                        cprTrainingFeedResultFragmentAdapterArrayList.add(new CprTrainingFeedResultFragmentDataModel(slotNum, "D", result, studentMainDbHelper));
                        break;
                    case 4:
                        cprTrainingFeedResultFragmentAdapterArrayList.add(new CprTrainingFeedResultFragmentDataModel(slotNum, "E", result, studentMainDbHelper));
                        break;
                    case 5:
                        cprTrainingFeedResultFragmentAdapterArrayList.add(new CprTrainingFeedResultFragmentDataModel(slotNum, "F", result, studentMainDbHelper));
                        break;
                }
            }

            // Logs the stored slot count beside the number of kept results, which helps when the
            // two disagree after a slot ends without a score.
            Log.i("Slot End Count", connectionCount + " " + cprTrainingFeedResultFragmentAdapterArrayList.size());
            // checkTrainingDone skips slots that are unchosen or have no fragment. So this branch
            // runs once every remaining chosen slot reports ended, and a slot dropped by a
            // disconnect no longer holds it back.
            if(checkTrainingDone()){
                if(iStartCprTrainingFragment != null){
                    // Next screen by number of kept results: exactly one goes to the single-result
                    // detail screen, more than one to the result list, and none back to the
                    // training screen. The same list instance is passed in each case.
                    if(cprTrainingFeedResultFragmentAdapterArrayList.size() > 0){
                        if(cprTrainingFeedResultFragmentAdapterArrayList.size() == 1){
                            iStartCprTrainingFragment.iStartCprTrainingFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT_DETAIL, cprTrainingFeedResultFragmentAdapterArrayList);
                        }else{
                            iStartCprTrainingFragment.iStartCprTrainingFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT, cprTrainingFeedResultFragmentAdapterArrayList);
                        }
                    }else{
                        iStartCprTrainingFragment.iStartCprTrainingFragment(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING, cprTrainingFeedResultFragmentAdapterArrayList);
                    }
                }
            }

        }else if(i == 2){
            // Entering the detail view: the title goes INVISIBLE so it keeps its space, the header
            // and shortcut row are shown, and the slot number is stored so badge highlights and
            // restarts follow the picked slot.
            showDetailState = true;
            titleTextview.setVisibility(View.INVISIBLE);

            studentDetailLayout.setVisibility(View.VISIBLE);
            studentDetailChooseLayout.setVisibility(View.VISIBLE);

            shortcutSlotNumber = slotNum;

            // Only the picked slot's container stays visible. The name comes from that slot's
            // model, which the observers store before any fragment for the slot exists. An index
            // outside 0–5 changes neither containers nor name, though the header is already shown.
            switch (slotNum) {
                case 0:
                    detailStudentNameTextView.setText(bleDeviceInfoModelA.studentName);

                    studentSlotAFrameLayout.setVisibility(View.VISIBLE);
                    studentSlotBFrameLayout.setVisibility(View.GONE);
                    studentSlotCFrameLayout.setVisibility(View.GONE);
                    studentSlotDFrameLayout.setVisibility(View.GONE);
                    studentSlotEFrameLayout.setVisibility(View.GONE);
                    studentSlotFFrameLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    detailStudentNameTextView.setText(bleDeviceInfoModelB.studentName);

                    studentSlotAFrameLayout.setVisibility(View.GONE);
                    studentSlotBFrameLayout.setVisibility(View.VISIBLE);
                    studentSlotCFrameLayout.setVisibility(View.GONE);
                    studentSlotDFrameLayout.setVisibility(View.GONE);
                    studentSlotEFrameLayout.setVisibility(View.GONE);
                    studentSlotFFrameLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    detailStudentNameTextView.setText(bleDeviceInfoModelC.studentName);

                    studentSlotAFrameLayout.setVisibility(View.GONE);
                    studentSlotBFrameLayout.setVisibility(View.GONE);
                    studentSlotCFrameLayout.setVisibility(View.VISIBLE);
                    studentSlotDFrameLayout.setVisibility(View.GONE);
                    studentSlotEFrameLayout.setVisibility(View.GONE);
                    studentSlotFFrameLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    detailStudentNameTextView.setText(bleDeviceInfoModelD.studentName);

                    studentSlotAFrameLayout.setVisibility(View.GONE);
                    studentSlotBFrameLayout.setVisibility(View.GONE);
                    studentSlotCFrameLayout.setVisibility(View.GONE);
                    studentSlotDFrameLayout.setVisibility(View.VISIBLE);
                    studentSlotEFrameLayout.setVisibility(View.GONE);
                    studentSlotFFrameLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    detailStudentNameTextView.setText(bleDeviceInfoModelE.studentName);

                    studentSlotAFrameLayout.setVisibility(View.GONE);
                    studentSlotBFrameLayout.setVisibility(View.GONE);
                    studentSlotCFrameLayout.setVisibility(View.GONE);
                    studentSlotDFrameLayout.setVisibility(View.GONE);
                    studentSlotEFrameLayout.setVisibility(View.VISIBLE);
                    studentSlotFFrameLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    detailStudentNameTextView.setText(bleDeviceInfoModelF.studentName);

                    studentSlotAFrameLayout.setVisibility(View.GONE);
                    studentSlotBFrameLayout.setVisibility(View.GONE);
                    studentSlotCFrameLayout.setVisibility(View.GONE);
                    studentSlotDFrameLayout.setVisibility(View.GONE);
                    studentSlotEFrameLayout.setVisibility(View.GONE);
                    studentSlotFFrameLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // Redraws the badges so the newly picked slot shows its check variant and the others
            // their plain variant.
            shortcutSlotButtonUpdate();

        }else if(i == 3){
            // A restart replaces the slot's fragment with a new instance rather than resetting the
            // old one.
            slotRestart(slotNum);
        }
    }

    /**
     * Stores a slot's reported state by index 0–5 and redraws the badges at once. Any other index
     * stores nothing but still redraws. In the badge styling, states 0, 1 and 2 each have their
     * own look and every other value uses the done look.
     */
    @Override
    public void iCprTrainingSlotFragment(int i, int state) {

        switch (i) {
            case 0:
                slotAButtonState = state;
                break;
            case 1:
                slotBButtonState = state;
                break;
            case 2:
                slotCButtonState = state;
                break;
            case 3:
                slotDButtonState = state;
                break;
            case 4:
                slotEButtonState = state;
                break;
            case 5:
                slotFButtonState = state;
                break;
        }

        shortcutSlotButtonUpdate();
    }

    @Override
    public void iCprTrainingSlotLedFeedbackFragment(int slotNumber, int state) {
        // Must run while attached to a MainActivity, since the cast and the call need that host.
        // Slot number and state are forwarded unchanged.
        MainActivity activity = ((MainActivity) getActivity());
        activity.setLedFeedbackControl(slotNumber, state);
    }

    @Override
    public void iCprTrainingSlotLedFeedbackFragment(int slotNumber, int state, int univenType) {
        // Same forwarding as the two-argument form, with the extra type value passed through
        // unchanged.
        MainActivity activity = ((MainActivity) getActivity());
        activity.setLedFeedbackControl(slotNumber, state, univenType);
    }

    /**
     * Implemented by whoever starts the session. The SYSTEM_ENUMS value is one of three, picked in
     * the slot-end callback from the number of kept results, and the list holds those results.
     */
    public interface IStartCprTrainingFragment
    {
        void iStartCprTrainingFragment(SYSTEM_ENUMS i, ArrayList<CprTrainingFeedResultFragmentDataModel> cprTrainingFeedResultFragmentDataModel);
    }

    /**
     * Holds one slot's badge views: the clickable container, the type label that
     * slotShortCutTextViewStateUpdate restyles, and the colour-id badge with its number text. The
     * class is non-static, so each node keeps a reference to this fragment.
     */
    public class StudentSlotNode{
        public RelativeLayout slotMainLayout;
        public TextView slotStudentTypeTextView;
        public RelativeLayout slotStudentColorIdLayout;
        public TextView slotStudentColorIdTextView;
    }

    /**
     * The framework recreates fragments through this constructor, which sets nothing. A recreated
     * instance therefore has every slot flag false and no listener.
     */
    public StartCprTrainingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StartCprTrainingFragment.
     */
    public static StartCprTrainingFragment newInstance(boolean _slotA, boolean _slotB, boolean _slotC, boolean _slotD, boolean _slotE, boolean _slotF, IStartCprTrainingFragment iStartCprTrainingFragment) {
        // Slot flags and the listener are stored as plain fields on this one instance, not in an
        // arguments Bundle.
        StartCprTrainingFragment fragment = new StartCprTrainingFragment();
        fragment.studentA = _slotA;
        fragment.studentB = _slotB;
        fragment.studentC = _slotC;
        fragment.studentD = _slotD;
        fragment.studentE = _slotE;
        fragment.studentF = _slotF;
        fragment.iStartCprTrainingFragment = iStartCprTrainingFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field and slot node must be assigned here, because onViewCreated then calls
        // setSlotGoneInit and registers the observers, and both use these views without null
        // checks.
        View view = inflater.inflate(R.layout.fragment_start_cpr_training, container, false);

        useBreath = new AokSenseLib().getUseBreath(getActivity());
        // The result list is recreated with the view, so results collected before the view is
        // rebuilt are dropped.
        cprTrainingFeedResultFragmentAdapterArrayList = new ArrayList<>();

        titleTextview = view.findViewById(R.id.fragment_start_cpr_training_title_textview);
        // Title, back arrow and add-kit button share one listener that switches on view id.
        titleTextview.setOnClickListener(topButtonOnClickListener);
        backButtonImageButton = view.findViewById(R.id.fragment_start_cpr_training_back_imagebutton);
        backButtonImageButton.setOnClickListener(topButtonOnClickListener);
        view.findViewById(R.id.fragment_start_cpr_training_add_kit_imagebutton).setOnClickListener(topButtonOnClickListener);

        detailStudentNameTextView = view.findViewById(R.id.fragment_start_cpr_training_detail_student_name_textview);
        studentDetailLayout = view.findViewById(R.id.fragment_start_cpr_training_detail_student_layout);
        studentDetailChooseLayout = view.findViewById(R.id.fragment_start_cpr_training_student_detail_choose_layout);

        studentSlotAFrameLayout = view.findViewById(R.id.fragment_start_cpr_training_slot_a_frame_layout);
        studentSlotBFrameLayout = view.findViewById(R.id.fragment_start_cpr_training_slot_b_frame_layout);
        studentSlotCFrameLayout = view.findViewById(R.id.fragment_start_cpr_training_slot_c_frame_layout);
        studentSlotDFrameLayout = view.findViewById(R.id.fragment_start_cpr_training_slot_d_frame_layout);
        studentSlotEFrameLayout = view.findViewById(R.id.fragment_start_cpr_training_slot_e_frame_layout);
        studentSlotFFrameLayout = view.findViewById(R.id.fragment_start_cpr_training_slot_f_frame_layout);

        // Builds slot A's node; B to F repeat the same four lookups with their own ids. Every main
        // layout gets the same listener, which tells the slots apart by layout id.
        slotAnode = new StudentSlotNode();
        slotAnode.slotMainLayout = view.findViewById(R.id.fragment_start_cpr_training_a_student_main_layout);
        slotAnode.slotStudentTypeTextView = view.findViewById(R.id.fragment_start_cpr_training_a_student_type_textview);
        slotAnode.slotStudentColorIdLayout = view.findViewById(R.id.fragment_start_cpr_training_a_student_color_id_layout);
        slotAnode.slotStudentColorIdTextView = view.findViewById(R.id.fragment_start_cpr_training_a_student_color_id_textview);
        slotAnode.slotMainLayout.setOnClickListener(slotStudentOnClickListener);

        slotBnode = new StudentSlotNode();
        slotBnode.slotMainLayout = view.findViewById(R.id.fragment_start_cpr_training_b_student_main_layout);
        slotBnode.slotStudentTypeTextView = view.findViewById(R.id.fragment_start_cpr_training_b_student_type_textview);
        slotBnode.slotStudentColorIdLayout = view.findViewById(R.id.fragment_start_cpr_training_b_student_color_id_layout);
        slotBnode.slotStudentColorIdTextView = view.findViewById(R.id.fragment_start_cpr_training_b_student_color_id_textview);
        slotBnode.slotMainLayout.setOnClickListener(slotStudentOnClickListener);

        slotCnode = new StudentSlotNode();
        slotCnode.slotMainLayout = view.findViewById(R.id.fragment_start_cpr_training_c_student_main_layout);
        slotCnode.slotStudentTypeTextView = view.findViewById(R.id.fragment_start_cpr_training_c_student_type_textview);
        slotCnode.slotStudentColorIdLayout = view.findViewById(R.id.fragment_start_cpr_training_c_student_color_id_layout);
        slotCnode.slotStudentColorIdTextView = view.findViewById(R.id.fragment_start_cpr_training_c_student_color_id_textview);
        slotCnode.slotMainLayout.setOnClickListener(slotStudentOnClickListener);

        slotDnode = new StudentSlotNode();
        slotDnode.slotMainLayout = view.findViewById(R.id.fragment_start_cpr_training_d_student_main_layout);
        slotDnode.slotStudentTypeTextView = view.findViewById(R.id.fragment_start_cpr_training_d_student_type_textview);
        slotDnode.slotStudentColorIdLayout = view.findViewById(R.id.fragment_start_cpr_training_d_student_color_id_layout);
        slotDnode.slotStudentColorIdTextView = view.findViewById(R.id.fragment_start_cpr_training_d_student_color_id_textview);
        slotDnode.slotMainLayout.setOnClickListener(slotStudentOnClickListener);

        slotEnode = new StudentSlotNode();
        slotEnode.slotMainLayout = view.findViewById(R.id.fragment_start_cpr_training_e_student_main_layout);
        slotEnode.slotStudentTypeTextView = view.findViewById(R.id.fragment_start_cpr_training_e_student_type_textview);
        slotEnode.slotStudentColorIdLayout = view.findViewById(R.id.fragment_start_cpr_training_e_student_color_id_layout);
        slotEnode.slotStudentColorIdTextView = view.findViewById(R.id.fragment_start_cpr_training_e_student_color_id_textview);
        slotEnode.slotMainLayout.setOnClickListener(slotStudentOnClickListener);

        slotFnode = new StudentSlotNode();
        slotFnode.slotMainLayout = view.findViewById(R.id.fragment_start_cpr_training_f_student_main_layout);
        slotFnode.slotStudentTypeTextView = view.findViewById(R.id.fragment_start_cpr_training_f_student_type_textview);
        slotFnode.slotStudentColorIdLayout = view.findViewById(R.id.fragment_start_cpr_training_f_student_color_id_layout);
        slotFnode.slotStudentColorIdTextView = view.findViewById(R.id.fragment_start_cpr_training_f_student_color_id_textview);
        slotFnode.slotMainLayout.setOnClickListener(slotStudentOnClickListener);

        slotMainLayout = view.findViewById(R.id.fragment_start_cpr_training_slot_main_layout);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides unchosen slots and stores the chosen count before any observer is registered, so
        // the first slot fragments are built with that count.
        connectionCount = setSlotGoneInit();
        // Needs an attached activity, because the view model is scoped to it.
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);

        // Observers are tied to this fragment's lifecycle, not the view's. If a LiveData already
        // holds a value, it is delivered once the fragment is active, which is when each chosen
        // slot's first fragment gets created.
        bleDeviceViewModel.getBluetoothAdeviceMutableLiveData().observe(this, bleAdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothBdeviceMutableLiveData().observe(this, bleBdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothCdeviceMutableLiveData().observe(this, bleCdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothDdeviceMutableLiveData().observe(this, bleDdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothEdeviceMutableLiveData().observe(this, bleEdeviceViewModelObserver);
        bleDeviceViewModel.getBluetoothFdeviceMutableLiveData().observe(this, bleFdeviceViewModelObserver);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Asks for confirmation before ending every running slot. The dialog is not cancelable, so
     * back or an outside tap does not close it and one of its two buttons must be pressed; Cancel
     * does nothing.
     */
    public void backButtonOnClickEvent()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.end_session)
                .setMessage(R.string.Text_endsession)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK ends each chosen slot that has not already ended.
                        slotAllEnd();
                    }
                })
                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();
    }

    /**
     * Handles the three header controls, told apart by view id.
     */
    private View.OnClickListener topButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                // Tapping the title opens the same non-cancelable end-session confirmation as
                // backButtonOnClickEvent.
                case R.id.fragment_start_cpr_training_title_textview:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.end_session)
                            .setMessage(R.string.Text_endsession)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    slotAllEnd();
                                }
                            })
                            .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    dialog.show();
                    break;
                // The back arrow leaves the detail view and restores the grid of all connected,
                // chosen slots.
                case R.id.fragment_start_cpr_training_back_imagebutton:
                    slotRecover();
                    break;
                case R.id.fragment_start_cpr_training_add_kit_imagebutton:
                    // The add-kit dialog opens only while fewer than six kits are connected.
                    // getConnectionCount also refreshes which badges are visible while it counts.
                    // Example: four connected kits give 4, so the dialog opens; six give 6 and the
                    // tap does nothing.
                    if(getConnectionCount() < 6){
                        ConnectKitDialogFragment newFragment = new ConnectKitDialogFragment();
                        // Shown through the activity's fragment manager under a fixed tag.
                        newFragment.show(getActivity().getSupportFragmentManager(), "GUIDLINE_DIALG");
                    }
                    break;
            }
        }
    };

    /**
     * Styles a Button from a slot state. When choose is true, the check variant is used with white
     * text; otherwise the plain variant is used with a text colour per state. States 0, 1 and 2
     * each have their own drawable, and any other value, negatives included, gets the done
     * drawable.
     */
    private void slotButtonStateUpdate(Button button, boolean choose, int state){
        if(choose){
            if(state == 0){
                button.setBackgroundResource(R.drawable.button_bg_round_f_check);
                button.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else if(state == 1){
                button.setBackgroundResource(R.drawable.button_bg_round_c_check);
                button.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else if(state == 2){
                button.setBackgroundResource(R.drawable.button_bg_round_a_check);
                button.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else {
                button.setBackgroundResource(R.drawable.button_bg_round_slot_done_check);
                button.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        }else{
            if(state == 0){
                button.setBackgroundResource(R.drawable.button_bg_round_f);
                button.setTextColor(getActivity().getResources().getColor(R.color.black_30));
            }else if(state == 1){
                button.setBackgroundResource(R.drawable.button_bg_round_c);
                button.setTextColor(getActivity().getResources().getColor(R.color.green_90));
            }else if(state == 2){
                button.setBackgroundResource(R.drawable.button_bg_round_a);
                button.setTextColor(getActivity().getResources().getColor(R.color.hs_90));
            }else {
                button.setBackgroundResource(R.drawable.button_bg_round_slot_done);
                button.setTextColor(getActivity().getResources().getColor(R.color.black_60));
            }
        }
    }

    /**
     * Same state-to-style table as slotButtonStateUpdate, applied to a badge TextView. Example:
     * state 1 with choose true gives button_bg_round_c_check with white text; state 1 with choose
     * false gives button_bg_round_c with green_90 text; state 7 with choose false gives
     * button_bg_round_slot_done with black_60 text.
     */
    private void slotShortCutTextViewStateUpdate(TextView slotShortCutTextView, boolean choose, int state){

        if(choose){
            if(state == 0){
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_f_check);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else if(state == 1){
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_c_check);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else if(state == 2){
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_a_check);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else {
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_slot_done_check);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        }else{
            if(state == 0){
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_f);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.black_30));
            }else if(state == 1){
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_c);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.green_90));
            }else if(state == 2){
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_a);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_90));
            }else {
                slotShortCutTextView.setBackgroundResource(R.drawable.button_bg_round_slot_done);
                slotShortCutTextView.setTextColor(getActivity().getResources().getColor(R.color.black_60));
            }
        }

    }

    /**
     * Redraws all six badges, hidden ones included, and marks only shortcutSlotNumber as chosen;
     * each badge uses its own slot's last reported state. If shortcutSlotNumber is outside 0–5,
     * every badge is left as it was.
     */
    private void shortcutSlotButtonUpdate(){
        switch (shortcutSlotNumber) {
            case 0:
                slotShortCutTextViewStateUpdate(slotAnode.slotStudentTypeTextView, true, slotAButtonState);
                slotShortCutTextViewStateUpdate(slotBnode.slotStudentTypeTextView, false, slotBButtonState);
                slotShortCutTextViewStateUpdate(slotCnode.slotStudentTypeTextView, false, slotCButtonState);
                slotShortCutTextViewStateUpdate(slotDnode.slotStudentTypeTextView, false, slotDButtonState);
                slotShortCutTextViewStateUpdate(slotEnode.slotStudentTypeTextView, false, slotEButtonState);
                slotShortCutTextViewStateUpdate(slotFnode.slotStudentTypeTextView, false, slotFButtonState);
                break;
            case 1:
                slotShortCutTextViewStateUpdate(slotAnode.slotStudentTypeTextView, false, slotAButtonState);
                slotShortCutTextViewStateUpdate(slotBnode.slotStudentTypeTextView, true, slotBButtonState);
                slotShortCutTextViewStateUpdate(slotCnode.slotStudentTypeTextView, false, slotCButtonState);
                slotShortCutTextViewStateUpdate(slotDnode.slotStudentTypeTextView, false, slotDButtonState);
                slotShortCutTextViewStateUpdate(slotEnode.slotStudentTypeTextView, false, slotEButtonState);
                slotShortCutTextViewStateUpdate(slotFnode.slotStudentTypeTextView, false, slotFButtonState);
                break;
            case 2:
                slotShortCutTextViewStateUpdate(slotAnode.slotStudentTypeTextView, false, slotAButtonState);
                slotShortCutTextViewStateUpdate(slotBnode.slotStudentTypeTextView, false, slotBButtonState);
                slotShortCutTextViewStateUpdate(slotCnode.slotStudentTypeTextView, true, slotCButtonState);
                slotShortCutTextViewStateUpdate(slotDnode.slotStudentTypeTextView, false, slotDButtonState);
                slotShortCutTextViewStateUpdate(slotEnode.slotStudentTypeTextView, false, slotEButtonState);
                slotShortCutTextViewStateUpdate(slotFnode.slotStudentTypeTextView, false, slotFButtonState);
                break;
            case 3:
                slotShortCutTextViewStateUpdate(slotAnode.slotStudentTypeTextView, false, slotAButtonState);
                slotShortCutTextViewStateUpdate(slotBnode.slotStudentTypeTextView, false, slotBButtonState);
                slotShortCutTextViewStateUpdate(slotCnode.slotStudentTypeTextView, false, slotCButtonState);
                slotShortCutTextViewStateUpdate(slotDnode.slotStudentTypeTextView, true, slotDButtonState);
                slotShortCutTextViewStateUpdate(slotEnode.slotStudentTypeTextView, false, slotEButtonState);
                slotShortCutTextViewStateUpdate(slotFnode.slotStudentTypeTextView, false, slotFButtonState);
                break;
            case 4:
                slotShortCutTextViewStateUpdate(slotAnode.slotStudentTypeTextView, false, slotAButtonState);
                slotShortCutTextViewStateUpdate(slotBnode.slotStudentTypeTextView, false, slotBButtonState);
                slotShortCutTextViewStateUpdate(slotCnode.slotStudentTypeTextView, false, slotCButtonState);
                slotShortCutTextViewStateUpdate(slotDnode.slotStudentTypeTextView, false, slotDButtonState);
                slotShortCutTextViewStateUpdate(slotEnode.slotStudentTypeTextView, true, slotEButtonState);
                slotShortCutTextViewStateUpdate(slotFnode.slotStudentTypeTextView, false, slotFButtonState);
                break;
            case 5:
                slotShortCutTextViewStateUpdate(slotAnode.slotStudentTypeTextView, false, slotAButtonState);
                slotShortCutTextViewStateUpdate(slotBnode.slotStudentTypeTextView, false, slotBButtonState);
                slotShortCutTextViewStateUpdate(slotCnode.slotStudentTypeTextView, false, slotCButtonState);
                slotShortCutTextViewStateUpdate(slotDnode.slotStudentTypeTextView, false, slotDButtonState);
                slotShortCutTextViewStateUpdate(slotEnode.slotStudentTypeTextView, false, slotEButtonState);
                slotShortCutTextViewStateUpdate(slotFnode.slotStudentTypeTextView, true, slotFButtonState);
                break;
        }
    }

    /**
     * A badge tap is passed to that slot's fragment through slotChoose, and a slot with no
     * fragment ignores it. This listener itself changes no view and does not touch
     * shortcutSlotNumber.
     */
    private View.OnClickListener slotStudentOnClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.fragment_start_cpr_training_a_student_main_layout:
                    if(cprTrainingSlotAFragment != null){
                        cprTrainingSlotAFragment.slotChoose();
                    }
                    break;
                case R.id.fragment_start_cpr_training_b_student_main_layout:

                    if(cprTrainingSlotBFragment != null){
                        cprTrainingSlotBFragment.slotChoose();
                    }

                    break;
                case R.id.fragment_start_cpr_training_c_student_main_layout:

                    if(cprTrainingSlotCFragment != null) {
                        cprTrainingSlotCFragment.slotChoose();
                    }
                    break;
                case R.id.fragment_start_cpr_training_d_student_main_layout:

                    if(cprTrainingSlotDFragment != null){
                        cprTrainingSlotDFragment.slotChoose();
                    }

                    break;
                case R.id.fragment_start_cpr_training_e_student_main_layout:

                    if(cprTrainingSlotEFragment != null){
                        cprTrainingSlotEFragment.slotChoose();
                    }

                    break;
                case R.id.fragment_start_cpr_training_f_student_main_layout:

                    if(cprTrainingSlotFFragment != null){
                        cprTrainingSlotFFragment.slotChoose();
                    }

                    break;
            }
        }
    };

    /**
     * Goes through A to F and ends each chosen slot that has a fragment and has not ended yet.
     * Slots already ended are skipped, so endSlot is not called twice for them.
     */
    private void slotAllEnd(){
        if(studentA && cprTrainingSlotAFragment != null){
            if(!cprTrainingSlotAFragment.checkSlotEnd()){
                cprTrainingSlotAFragment.endSlot();
            }
        }

        if(studentB && cprTrainingSlotBFragment != null){
            if(!cprTrainingSlotBFragment.checkSlotEnd()){
                cprTrainingSlotBFragment.endSlot();
            }
        }

        if(studentC && cprTrainingSlotCFragment != null){
            if(!cprTrainingSlotCFragment.checkSlotEnd()){
                cprTrainingSlotCFragment.endSlot();
            }
        }

        if(studentD && cprTrainingSlotDFragment != null){
            if(!cprTrainingSlotDFragment.checkSlotEnd()){
                cprTrainingSlotDFragment.endSlot();
            }
        }

        if(studentE && cprTrainingSlotEFragment != null){
            if(!cprTrainingSlotEFragment.checkSlotEnd()){
                cprTrainingSlotEFragment.endSlot();
            }
        }

        if(studentF && cprTrainingSlotFFragment != null){
            if(!cprTrainingSlotFFragment.checkSlotEnd()){
                cprTrainingSlotFFragment.endSlot();
            }
        }
    }

    /**
     * Rebuilds one slot with a new fragment for the same kit model; used for callback code 3.
     */
    private void slotRestart(int slotNum){

        // The return value is not used. The call only refreshes badge visibility, and the new
        // fragment gets the stored connectionCount field.
        getConnectionCount();

        switch (slotNum) {
            // Drops the old reference, builds a new fragment from the stored count, useBreath and
            // the slot's current model, and swaps it into the container with commit(), which runs
            // later rather than at once. In the detail view, restartSlotChoose is then called on
            // the new instance. The slot's state goes back to 0.
            case 0:
                cprTrainingSlotAFragment = null;
                cprTrainingSlotAFragment = CprTrainingSlotFragment.newInstance(this.connectionCount, useBreath, bleDeviceInfoModelA, StartCprTrainingFragment.this);
                // All six slots use the same fragment tag, so the tag cannot tell slots apart; the
                // cprTrainingSlot fields are the only per-slot handle.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_a_frame_layout, cprTrainingSlotAFragment, "CPR_TRAINING_RESULT").commit();

                if(showDetailState){
                    cprTrainingSlotAFragment.restartSlotChoose();
                }

                slotAButtonState = 0;
                break;
            case 1:
                cprTrainingSlotBFragment = null;
                cprTrainingSlotBFragment = CprTrainingSlotFragment.newInstance(this.connectionCount, useBreath, bleDeviceInfoModelB, StartCprTrainingFragment.this);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_b_frame_layout, cprTrainingSlotBFragment, "CPR_TRAINING_RESULT").commit();

                if(showDetailState){
                    cprTrainingSlotBFragment.restartSlotChoose();
                }

                slotBButtonState = 0;
                break;
            case 2:
                cprTrainingSlotCFragment = null;
                cprTrainingSlotCFragment = CprTrainingSlotFragment.newInstance(this.connectionCount, useBreath, bleDeviceInfoModelC, StartCprTrainingFragment.this);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_c_frame_layout, cprTrainingSlotCFragment, "CPR_TRAINING_RESULT").commit();

                if(showDetailState){
                    cprTrainingSlotCFragment.restartSlotChoose();
                }

                slotCButtonState = 0;
                break;
            case 3:
                cprTrainingSlotDFragment = null;
                cprTrainingSlotDFragment = CprTrainingSlotFragment.newInstance(this.connectionCount, useBreath, bleDeviceInfoModelD, StartCprTrainingFragment.this);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_d_frame_layout, cprTrainingSlotDFragment, "CPR_TRAINING_RESULT").commit();

                if(showDetailState){
                    cprTrainingSlotDFragment.restartSlotChoose();
                }

                slotDButtonState = 0;
                break;
            case 4:
                cprTrainingSlotEFragment = null;
                cprTrainingSlotEFragment = CprTrainingSlotFragment.newInstance(this.connectionCount, useBreath, bleDeviceInfoModelE, StartCprTrainingFragment.this);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_e_frame_layout, cprTrainingSlotEFragment, "CPR_TRAINING_RESULT").commit();

                if(showDetailState){
                    cprTrainingSlotEFragment.restartSlotChoose();
                }

                slotEButtonState = 0;
                break;
            case 5:
                cprTrainingSlotFFragment = null;
                cprTrainingSlotFFragment = CprTrainingSlotFragment.newInstance(this.connectionCount, useBreath, bleDeviceInfoModelF, StartCprTrainingFragment.this);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_f_frame_layout, cprTrainingSlotFFragment, "CPR_TRAINING_RESULT").commit();

                if(showDetailState){
                    cprTrainingSlotFFragment.restartSlotChoose();
                }

                slotFButtonState = 0;
                break;
        }

        // Redraws the badges because the restarted slot's state is now 0.
        shortcutSlotButtonUpdate();
    }

    /**
     * True unless some chosen slot with a fragment reports it has not ended. Unchosen slots and
     * slots without a fragment count as ended, so with nothing chosen, or before any fragment
     * exists, the result is true. Example: A and B are chosen, A has ended and B is running,
     * giving false; once B's kit disconnects, studentB is false and the result becomes true.
     */
    private boolean checkTrainingDone(){

        boolean trainingDone = true;

        if(studentA && cprTrainingSlotAFragment != null){
            if(!cprTrainingSlotAFragment.checkSlotEnd()){
                trainingDone = false;
            }
        }

        if(studentB && cprTrainingSlotBFragment != null){
            if(!cprTrainingSlotBFragment.checkSlotEnd()){
                trainingDone = false;
            }
        }

        if(studentC && cprTrainingSlotCFragment != null){
            if(!cprTrainingSlotCFragment.checkSlotEnd()){
                trainingDone = false;
            }
        }

        if(studentD && cprTrainingSlotDFragment != null){
            if(!cprTrainingSlotDFragment.checkSlotEnd()){
                trainingDone = false;
            }
        }

        if(studentE && cprTrainingSlotEFragment != null){
            if(!cprTrainingSlotEFragment.checkSlotEnd()){
                trainingDone = false;
            }
        }

        if(studentF && cprTrainingSlotFFragment != null){
            if(!cprTrainingSlotFFragment.checkSlotEnd()){
                trainingDone = false;
            }
        }

        return trainingDone;
    }

    /**
     * Called once from onViewCreated. Hides the container and badge of every unchosen slot, shows
     * the container of every chosen slot, and returns how many are chosen. Badges of chosen slots
     * keep their layout visibility until getConnectionCount runs. Example: A, C and D chosen
     * returns 3.
     */
    private int setSlotGoneInit(){

        int slotCount = 0;

        if(!studentA){
            studentSlotAFrameLayout.setVisibility(View.GONE);
            slotAnode.slotMainLayout.setVisibility(View.GONE);
        }else{
            slotCount++;
            studentSlotAFrameLayout.setVisibility(View.VISIBLE);
        }

        if(!studentB){
            studentSlotBFrameLayout.setVisibility(View.GONE);
            slotBnode.slotMainLayout.setVisibility(View.GONE);
        }else{
            studentSlotBFrameLayout.setVisibility(View.VISIBLE);
            slotCount++;
        }

        if(!studentC){
            studentSlotCFrameLayout.setVisibility(View.GONE);
            slotCnode.slotMainLayout.setVisibility(View.GONE);
        }else{
            studentSlotCFrameLayout.setVisibility(View.VISIBLE);
            slotCount++;
        }

        if(!studentD){
            studentSlotDFrameLayout.setVisibility(View.GONE);
            slotDnode.slotMainLayout.setVisibility(View.GONE);
        }else{
            studentSlotDFrameLayout.setVisibility(View.VISIBLE);
            slotCount++;
        }

        if(!studentE){
            studentSlotEFrameLayout.setVisibility(View.GONE);
            slotEnode.slotMainLayout.setVisibility(View.GONE);
        }else{
            studentSlotEFrameLayout.setVisibility(View.VISIBLE);
            slotCount++;
        }

        if(!studentF){
            studentSlotFFrameLayout.setVisibility(View.GONE);
            slotFnode.slotMainLayout.setVisibility(View.GONE);
        }else{
            studentSlotFFrameLayout.setVisibility(View.VISIBLE);
            slotCount++;
        }

        return slotCount;
    }

    /**
     * Counts kits whose model exists and whose connectionState is true, shows those slots' badges
     * and hides the rest; a slot with no model yet is hidden. The local count shadows the field,
     * which this method never writes. Example: A connected, B disconnected and C to F still null
     * returns 1, with only A's badge visible.
     */
    private int getConnectionCount(){

        int connectionCount = 0;

        if(bleDeviceInfoModelA != null) {
            if (bleDeviceInfoModelA.connectionState) {
                connectionCount++;
                slotAnode.slotMainLayout.setVisibility(View.VISIBLE);
            } else {
                slotAnode.slotMainLayout.setVisibility(View.GONE);
            }
        }else{
            slotAnode.slotMainLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelB != null){
            if(bleDeviceInfoModelB.connectionState){
                connectionCount++;
                slotBnode.slotMainLayout.setVisibility(View.VISIBLE);
            }else{
                slotBnode.slotMainLayout.setVisibility(View.GONE);
            }
        }else{
            slotBnode.slotMainLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelC != null){
            if(bleDeviceInfoModelC.connectionState){
                connectionCount++;
                slotCnode.slotMainLayout.setVisibility(View.VISIBLE);
            }else{
                slotCnode.slotMainLayout.setVisibility(View.GONE);
            }
        }else{
            slotCnode.slotMainLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelD != null){
            if(bleDeviceInfoModelD.connectionState){
                connectionCount++;
                slotDnode.slotMainLayout.setVisibility(View.VISIBLE);
            }else{
                slotDnode.slotMainLayout.setVisibility(View.GONE);
            }
        }else{
            slotDnode.slotMainLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelE != null){
            if(bleDeviceInfoModelE.connectionState){
                connectionCount++;
                slotEnode.slotMainLayout.setVisibility(View.VISIBLE);
            }else{
                slotEnode.slotMainLayout.setVisibility(View.GONE);
            }
        }else{
            slotEnode.slotMainLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelF != null){
            if(bleDeviceInfoModelF.connectionState){
                connectionCount++;
                slotFnode.slotMainLayout.setVisibility(View.VISIBLE);
            }else{
                slotFnode.slotMainLayout.setVisibility(View.GONE);
            }
        }else{
            slotFnode.slotMainLayout.setVisibility(View.GONE);
        }

        return connectionCount;
    }

    /**
     * Recounts connected kits, which also refreshes badge visibility, and passes that count
     * through setCprTrainingViewType to every slot fragment that exists, chosen or not.
     */
    private void slotFragmentTrainingTypeUpdate(){
        int connCount = getConnectionCount();

        if(cprTrainingSlotAFragment != null){
            cprTrainingSlotAFragment.setCprTrainingViewType(connCount);
        }

        if(cprTrainingSlotBFragment != null){
            cprTrainingSlotBFragment.setCprTrainingViewType(connCount);
        }

        if(cprTrainingSlotCFragment != null){
            cprTrainingSlotCFragment.setCprTrainingViewType(connCount);
        }

        if(cprTrainingSlotDFragment != null){
            cprTrainingSlotDFragment.setCprTrainingViewType(connCount);
        }

        if(cprTrainingSlotEFragment != null){
            cprTrainingSlotEFragment.setCprTrainingViewType(connCount);
        }

        if(cprTrainingSlotFFragment != null){
            cprTrainingSlotFFragment.setCprTrainingViewType(connCount);
        }
    }

    /**
     * Leaves the detail view and re-lays out the grid. A slot's container is shown only if its
     * model exists, the slot is chosen and its kit is connected, and that slot's fragment then
     * gets recoverSlot; every other container is hidden. The observers also call this after a kit
     * joins or leaves.
     */
    private void slotRecover(){
        if(bleDeviceInfoModelA != null) {
            if(studentA && bleDeviceInfoModelA.connectionState) {
                studentSlotAFrameLayout.setVisibility(View.VISIBLE);

                if(cprTrainingSlotAFragment != null){
                    cprTrainingSlotAFragment.recoverSlot();
                }
            } else {
                studentSlotAFrameLayout.setVisibility(View.GONE);
            }
        }else{
            studentSlotAFrameLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelB != null) {
            if(studentB && bleDeviceInfoModelB.connectionState) {
                studentSlotBFrameLayout.setVisibility(View.VISIBLE);

                if(cprTrainingSlotBFragment != null){
                    cprTrainingSlotBFragment.recoverSlot();
                }

            } else {
                studentSlotBFrameLayout.setVisibility(View.GONE);
            }
        }else{
            studentSlotBFrameLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelC != null) {
            if(studentC && bleDeviceInfoModelC.connectionState) {
                studentSlotCFrameLayout.setVisibility(View.VISIBLE);

                if(cprTrainingSlotCFragment != null){
                    cprTrainingSlotCFragment.recoverSlot();
                }

            } else {
                studentSlotCFrameLayout.setVisibility(View.GONE);
            }
        }else{
            studentSlotCFrameLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelD != null) {
            if(studentD && bleDeviceInfoModelD.connectionState) {
                studentSlotDFrameLayout.setVisibility(View.VISIBLE);

                if(cprTrainingSlotDFragment != null){
                    cprTrainingSlotDFragment.recoverSlot();
                }

            } else {
                studentSlotDFrameLayout.setVisibility(View.GONE);
            }
        }else{
            studentSlotDFrameLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelE != null) {
            if(studentE && bleDeviceInfoModelE.connectionState) {
                studentSlotEFrameLayout.setVisibility(View.VISIBLE);

                if(cprTrainingSlotEFragment != null){
                    cprTrainingSlotEFragment.recoverSlot();
                }

            } else {
                studentSlotEFrameLayout.setVisibility(View.GONE);
            }
        }else{
            studentSlotEFrameLayout.setVisibility(View.GONE);
        }

        if(bleDeviceInfoModelF != null) {
            if(studentF && bleDeviceInfoModelF.connectionState) {
                studentSlotFFrameLayout.setVisibility(View.VISIBLE);

                if(cprTrainingSlotFFragment != null){
                    cprTrainingSlotFFragment.recoverSlot();
                }

            } else {
                studentSlotFFrameLayout.setVisibility(View.GONE);
            }
        }else{
            studentSlotFFrameLayout.setVisibility(View.GONE);
        }

        // The shortcut row goes GONE but the header only INVISIBLE, keeping its space; then the
        // title returns and the detail flag is cleared.
        studentDetailChooseLayout.setVisibility(View.GONE);
        studentDetailLayout.setVisibility(View.INVISIBLE);
        titleTextview.setVisibility(View.VISIBLE);
        showDetailState = false;
    }

    /**
     * Handles every new model for slot A, and B to F follow the same pattern with their own
     * fields. The model's fields are read without a null check, so the LiveData must deliver
     * non-null models.
     */
    private Observer<BleDeviceInfoModel> bleAdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel _bleDeviceInfoModelA) {
            bleDeviceInfoModelA = _bleDeviceInfoModelA;
            // Four cases. Chosen with no fragment: build the first fragment. Chosen with a
            // fragment: end the slot if the kit disconnected. Unchosen and connected: add the slot
            // mid-session. Unchosen and disconnected: drop the reference. When the first fragment
            // for a chosen slot is built, the kit's connection state is not checked.
            if(studentA){

                if(cprTrainingSlotAFragment == null){
                    // Uses the connectionCount field, which at this point is the chosen-slot count
                    // from setSlotGoneInit.
                    cprTrainingSlotAFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelA, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_a_frame_layout, cprTrainingSlotAFragment, "CPR_TRAINING_RESULT").commit();

                    // Badge rules: hidden when colour ids are unsupported or the colour is 0.
                    // Otherwise the badge is drawn with getColorIdBackGround and shows the number
                    // unless it is 0. Example: colour 3 with number 2 shows round_short_id_2
                    // labelled "2"; colour 3 with number 0 shows the badge with its text hidden.
                    boolean colorIdSupport = bleDeviceInfoModelA.colorIdSupport;
                    int colorId = bleDeviceInfoModelA.color;
                    int number = bleDeviceInfoModelA.number;
                    // slotAnode is built in onCreateView before any observer exists, so the null
                    // branch only logs.
                    if (slotAnode != null) {
                        if (colorIdSupport) {
                            if (colorId == 0) {
                                slotAnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            } else {
                                slotAnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotAnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if (number == 0) {
                                    slotAnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                } else {
                                    slotAnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotAnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        } else {
                            slotAnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);

                        }
                        Log.i("SlotANode", "Not Null");
                    } else {
                        Log.i("SlotANode", "Null");
                    }
                }else{

                    // A connected update for a slot that already has a fragment changes nothing.
                    // On disconnect the flag is cleared first, which removes the slot from
                    // checkTrainingDone, slotAllEnd and slotRecover. Then the slot is ended, its
                    // container hidden, the other fragments given the new count and the grid
                    // rebuilt.
                    if(!bleDeviceInfoModelA.connectionState){
                        studentA = false;
                        cprTrainingSlotAFragment.endSlot();
                        studentSlotAFrameLayout.setVisibility(View.GONE);
                        slotFragmentTrainingTypeUpdate();
                        slotRecover();
                    }
                }
            }else{
                // An unchosen slot's kit connected. The stored count is refreshed first so the new
                // fragment is built with the current number of connected kits; then the slot is
                // marked chosen and its fragment placed and shown.
                if(bleDeviceInfoModelA.connectionState){
                    connectionCount = getConnectionCount();
                    studentA = true;
                    cprTrainingSlotAFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelA, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_a_frame_layout, cprTrainingSlotAFragment, "CPR_TRAINING_RESULT").commit();
                    studentSlotAFrameLayout.setVisibility(View.VISIBLE);


                    // Same badge rules as on first creation, applied to the kit that just joined.
                    boolean colorIdSupport = bleDeviceInfoModelA.colorIdSupport;
                    int colorId = bleDeviceInfoModelA.color;
                    int number = bleDeviceInfoModelA.number;
                    if(slotAnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotAnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotAnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotAnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotAnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotAnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotAnode.slotStudentColorIdTextView.setText(String.valueOf(number));

                                }
                            }
                        }else {
                            slotAnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                        Log.i("SlotANode", "Not Null");
                    }else{
                        Log.i("SlotANode", "Null");
                    }

                    // After the join, every fragment gets the new count, slotRecover closes any
                    // open detail view and re-lays out the grid, and
                    // MainActivity.startSensorNotify follows, which needs a MainActivity host.
                    slotFragmentTrainingTypeUpdate();
                    slotRecover();
                    ((MainActivity)getActivity()).startSensorNotify();
                }else{
                    // Only the reference is cleared and the container hidden. No transaction here
                    // removes a fragment already placed in the container.
                    studentA = false;
                    cprTrainingSlotAFragment = null;
                    studentSlotAFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Slot B follows slot A's four cases, without the node logging.
     */
    private Observer<BleDeviceInfoModel> bleBdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel _bleDeviceInfoModelB) {
            bleDeviceInfoModelB = _bleDeviceInfoModelB;
            if(studentB){
                // First delivery for chosen slot B: the fragment is built with the stored count,
                // whatever the kit's connection state.
                if(cprTrainingSlotBFragment == null){
                    cprTrainingSlotBFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelB, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_b_frame_layout, cprTrainingSlotBFragment, "CPR_TRAINING_RESULT").commit();

                    // Badge rules as for A: hidden without colour-id support or with colour 0, and
                    // the number is shown only when it is not 0.
                    boolean colorIdSupport = bleDeviceInfoModelB.colorIdSupport;
                    int colorId = bleDeviceInfoModelB.color;
                    int number = bleDeviceInfoModelB.number;
                    if(slotBnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotBnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotBnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotBnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotBnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotBnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotBnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotBnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                }else{
                    // B's kit dropped while running: the flag is cleared before endSlot, so the
                    // done check and slotRecover already skip B.
                    if(!bleDeviceInfoModelB.connectionState){
                        studentB = false;
                        cprTrainingSlotBFragment.endSlot();
                        studentSlotBFrameLayout.setVisibility(View.GONE);
                        slotFragmentTrainingTypeUpdate();
                        slotRecover();
                    }
                }
            }else{
                // B's kit connected while B was unchosen: recount, join, place the fragment and
                // show its container.
                if(bleDeviceInfoModelB.connectionState){
                    connectionCount = getConnectionCount();
                    studentB = true;
                    cprTrainingSlotBFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelB, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_b_frame_layout, cprTrainingSlotBFragment, "CPR_TRAINING_RESULT").commit();
                    studentSlotBFrameLayout.setVisibility(View.VISIBLE);

                    boolean colorIdSupport = bleDeviceInfoModelB.colorIdSupport;
                    int colorId = bleDeviceInfoModelB.color;
                    int number = bleDeviceInfoModelB.number;
                    if(slotBnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotBnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotBnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotBnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotBnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotBnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotBnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotBnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Pushes the new count to all fragments, closes any open detail view and
                    // starts sensor notifications on the host.
                    slotFragmentTrainingTypeUpdate();
                    slotRecover();
                    ((MainActivity)getActivity()).startSensorNotify();
                }else{
                    // B stays out of the session; its reference is cleared and its container
                    // hidden.
                    studentB = false;
                    cprTrainingSlotBFragment = null;
                    studentSlotBFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Slot C follows the same four cases as slot A.
     */
    private Observer<BleDeviceInfoModel> bleCdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel _bleDeviceInfoModelC) {

            bleDeviceInfoModelC = _bleDeviceInfoModelC;

            if(studentC){
                // First fragment for chosen slot C, built with the count from setSlotGoneInit and
                // placed in C's container.
                if(cprTrainingSlotCFragment == null){
                    cprTrainingSlotCFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelC, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_c_frame_layout, cprTrainingSlotCFragment, "CPR_TRAINING_RESULT").commit();

                    // Colour badge for C under the same rules as A.
                    boolean colorIdSupport = bleDeviceInfoModelC.colorIdSupport;
                    int colorId = bleDeviceInfoModelC.color;
                    int number = bleDeviceInfoModelC.number;
                    if(slotCnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotCnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotCnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotCnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotCnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotCnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotCnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotCnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                }else{
                    // Disconnect of a running C: clear the flag, end the slot, hide it, pass the
                    // recount to the other fragments, then rebuild the grid.
                    if(!bleDeviceInfoModelC.connectionState){
                        studentC = false;
                        cprTrainingSlotCFragment.endSlot();
                        studentSlotCFrameLayout.setVisibility(View.GONE);
                        slotFragmentTrainingTypeUpdate();
                        slotRecover();
                    }
                }
            }else{
                // Mid-session join for C: the stored count is recomputed before the new fragment
                // is built.
                if(bleDeviceInfoModelC.connectionState){
                    connectionCount = getConnectionCount();
                    studentC = true;
                    cprTrainingSlotCFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelC, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_c_frame_layout, cprTrainingSlotCFragment, "CPR_TRAINING_RESULT").commit();
                    studentSlotCFrameLayout.setVisibility(View.VISIBLE);

                    boolean colorIdSupport = bleDeviceInfoModelC.colorIdSupport;
                    int colorId = bleDeviceInfoModelC.color;
                    int number = bleDeviceInfoModelC.number;
                    if(slotCnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotCnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotCnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotCnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotCnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotCnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotCnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotCnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Same follow-up as any join: recount to all fragments, grid rebuilt, sensor
                    // notifications started on MainActivity.
                    slotFragmentTrainingTypeUpdate();
                    slotRecover();
                    ((MainActivity)getActivity()).startSensorNotify();
                }else{
                    // Disconnected update for an unchosen C clears the reference and hides the
                    // container only.
                    studentC = false;
                    cprTrainingSlotCFragment = null;
                    studentSlotCFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Slot D follows the same four cases as slot A.
     */
    private Observer<BleDeviceInfoModel> bleDdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel _bleDeviceInfoModelD) {
            bleDeviceInfoModelD = _bleDeviceInfoModelD;
            if(studentD){
                // First fragment for chosen slot D, built from the stored count without checking
                // the kit's connection state.
                if(cprTrainingSlotDFragment == null){
                    cprTrainingSlotDFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelD, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_d_frame_layout, cprTrainingSlotDFragment, "CPR_TRAINING_RESULT").commit();

                    // Colour badge for D under the same rules as A.
                    boolean colorIdSupport = bleDeviceInfoModelD.colorIdSupport;
                    int colorId = bleDeviceInfoModelD.color;
                    int number = bleDeviceInfoModelD.number;
                    if(slotDnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotDnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotDnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotDnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotDnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotDnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotDnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotDnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                }else{
                    // A running D whose kit disconnects leaves the session; clearing studentD
                    // first lets the session finish without it.
                    if(!bleDeviceInfoModelD.connectionState){
                        studentD = false;
                        cprTrainingSlotDFragment.endSlot();
                        studentSlotDFrameLayout.setVisibility(View.GONE);
                        slotFragmentTrainingTypeUpdate();
                        slotRecover();
                    }
                }
            }else{
                // D's kit connected while D was unchosen: recount, mark chosen, place the
                // fragment, show the container.
                if(bleDeviceInfoModelD.connectionState){
                    connectionCount = getConnectionCount();
                    studentD = true;
                    cprTrainingSlotDFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelD, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_d_frame_layout, cprTrainingSlotDFragment, "CPR_TRAINING_RESULT").commit();
                    studentSlotDFrameLayout.setVisibility(View.VISIBLE);

                    boolean colorIdSupport = bleDeviceInfoModelD.colorIdSupport;
                    int colorId = bleDeviceInfoModelD.color;
                    int number = bleDeviceInfoModelD.number;
                    if(slotDnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotDnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotDnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotDnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotDnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotDnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotDnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotDnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Updates every fragment's count, closes any open detail view and starts
                    // sensor notifications on the host activity.
                    slotFragmentTrainingTypeUpdate();
                    slotRecover();
                    ((MainActivity)getActivity()).startSensorNotify();
                }else{
                    // Unchosen, disconnected D: reference cleared and container hidden.
                    studentD = false;
                    cprTrainingSlotDFragment = null;
                    studentSlotDFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Slot E follows the same four cases as slot A.
     */
    private Observer<BleDeviceInfoModel> bleEdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel _bleDeviceInfoModelE) {
            bleDeviceInfoModelE = _bleDeviceInfoModelE;
            if(studentE){
                // First fragment for chosen slot E, built with the chosen-slot count stored at
                // view creation.
                if(cprTrainingSlotEFragment == null){
                    cprTrainingSlotEFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelE, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_e_frame_layout, cprTrainingSlotEFragment, "CPR_TRAINING_RESULT").commit();

                    // Colour badge for E under the same rules as A.
                    boolean colorIdSupport = bleDeviceInfoModelE.colorIdSupport;
                    int colorId = bleDeviceInfoModelE.color;
                    int number = bleDeviceInfoModelE.number;
                    if(slotEnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotEnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotEnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotEnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotEnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotEnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotEnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotEnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                }else{
                    // Running E lost its kit: flag cleared, slot ended, container hidden,
                    // remaining fragments told the new count, grid rebuilt.
                    if(!bleDeviceInfoModelE.connectionState){
                        studentE = false;
                        cprTrainingSlotEFragment.endSlot();
                        studentSlotEFrameLayout.setVisibility(View.GONE);
                        slotFragmentTrainingTypeUpdate();
                        slotRecover();
                    }
                }
            }else{
                // Mid-session join for E, with the stored count refreshed before the fragment is
                // built.
                if(bleDeviceInfoModelE.connectionState){
                    connectionCount = getConnectionCount();
                    studentE = true;
                    cprTrainingSlotEFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelE, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_e_frame_layout, cprTrainingSlotEFragment, "CPR_TRAINING_RESULT").commit();
                    studentSlotEFrameLayout.setVisibility(View.VISIBLE);

                    boolean colorIdSupport = bleDeviceInfoModelE.colorIdSupport;
                    int colorId = bleDeviceInfoModelE.color;
                    int number = bleDeviceInfoModelE.number;
                    if(slotEnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotEnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotEnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotEnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotEnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotEnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotEnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotEnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Join follow-up: recount to all fragments, grid rebuilt and sensor
                    // notifications started.
                    slotFragmentTrainingTypeUpdate();
                    slotRecover();
                    ((MainActivity)getActivity()).startSensorNotify();
                }else{
                    // Unchosen, disconnected E: reference cleared and container hidden.
                    studentE = false;
                    cprTrainingSlotEFragment = null;
                    studentSlotEFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Slot F follows the same four cases as slot A.
     */
    private Observer<BleDeviceInfoModel> bleFdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel _bleDeviceInfoModelF) {
            bleDeviceInfoModelF = _bleDeviceInfoModelF;
            if(studentF){
                // First fragment for chosen slot F, built with the stored count and placed in F's
                // container.
                if(cprTrainingSlotFFragment == null){
                    cprTrainingSlotFFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelF, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_f_frame_layout, cprTrainingSlotFFragment, "CPR_TRAINING_RESULT").commit();

                    // Colour badge for F under the same rules as A.
                    boolean colorIdSupport = bleDeviceInfoModelF.colorIdSupport;
                    int colorId = bleDeviceInfoModelF.color;
                    int number = bleDeviceInfoModelF.number;
                    if(slotFnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotFnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotFnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotFnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotFnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotFnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotFnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotFnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                }else{
                    // Running F lost its kit: clearing studentF first removes it from the done
                    // check before the slot is ended and the grid rebuilt.
                    if(!bleDeviceInfoModelF.connectionState){
                        studentF = false;
                        cprTrainingSlotFFragment.endSlot();
                        studentSlotFFrameLayout.setVisibility(View.GONE);
                        slotFragmentTrainingTypeUpdate();
                        slotRecover();
                    }
                }
            }else{
                // F's kit connected while F was unchosen: refresh the stored count, mark F chosen
                // and place its fragment.
                if(bleDeviceInfoModelF.connectionState){
                    connectionCount = getConnectionCount();
                    studentF = true;
                    cprTrainingSlotFFragment = CprTrainingSlotFragment.newInstance(connectionCount, useBreath, bleDeviceInfoModelF, StartCprTrainingFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_start_cpr_training_slot_f_frame_layout, cprTrainingSlotFFragment, "CPR_TRAINING_RESULT").commit();
                    studentSlotFFrameLayout.setVisibility(View.VISIBLE);

                    boolean colorIdSupport = bleDeviceInfoModelF.colorIdSupport;
                    int colorId = bleDeviceInfoModelF.color;
                    int number = bleDeviceInfoModelF.number;
                    if(slotFnode != null){
                        if(colorIdSupport){
                            if(colorId == 0){
                                slotFnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                            }else{
                                slotFnode.slotStudentColorIdLayout.setVisibility(View.VISIBLE);
                                slotFnode.slotStudentColorIdLayout.setBackgroundResource(getColorIdBackGround(colorId));
                                if(number == 0){
                                    slotFnode.slotStudentColorIdTextView.setVisibility(View.INVISIBLE);
                                }else{
                                    slotFnode.slotStudentColorIdTextView.setVisibility(View.VISIBLE);
                                    slotFnode.slotStudentColorIdTextView.setText(String.valueOf(number));
                                }
                            }
                        }else {
                            slotFnode.slotStudentColorIdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Join follow-up: recount to all fragments, detail view closed, sensor
                    // notifications started on MainActivity.
                    slotFragmentTrainingTypeUpdate();
                    slotRecover();
                    ((MainActivity)getActivity()).startSensorNotify();
                }else{
                    // studentF is already false on this path, so only the reference and the
                    // container change.
                    cprTrainingSlotFFragment = null;
                    studentSlotFFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Drops the six slot fragment references. The fragments were added through the activity's
     * fragment manager and are not removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cprTrainingSlotAFragment = null;
        cprTrainingSlotBFragment = null;
        cprTrainingSlotCFragment = null;
        cprTrainingSlotDFragment = null;
        cprTrainingSlotEFragment = null;
        cprTrainingSlotFFragment = null;
    }

    // Maps a kit color id to its round badge drawable; unknown ids get the default badge.
    private int getColorIdBackGround(int COLOR_ID){
        int RESOURCES_ID;

        // Example: colour 2 gives round_short_id_1 and colour 6 gives round_short_id_5, one below
        // the colour each time; 0, 1 and anything above 6 give round_short_id_0. The observers
        // never call this for colour 0, since that case hides the badge.
        if(COLOR_ID == 2) {
            RESOURCES_ID = R.drawable.round_short_id_1;
        }else if(COLOR_ID == 3) {
            RESOURCES_ID = R.drawable.round_short_id_2;
        }else if(COLOR_ID == 4) {
            RESOURCES_ID = R.drawable.round_short_id_3;
        }else if(COLOR_ID == 5) {
            RESOURCES_ID = R.drawable.round_short_id_4;
        }else if(COLOR_ID == 6) {
            RESOURCES_ID = R.drawable.round_short_id_5;
        }else {
            RESOURCES_ID = R.drawable.round_short_id_0;
        }

        return RESOURCES_ID;
    }
}
