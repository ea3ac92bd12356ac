package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the terms of use (extra POLICY_TYPE 0) or the privacy policy (POLICY_TYPE 1). Both callers
 * finish after starting it, so going back starts the caller again: SplashActivity when
 * POLICY_ACTIVITY_TYPE is 0 (the policy dialog at first launch), MainActivity when it is 1 (from
 * the settings).
 */
public class PolicyActivity extends AppCompatActivity {

    private int policyActivityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        // A missing POLICY_ACTIVITY_TYPE counts as 0, so back leads to SplashActivity. The value
        // is kept because onBackPressed picks the caller from it.
        policyActivityType = getIntent().getIntExtra("POLICY_ACTIVITY_TYPE", 0);
        int policyType = getIntent().getIntExtra("POLICY_TYPE", 0);

        TextView titleTextView = findViewById(R.id.activity_policy_title_textview);
        TextView textTextView = findViewById(R.id.activity_policy_text_textview);
        // Any POLICY_TYPE other than 1, including a missing extra, shows the terms of use.
        if (policyType == 1) {
            titleTextView.setText(R.string.policy_privacy_title);
            textTextView.setText(R.string.policy_privacy_text);
        } else {
            titleTextView.setText(R.string.policy_terms_title);
            textTextView.setText(R.string.policy_terms_text);
        }

        findViewById(R.id.activity_policy_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back button takes the same route as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller finished itself, so it is started anew rather than resumed. Any type other
        // than 1 goes to SplashActivity.
        Intent intent = new Intent(this, policyActivityType == 1 ? MainActivity.class : SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
