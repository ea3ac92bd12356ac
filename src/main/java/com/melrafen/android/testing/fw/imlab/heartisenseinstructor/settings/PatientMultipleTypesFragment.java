/*
 * Lists connected manikins so each one can be given a patient type. Six LiveData streams from the
 * activity-scoped BleDeviceViewModel each feed an observer. Each observer stores the latest device
 * model in its own field and passes it to updateConnectedView, which adds it to the list once its
 * connectionState is true. Tapping a row records that device and opens ManikinAgeDialogFragment,
 * whose callback saves the chosen type through AokSenseLib under the device's model number and
 * redraws the list. Each row reads its saved type back and shows the matching label.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog.ManikinAgeDialogFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

import java.util.ArrayList;

public class PatientMultipleTypesFragment extends Fragment implements ManikinAgeDialogFragment.IManikinAgeDialogFragment
{

    /**
     * The delegate lives only in the field, not in the fragment's arguments, and the back listener
     * checks it for null before use.
     */
    public static PatientMultipleTypesFragment newInstance(IPatientMultipleTypesFragment iPatientMultipleTypesFragment)
    {
        PatientMultipleTypesFragment patientMultipleTypesFragment = new PatientMultipleTypesFragment();
        patientMultipleTypesFragment.iPatientMultipleTypesFragment = iPatientMultipleTypesFragment;

        return patientMultipleTypesFragment;
    }

    /**
     * Back button listener
     */
    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PatientMultipleTypesFragment.this.iPatientMultipleTypesFragment != null) {
                PatientMultipleTypesFragment.this.iPatientMultipleTypesFragment.iPatientMultipleTypesFragment(SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_MAIN);
            }
        }
    };

    /**
     * Called by the dialog with the chosen type. bleDeviceInfoModel was set in onItemClick just
     * before the dialog was shown, so the type is saved for the row that was tapped. The refresh
     * makes getView read the new value back.
     */
    @Override
    public void iManikinAgeDialogFragment(String patientTypeString) {
        AokSenseLib aokSenseLib = new AokSenseLib();
        aokSenseLib.saveMultipleTypePatient(getActivity(), bleDeviceInfoModel.modelNumber, patientTypeString);
        PatientMultipleTypesFragment.this.multipleTypesAdapter.notifyDataSetChanged();
    }

    /**
     * Backing list for the connected devices; it only grows, since devices are added when reported
     * connected and nothing here removes them.
     */
    public class MultipleTypesAdapter extends BaseAdapter {
        private ArrayList<BleDeviceInfoModel> multipleTypeArrayList = null;
        private LayoutInflater inflater = null;

        public MultipleTypesAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
            this.multipleTypeArrayList = new ArrayList<BleDeviceInfoModel>();
        }

        public void updateMultipleTypesAdatper(BleDeviceInfoModel newBleDeviceInfoModel) {
            // contains uses BleDeviceInfoModel.equals, so a repeated report of an equal model is
            // skipped with no refresh.
            if (!multipleTypeArrayList.contains(newBleDeviceInfoModel)) {
                multipleTypeArrayList.add(newBleDeviceInfoModel);
                notifyDataSetChanged();
            }
        }

        public BleDeviceInfoModel getBleDeviceInfo(int position) {
            return this.multipleTypeArrayList.get(position);
        }

        @Override
        public int getCount()
        {
            return this.multipleTypeArrayList.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Returns the position itself rather than the model; getBleDeviceInfo gives the model
            // for a row.
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Get an inflated view
            View rowView = this.inflater.inflate(R.layout.fragment_settings_listview_menu_cell, viewGroup, false);

            // Set the title and the description texts
            TextView titleTextView = rowView.findViewById(R.id.fragment_settings_listview_menu_cell_title_textview);
            // A new row is inflated on every call, and the recycled view argument is not used.
            TextView detailTextView = rowView.findViewById(R.id.fragment_settings_listview_menu_cell_info_textview);


            // When hsModelIdentifier is null, the title keeps the layout's text.
            if (multipleTypeArrayList.get(i).hsModelIdentifier != null) {
                titleTextView.setText(multipleTypeArrayList.get(i).hsModelIdentifier.hsManikin.toString());
            }

            final AokSenseLib aokSenseLib = new AokSenseLib();
            // The saved type is looked up by model number each time the row is drawn, so a value
            // saved in iManikinAgeDialogFragment shows after notifyDataSetChanged.
            final String patientTypeString = aokSenseLib.getMultipleTypePatient(PatientMultipleTypesFragment.this.getActivity(), multipleTypeArrayList.get(i).modelNumber);
            if (patientTypeString != null) {
                // Only "A", "C" and "I" map to a label. For example, a saved "C" selects
                // Set_typeC, while null or any other string leaves the detail text from the
                // layout.
                if ((patientTypeString.compareTo("A") == 0)) {
                    detailTextView.setText(R.string.Set_typeA);
                }
                else if ((patientTypeString.compareTo("C") == 0)) {
                    detailTextView.setText(R.string.Set_typeC);
                }
                else if ((patientTypeString.compareTo("I") == 0)) {
                    detailTextView.setText(R.string.Set_typeI);
                }
            }

            // return the view
            return rowView;
        }
    }

    private MultipleTypesAdapter multipleTypesAdapter = null;

    /**
     * Fragment delegate
     */
    public IPatientMultipleTypesFragment iPatientMultipleTypesFragment = null;

    public interface IPatientMultipleTypesFragment
    {
        public void iPatientMultipleTypesFragment(SYSTEM_ENUMS iSystemEnums);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_patient_multiple_types, container, false);

        // Back button
        view.findViewById(R.id.fragment_patient_multiple_types_back_imagebutton).setOnClickListener(backButtonOnClickListener);

        // Multiple types menu list view
        ListView multipleTypesListView = view.findViewById(R.id.fragment_patient_multiple_types_listview);

        // Built here, before onViewCreated registers the observers that feed devices into it
        // through updateConnectedView.
        this.multipleTypesAdapter = new PatientMultipleTypesFragment.MultipleTypesAdapter(this.getActivity());
        multipleTypesListView.setAdapter(this.multipleTypesAdapter);

        multipleTypesListView.setOnItemClickListener(this.onItemClickListener);

        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int i, long id) {

            // Position i indexes the adapter's list directly, in the order the devices were added.
            PatientMultipleTypesFragment.this.bleDeviceInfoModel = PatientMultipleTypesFragment.this.multipleTypesAdapter.getBleDeviceInfo(i);

            // Passes this fragment as the dialog's listener, so the chosen type returns through
            // iManikinAgeDialogFragment.
            ManikinAgeDialogFragment.newInstance(PatientMultipleTypesFragment.this, PatientMultipleTypesFragment.this.bleDeviceInfoModel).show(PatientMultipleTypesFragment.this.getActivity().getSupportFragmentManager(), "MANIKIN_AGE_DIAG");
        }
    };

    private BleDeviceViewModel bleDeviceViewModel = null;
    private BleDeviceInfoModel bleDeviceInfoModel = null;

    /**
     * Each field holds the latest value from its matching stream, written by the observers below.
     */
    private BleDeviceInfoModel bleDeviceInfoModelA = null;
    private BleDeviceInfoModel bleDeviceInfoModelB = null;
    private BleDeviceInfoModel bleDeviceInfoModelC = null;
    private BleDeviceInfoModel bleDeviceInfoModelD = null;
    private BleDeviceInfoModel bleDeviceInfoModelE = null;
    private BleDeviceInfoModel bleDeviceInfoModelF = null;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping to the activity gives this fragment the same ViewModel instance as the rest of
        // the host activity.
        this.bleDeviceViewModel = ViewModelProviders.of(this.getActivity()).get(BleDeviceViewModel.class);
        // LiveData hands its current value to a newly active observer, so devices already reported
        // connected are listed when the screen opens.
        this.bleDeviceViewModel.getBluetoothAdeviceMutableLiveData().observe(this, this.bleAdeviceViewModelObserver);
        this.bleDeviceViewModel.getBluetoothBdeviceMutableLiveData().observe(this, this.bleBdeviceViewModelObserver);
        this.bleDeviceViewModel.getBluetoothCdeviceMutableLiveData().observe(this, this.bleCdeviceViewModelObserver);
        this.bleDeviceViewModel.getBluetoothDdeviceMutableLiveData().observe(this, this.bleDdeviceViewModelObserver);
        this.bleDeviceViewModel.getBluetoothEdeviceMutableLiveData().observe(this, this.bleEdeviceViewModelObserver);
        this.bleDeviceViewModel.getBluetoothFdeviceMutableLiveData().observe(this, this.bleFdeviceViewModelObserver);

    }

    /**
     * Store each reported manikin and list it once it is connected
     */
    private Observer bleAdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModelArg) {
            PatientMultipleTypesFragment.this.bleDeviceInfoModelA = bleDeviceInfoModelArg;
            PatientMultipleTypesFragment.this.updateConnectedView(PatientMultipleTypesFragment.this.bleDeviceInfoModelA);
        }
    };
    /**
     * The B to F observers repeat the A observer's steps for their own stream and field.
     */
    private Observer bleBdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModelArg) {
            PatientMultipleTypesFragment.this.bleDeviceInfoModelB = bleDeviceInfoModelArg;
            PatientMultipleTypesFragment.this.updateConnectedView(PatientMultipleTypesFragment.this.bleDeviceInfoModelB);
        }
    };
    private Observer bleCdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModelArg) {
            PatientMultipleTypesFragment.this.bleDeviceInfoModelC = bleDeviceInfoModelArg;
            PatientMultipleTypesFragment.this.updateConnectedView(PatientMultipleTypesFragment.this.bleDeviceInfoModelC);
        }
    };
    private Observer bleDdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModelArg) {
            PatientMultipleTypesFragment.this.bleDeviceInfoModelD = bleDeviceInfoModelArg;
            PatientMultipleTypesFragment.this.updateConnectedView(PatientMultipleTypesFragment.this.bleDeviceInfoModelD);
        }
    };
    private Observer bleEdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModelArg) {
            PatientMultipleTypesFragment.this.bleDeviceInfoModelE = bleDeviceInfoModelArg;
            PatientMultipleTypesFragment.this.updateConnectedView(PatientMultipleTypesFragment.this.bleDeviceInfoModelE);
        }
    };
    private Observer bleFdeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModelArg) {
            PatientMultipleTypesFragment.this.bleDeviceInfoModelF = bleDeviceInfoModelArg;
            PatientMultipleTypesFragment.this.updateConnectedView(PatientMultipleTypesFragment.this.bleDeviceInfoModelF);
        }
    };

    private void updateConnectedView(BleDeviceInfoModel bleDeviceInfoModelArg) {
        // Disconnected reports are stored in their field but not listed, and a device already
        // listed stays there after a later disconnected report.
        if (bleDeviceInfoModelArg.connectionState) {
            PatientMultipleTypesFragment.this.multipleTypesAdapter.updateMultipleTypesAdatper(bleDeviceInfoModelArg);
        }
    }

}
