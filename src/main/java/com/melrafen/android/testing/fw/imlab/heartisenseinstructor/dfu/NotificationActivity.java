/*
 * Shows a screen that only inflates the activity_notification layout; the activity keeps no state
 * and has no behavior beyond that.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dfu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;

public class NotificationActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
