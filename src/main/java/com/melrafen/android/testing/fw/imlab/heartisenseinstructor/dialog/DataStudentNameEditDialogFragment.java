/*
 * Asks for a new student name, writes it into the StudentMainDbHelper passed to newInstance, then
 * hands that same object to a callback. The dialog shows the current name in its message and as
 * the input hint, and a TextWatcher removes leading spaces as the user types. Rename stores the
 * text only when it is non-empty; Cancel leaves the helper unchanged. Nothing is written to
 * storage here; that is up to the callback receiver.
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

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

public class DataStudentNameEditDialogFragment extends DialogFragment {

    public interface IDataStudentNameEditDialogFragment{
        void iDataStudentNameEditDialogFragment(StudentMainDbHelper studentMainDbHelper);
    }

    /**
     * Record being renamed; it must be set through newInstance before the dialog is created, since
     * onCreateDialog reads its student_name.
     */
    public StudentMainDbHelper studentMainDbHelper;

    public static DataStudentNameEditDialogFragment newInstance(BleDeviceInfoModel bleDeviceInfoModel, StudentMainDbHelper studentMainDbHelper, IDataStudentNameEditDialogFragment iDataStudentNameEditDialogFragment){
        DataStudentNameEditDialogFragment dataStudentNameEditDialogFragment = new DataStudentNameEditDialogFragment();
        dataStudentNameEditDialogFragment.studentMainDbHelper = studentMainDbHelper;
        dataStudentNameEditDialogFragment.iDataStudentNameEditDialogFragment = iDataStudentNameEditDialogFragment;

        return dataStudentNameEditDialogFragment;
    }

    public IDataStudentNameEditDialogFragment iDataStudentNameEditDialogFragment;


    private EditText editNameEditText;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_data_student_name_edit_dialog, null);



        String studnetName = studentMainDbHelper.student_name;
        // Text_rename is used as a format string and filled with the current name.
        String dataStudentNameEditDialogFragmentNameNoticeText = String.format(getResources().getString(R.string.Text_rename), studnetName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        builder.setMessage(dataStudentNameEditDialogFragmentNameNoticeText).setTitle(R.string.Title_rename_student);

        builder.setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        builder.setPositiveButton(R.string.Rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // editNameEditText is assigned further down in onCreateDialog, but this code only
                // runs on a click, after the view is set up.
                String editNameEditTextString = editNameEditText.getText().toString();

                // Empty input, including input that held only spaces and was trimmed away by the
                // watcher, is ignored and the dialog closes without a callback.
                if(editNameEditTextString != null && editNameEditTextString.length() > 0){
                    // The helper is changed in place, so any holder of this object sees the new
                    // name even before the callback runs.
                    studentMainDbHelper.student_name = editNameEditTextString;

                    if(iDataStudentNameEditDialogFragment != null){
                        iDataStudentNameEditDialogFragment.iDataStudentNameEditDialogFragment(studentMainDbHelper);
                    }
                }
            }
        });


        editNameEditText = (EditText) view.findViewById(R.id.fragment_data_student_name_edit_dialog_edittextview);

        editNameEditText.setHint(studnetName);
        editNameEditText.requestFocus();
        editNameEditText.addTextChangedListener(textWatcher);


        Dialog dialog = builder.create();

        // Resizes the dialog window when the keyboard opens so the input field stays visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            String inputString = editNameEditText.getText().toString();
            // Only input that begins with a space is trimmed, and trim then also drops trailing
            // spaces, e.g. " Ann " becomes "Ann". The setText call fires this watcher again, but
            // the new text no longer starts with a space, so it stops there.
            if(inputString.startsWith(" ")){
                inputString = inputString.trim();
                editNameEditText.setText(inputString);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
