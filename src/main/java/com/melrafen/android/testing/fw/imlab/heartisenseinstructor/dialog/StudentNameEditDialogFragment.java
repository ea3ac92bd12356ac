/*
 * Shows an alert dialog that lets the user rename the student tied to one BLE device model. The
 * factory stores the model in a field, and onCreateDialog builds the view, hint and buttons from
 * it. On confirm, the model is changed in place and then pushed to MainActivity and to one of six
 * LiveData slots in the activity-scoped BleDeviceViewModel, chosen by deviceId. A text watcher
 * strips leading spaces as the user types.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

public class StudentNameEditDialogFragment extends DialogFragment {

    public BleDeviceInfoModel bleDeviceInfoModel;
    public BleDeviceViewModel bleDeviceViewModel;

    private EditText editNameEditText;

    /**
     * Trims the field whenever its text begins with a space, so " Kim " becomes "Kim". The setText
     * call fires this watcher again, but the trimmed text no longer starts with a space, so the
     * recursion stops after one pass.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String string = editNameEditText.getText().toString();
            if (string.startsWith(" ")) {
                editNameEditText.setText(string.trim());
            }
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * The model must be set here before the dialog is shown, because onCreateDialog reads
     * bleDeviceInfoModel.studentName straight away.
     */
    public static StudentNameEditDialogFragment newInstance(BleDeviceInfoModel bleDeviceInfoModel) {

        StudentNameEditDialogFragment dialog = new StudentNameEditDialogFragment();
        dialog.bleDeviceInfoModel = bleDeviceInfoModel;

        return dialog;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_student_name_edit_dialog, null);

        // The view model is scoped to the host activity, so the dialog shares its LiveData with
        // other components bound to the same activity.
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);

        String name = bleDeviceInfoModel.studentName;
        String message = String.format(getResources().getString(R.string.Text_rename), name);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        dialogBuilder.setMessage(message).setTitle(R.string.Title_rename_student);
        // The empty listener still gives a Cancel button, and AlertDialog dismisses itself when it
        // is pressed.
        dialogBuilder.setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setPositiveButton(R.string.Rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // getText().toString() never returns null, so only an empty entry is rejected; an
                // empty entry leaves the name unchanged.
                String newName = editNameEditText.getText().toString();
                if (newName != null && newName.length() > 0) {
                    bleDeviceInfoModel.studentName = newName;
                    ((MainActivity)getActivity()).editStudentName(bleDeviceInfoModel);
                    // deviceId picks the LiveData slot, for example 2 goes to the C setter; ids
                    // outside 0 to 5 skip the LiveData update, but MainActivity has already been
                    // told.
                    switch (bleDeviceInfoModel.deviceId) {
                        case 0:
                            bleDeviceViewModel.setBluetootAhdeviceMutableLiveData(bleDeviceInfoModel);
                            break;
                        case 1:
                            bleDeviceViewModel.setBluetootBhdeviceMutableLiveData(bleDeviceInfoModel);
                            break;
                        case 2:
                            bleDeviceViewModel.setBluetootChdeviceMutableLiveData(bleDeviceInfoModel);
                            break;
                        case 3:
                            bleDeviceViewModel.setBluetootDhdeviceMutableLiveData(bleDeviceInfoModel);
                            break;
                        case 4:
                            bleDeviceViewModel.setBluetootEhdeviceMutableLiveData(bleDeviceInfoModel);
                            break;
                        case 5:
                            bleDeviceViewModel.setBluetootFhdeviceMutableLiveData(bleDeviceInfoModel);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The field is assigned here, after the listeners are built; this is safe because both the
        // click listener and the watcher run only later, on user action.
        editNameEditText = (EditText)view.findViewById(R.id.fragment_student_name_edit_dialog_name_edittextview);
        // The current name is shown as a hint, not as text, so the field starts empty.
        editNameEditText.setHint(name);
        editNameEditText.requestFocus();
        editNameEditText.addTextChangedListener(textWatcher);

        AlertDialog alert = dialogBuilder.create();
        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so the focused
        // field stays visible.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return alert;
    }
}
