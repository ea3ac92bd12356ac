/*
 * Shows the terms-of-service and privacy notice in an AlertDialog that the user cannot dismiss by
 * Back or by touching outside it, and reports what the user did through one callback. newInstance
 * stores the callback in a public field. onCreateDialog then builds the notice text with two
 * tappable titles and wires the Cancel button, the Accept button, the cancel listener and the Back
 * key to SYSTEM_ENUMS results. Every path checks the callback for null first, so without a
 * listener the dialog still shows but reports nothing.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;

/**
 * Dialog showing the terms of service and privacy policy.
 * Use the {@link PolicyDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PolicyDialogFragment extends DialogFragment {

    /**
     * Receives every result of the dialog. It is set by newInstance and may be null, in which case
     * taps and buttons report nothing.
     */
    public IPolicyDialogFragment iPolicyDialogFragment;

    public interface IPolicyDialogFragment {
        /**
         * Called with POLICY_TERM_OF_SERVICE or POLICY_PRIVACY when a title link is tapped,
         * POLICY_OK for Accept, and POLICY_CANCEL for Cancel, the cancel listener or a released
         * Back key.
         */
        void iPolicyDialogFragment(SYSTEM_ENUMS result);
    }

    @Override
    public void show(FragmentManager manager, String tag){
        super.show(manager, tag);
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; callers use
     * newInstance instead.
     */
    public PolicyDialogFragment() { /*Required empty public constructor*/}

    public static PolicyDialogFragment newInstance(IPolicyDialogFragment iPolicyDialogFragment) {
        PolicyDialogFragment policyDialogFragment = new PolicyDialogFragment();
        policyDialogFragment.iPolicyDialogFragment = iPolicyDialogFragment;
        return policyDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The view is inflated with no parent because the AlertDialog takes ownership of it
        // through setView below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_policy_dialog, null);
        // The lead-in text comes first; each linked title is appended afterwards so that its span
        // range can be measured from the current end of the builder.
        SpannableStringBuilder spannableString = new SpannableStringBuilder("请你务必审慎阅读、充分理解”使用条款”和“隐私政策”各条款，包括但不限于:\n"+
                "为了向您提供服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在 “设置“中查看、变更、删除个人信息并管理你的授权。你可阅读");
        spannableString.append("《使用条款》");
        // The span covers [length - title length, length) measured right after the append, so it
        // marks exactly the title just added. For example, if the builder held N chars, the 6-char
        // title sits at N..N+6. It must be set before anything else is appended, or the range
        // would shift onto later text.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (iPolicyDialogFragment != null){
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_TERM_OF_SERVICE);
                }
            }
        }, spannableString.length() - "《使用条款》".length(), spannableString.length(), 0);

        spannableString.append("和");
        spannableString.append("《隐私政策》");
        // The same end-relative range trick is used for the privacy title, which comes right after
        // the joining character.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (iPolicyDialogFragment != null){
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_PRIVACY);
                }
            }
        }, spannableString.length() - "《隐私政策》".length(), spannableString.length(), 0);

        spannableString.append(",了解详细信息。如你同意，请点击 “同意”开始接受我们的服务");
        TextView textView = view.findViewById(R.id.fragment_policy_dialog_textview);

        // Without LinkMovementMethod the TextView does not dispatch touches to ClickableSpan, so
        // neither link's onClick would run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE keeps the clickable spans in the text the view displays.
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("服务协议和隐私政策");
        builder.setView(view);
        // Cancel reports POLICY_CANCEL; the AlertDialog button closes the dialog on its own.
        builder.setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (iPolicyDialogFragment != null){
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_CANCEL);
                }
            }
        }).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accept reports POLICY_OK; the caller decides what acceptance leads to.
                if (iPolicyDialogFragment != null){
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_OK);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (iPolicyDialogFragment != null){
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_CANCEL);
                }
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both key-down and key-up by returning true, but the callback
                // fires only on ACTION_UP, so one press reports POLICY_CANCEL once rather than
                // twice. The listener itself does not close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_UP && iPolicyDialogFragment != null){
                        iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_CANCEL);
                    }
                    return true;
                }else {
                    // Any other key is left to the dialog's default handling.
                    return false;
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        // With cancelling turned off, Back and outside touches cannot close the dialog, so the
        // user must choose one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

}
