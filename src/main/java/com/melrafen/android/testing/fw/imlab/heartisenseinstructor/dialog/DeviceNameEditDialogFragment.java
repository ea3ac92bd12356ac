/*
 * Shows a rename dialog for one BLE device and sends the new nickname to the host activity and to
 * a shared view model. newInstance must supply the BleDeviceInfoModel before the dialog is
 * created, because onCreateDialog reads its nickName right away to build the message and the input
 * hint. When the positive button is pressed with non-empty text, that text is written into the
 * same model object. The model is then passed to MainActivity.editDeviceName and posted to one of
 * six view-model slots chosen by deviceId. A text watcher stops the entry from starting with a
 * space.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class DeviceNameEditDialogFragment extends DialogFragment {

    private EditText editNameEditText;
    /**
     * The device being renamed; it is changed in place, so every holder of this object sees the
     * new nickName.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;
    public BleDeviceViewModel bleDeviceViewModel;

    /**
     * Stores the model directly in the field; onCreateDialog dereferences it at once, so a
     * fragment made without this factory fails there with a null model.
     */
    public static DeviceNameEditDialogFragment newInstance(BleDeviceInfoModel bleDeviceInfoModel) {

        DeviceNameEditDialogFragment frag = new DeviceNameEditDialogFragment();
        frag.bleDeviceInfoModel = bleDeviceInfoModel;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_device_name_edit_dialog, null);
        // Scoped to the host activity, so other screens of the same activity share this view model
        // and see the update.
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);

        String originalDeviceName = bleDeviceInfoModel.nickName;
        // Fills the format specifier of the Text_rename resource with the current nickname to
        // build the dialog message.
        String tempName = String.format(getResources().getString(R.string.Text_rename), originalDeviceName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setMessage(tempName)
                .setTitle(R.string.Title_rename_manikin)
                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do.
                    }
                })
                .setPositiveButton(R.string.Rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The field is assigned further down in onCreateDialog, but this click can
                        // only happen once the dialog is shown, so the field is set by then.
                        String newName = editNameEditText.getText().toString();
                        Log.i("Edit Name", newName + " " + newName.length());

                        // toString never returns null, so only the length test matters: empty
                        // input keeps the old nickname and sends nothing. Trailing spaces are
                        // kept, so "Ab " is saved exactly as typed.
                        if (newName != null && newName.length() > 0) {

                            bleDeviceInfoModel.nickName = newName;
                            ((MainActivity) getActivity()).editDeviceName(bleDeviceInfoModel);

                            // deviceId picks one of six slots; a value outside 0 to 5 matches no
                            // case, so the nickname and the activity are updated but no view-model
                            // slot is.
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
                            }

                        }


                    }
                });


        editNameEditText = view.findViewById(R.id.fragment_device_name_edit_dialog_name_edittextview);
        editNameEditText.setHint(originalDeviceName);
        editNameEditText.requestFocus();
        editNameEditText.addTextChangedListener(textWatcher);

        Dialog dialog = builder.create();
        // The window exists only after create(); resize mode shrinks it when the soft keyboard
        // opens so the input stays visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do Nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String str = editNameEditText.getText().toString();

            if (str.startsWith(" ")) {
                // trim removes spaces at both ends, so " ab " becomes "ab". setText fires this
                // watcher again, but the trimmed text no longer starts with a space, so it stops
                // after one more pass; input made only of spaces becomes empty.
                editNameEditText.setText(str.trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do Nothing
        }
    };

}
