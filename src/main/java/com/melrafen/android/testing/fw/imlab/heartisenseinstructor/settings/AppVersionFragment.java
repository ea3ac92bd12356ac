/*
 * Shows the app version screen, with a back button, an open-source licences entry and a privacy
 * policy entry. The back button hands control to the delegate set by newInstance, asking it to
 * return to the main settings screen. onCreateView copies the isQQApp flag from BaseApplication.
 * That flag decides whether the policy opens in PolicyActivity or in a browser, and whether the
 * terms-of-use button is shown.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.BaseApplication;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.PolicyActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;

public class AppVersionFragment extends Fragment
{
    /**
     * Sets the delegate directly on the new instance. It lives only in the field, not in the
     * fragment's arguments, and the back listener checks it for null before use.
     */
    public static AppVersionFragment newInstance(IAppVersionFragment iAppVersionFragment)
    {
        AppVersionFragment appVersionFragment = new AppVersionFragment();
        appVersionFragment.iAppVersionFragment = iAppVersionFragment;

        return appVersionFragment;
    }

    /**
     * Back button listener
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppVersionFragment.this.iAppVersionFragment != null) {
                AppVersionFragment.this.iAppVersionFragment.iAppVersionFragment(SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_MAIN);
            }
        }
    };

    private View.OnClickListener openSourceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Launches the licences screen provided by the Google Play services OSS licences
            // library.
            AppVersionFragment.this.startActivity(new Intent(AppVersionFragment.this.getActivity(), OssLicensesMenuActivity.class));
        }
    };

    private View.OnClickListener prvicePolicyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                // isQQApp is set in onCreateView, which runs before any click can reach this
                // listener.
                if (isQQApp) {
                    Intent intent = new Intent(AppVersionFragment.this.getActivity(), PolicyActivity.class);
                    // PolicyActivity receives POLICY_TYPE 1 from this button and 0 from the terms
                    // button; POLICY_ACTIVITY_TYPE is 1 for both.
                    intent.putExtra("POLICY_ACTIVITY_TYPE", 1);
                    intent.putExtra("POLICY_TYPE", 1);
                    AppVersionFragment.this.startActivity(intent);
                    // Finishes the host activity after starting the policy screen, so pressing
                    // back from PolicyActivity does not return to it.
                    AppVersionFragment.this.getActivity().finish();
                } else {
                    // Otherwise the policy opens as a web page through an ACTION_VIEW intent.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/company/privacy-policy/"));
                    AppVersionFragment.this.startActivity(browserIntent);
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Copied from the application in onCreateView; it stays false until then.
     */
    boolean isQQApp;

    /**
     * Fragment delegate
     */
    public IAppVersionFragment iAppVersionFragment = null;

    public interface IAppVersionFragment
    {
        public void iAppVersionFragment(SYSTEM_ENUMS iSystemEnums);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_app_version, container, false);

        // Back button
        view.findViewById(R.id.fragment_app_version_back_imagebutton).setOnClickListener(backOnClickListener);

        view.findViewById(R.id.fragment_app_version_open_source_button).setOnClickListener(openSourceOnClickListener);

        view.findViewById(R.id.fragment_app_version_privacy_policy_button).setOnClickListener(prvicePolicyOnClickListener);

        // The version label is a fixed string, not read from the package info.
        final String appVersionInfo = "Version " + "1.2.13";

        final TextView versionTextView = view.findViewById(R.id.fragment_app_version_version_textview);
        versionTextView.setText(appVersionInfo);

        isQQApp = ((BaseApplication) AppVersionFragment.this.getActivity().getApplication()).isQQApp;

        // Only this branch shows and wires the terms-of-use button; otherwise it keeps the
        // visibility set in the layout.
        if (isQQApp) {

            final TextView policyButton = view.findViewById(R.id.fragment_app_version_privacy_policy_button);
            policyButton.setText("《隐私政策》");


            Button term_of_use_button = view.findViewById(R.id.fragment_app_version_term_of_use_button);
            term_of_use_button.setVisibility(View.VISIBLE);
            term_of_use_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        Intent intent = new Intent(AppVersionFragment.this.getActivity(), PolicyActivity.class);
                        intent.putExtra("POLICY_ACTIVITY_TYPE", 1);
                        intent.putExtra("POLICY_TYPE", 0);
                        AppVersionFragment.this.startActivity(intent);
                        AppVersionFragment.this.getActivity().finish();

                    } catch (Exception e) {
                    }
                }
            });

        }

        return view;
    }
}
